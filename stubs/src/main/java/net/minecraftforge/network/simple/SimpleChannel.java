// Stand-in for the host (Minecraft/Forge), written for the DalviBex mod; not the real API.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import standin.Host;

/**
 * No bytes cross a network here: each send encodes the message, at once decodes it and calls its
 * handler on the sending thread before send returns, whereas Forge runs the handler later on the
 * receiving side's network thread.
 */
public class SimpleChannel {
    private record Codec<M>(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    private final ResourceLocation name;
    private final Supplier<String> version;
    private final Predicate<String> clientAccepts;
    private final Predicate<String> serverAccepts;
    private final Map<Integer, Codec<?>> byId = new HashMap<>();
    private final Map<Class<?>, Codec<?>> byType = new HashMap<>();

    public SimpleChannel(ResourceLocation name, Supplier<String> version, Predicate<String> clientAccepts, Predicate<String> serverAccepts) {
        this.name = name;
        this.version = version;
        this.clientAccepts = clientAccepts;
        this.serverAccepts = serverAccepts;
    }

    public <M> void registerMessage(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        Codec<M> codec = new Codec<>(id, type, encoder, decoder, handler);
        byId.put(id, codec);
        byType.put(type, codec);
    }

    /** Server to one player's client; a player who has left gets nothing. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        ServerPlayer player = target.player();
        Connection client = player.f_8906_.m_6198_().peer();
        if (!client.isConnected()) {
            return;
        }
        Minecraft mc = (Minecraft) client.endpoint();
        deliver(message, new NetworkEvent.Context(NetworkDirection.PLAY_TO_CLIENT, null, work -> Host.enqueue(mc, work)));
    }

    /** From the current client to the server, with its player as the sender. */
    public <M> void sendToServer(M message) {
        Minecraft mc = Minecraft.m_91087_();
        Connection server = mc.m_91403_().m_6198_().peer();
        if (!server.isConnected()) {
            return;
        }
        ServerPlayer sender = (ServerPlayer) server.endpoint();
        deliver(message, new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, sender, work -> Host.enqueue(null, work)));
    }

    private void deliver(Object message, NetworkEvent.Context context) {
        FriendlyByteBuf wire = encode(message);
        handle(wire, context);
    }

    /** Writes the message id as a VarInt, then the message's own fields. */
    @SuppressWarnings("unchecked")
    public <M> FriendlyByteBuf encode(M message) {
        Codec<M> codec = (Codec<M>) byType.get(message.getClass());
        if (codec == null) {
            throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        }
        FriendlyByteBuf buf = new FriendlyByteBuf();
        // The id is written as a VarInt, while Forge writes it as one unsigned byte.
        buf.m_130130_(codec.id());
        codec.encoder().accept(message, buf);
        return buf;
    }

    /** Reads the id, decodes the message with that id's decoder; all bytes must be used. */
    public Object decode(FriendlyByteBuf buf) {
        Codec<?> codec = byId.get(buf.m_130242_());
        if (codec == null) {
            throw new IllegalStateException("Unknown message id on " + name);
        }
        Object message = codec.decoder().apply(buf);
        if (buf.readableBytes() != 0) {
            throw new IllegalStateException(buf.readableBytes() + " bytes left after " + codec.type().getSimpleName());
        }
        return message;
    }

    @SuppressWarnings("unchecked")
    private <M> void handle(FriendlyByteBuf wire, NetworkEvent.Context context) {
        M message = (M) decode(wire);
        Codec<M> codec = (Codec<M>) byType.get(message.getClass());
        codec.handler().accept(message, () -> context);
    }

    public ResourceLocation getName() {
        return name;
    }

    public String getNetworkProtocolVersion() {
        return version.get();
    }

    public boolean isRemoteCompatible(String remoteVersion, boolean remoteIsClient) {
        return remoteIsClient ? serverAccepts.test(remoteVersion) : clientAccepts.test(remoteVersion);
    }
}
