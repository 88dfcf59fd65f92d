// Stand-in for the host (Minecraft/Forge), written for the DalviBex mod; not the real API.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    /** One received message: its direction, its sender (client to server only) and that side's main thread. */
    public static class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;
        private final Consumer<Runnable> mainThread;

        public Context(NetworkDirection direction, ServerPlayer sender, Consumer<Runnable> mainThread) {
            this.direction = direction;
            this.sender = sender;
            this.mainThread = mainThread;
        }

        public NetworkDirection getDirection() {
            return direction;
        }

        public ServerPlayer getSender() {
            return sender;
        }

        /** Queues the work for this side's main thread; the future completes when it has run. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            CompletableFuture<Void> done = new CompletableFuture<>();
            mainThread.accept(() -> {
                try {
                    work.run();
                    done.complete(null);
                } catch (RuntimeException e) {
                    done.completeExceptionally(e);
                    throw e;
                }
            });
            return done;
        }

        /** Nothing else handles messages here, so there is no one to tell. */
        public void setPacketHandled(boolean handled) {
        }
    }
}
