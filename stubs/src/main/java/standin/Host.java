// Stand-in for the host (a Minecraft dedicated server with Forge and its players' clients),
// written for the DalviBex mod; not the real game.
package standin;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The server and its clients in one thread. Work queued for a side's main thread runs in
 * runTasks(), which every action calls before it returns.
 */
public final class Host {
    private record Task(Minecraft client, Runnable work) {}

    private static final Deque<Task> TASKS = new ArrayDeque<>();
    private static final Map<UUID, Minecraft> CLIENTS = new LinkedHashMap<>();
    private static final Map<String, String> DISCONNECTS = new LinkedHashMap<>();
    private static MinecraftServer server;
    private static CommandDispatcher<CommandSourceStack> dispatcher;
    private static Consumer<String> out = System.out::println;
    private static SocketAddress serverAddress = new InetSocketAddress(InetAddress.getLoopbackAddress(), 25565);
    private static String clientProtocol;
    private static final int WINDOW_WIDTH = 427;
    private static final int WINDOW_HEIGHT = 240;
    private static int nextPort = 50000;

    private Host() {}

    /** Sets the dedicated-server side and the config folder, constructs the @Mod class and starts the server. */
    public static void boot(Path configDir, String modClass) throws ReflectiveOperationException {
        FMLEnvironment.dist = Dist.DEDICATED_SERVER;
        FMLPaths.CONFIGDIR.set(configDir);
        Class<?> type = Class.forName(modClass);
        if (!type.isAnnotationPresent(Mod.class)) {
            throw new IllegalArgumentException(modClass + " is not a @Mod class");
        }
        type.getConstructor().newInstance();
        startServer();
    }

    public static void startServer() {
        server = new MinecraftServer("A Minecraft Server");
        dispatcher = new CommandDispatcher<>();
        // ServerStartingEvent is posted before RegisterCommandsEvent here, whereas the game builds
        // its command tree with the data packs before the server starts, so handlers see these two
        // events in the opposite order.
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent());
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        runTasks();
    }

    public static void stopServer() {
        for (ServerPlayer player : List.copyOf(server.m_6846_().getPlayers())) {
            player.f_8906_.m_9942_(new TextComponent("Server closed"));
        }
        // Only ServerStoppingEvent is posted. The game also posts ServerStoppedEvent once shutdown
        // has finished, and no handler for that event runs here.
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent());
        runTasks();
    }

    public static MinecraftServer server() {
        return server;
    }

    public static void setOutput(Consumer<String> output) {
        out = output;
    }

    public static void setServerAddress(SocketAddress address) {
        serverAddress = address;
    }

    /** The protocol a joining client reports; null means the same mod version as the server. */
    public static void setClientProtocol(String protocol) {
        clientProtocol = protocol;
    }

    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** A player connects from ip; returns null when refused. Their client becomes current. */
    public static ServerPlayer join(String name, String ip) throws java.net.UnknownHostException {
        GameProfile profile = new GameProfile(offlineUuid(name), name);
        // Only the profile ban list is checked. The game's login also refuses banned IP addresses,
        // players missing from an active whitelist and anyone joining a full server.
        if (server.m_6846_().m_11295_().m_11406_(profile)) {
            refuse(name, "You are banned from this server.");
            return null;
        }
        for (SimpleChannel channel : NetworkRegistry.channels()) {
            String serverVersion = channel.getNetworkProtocolVersion();
            String clientVersion = clientProtocol != null ? clientProtocol : serverVersion;
            if (!channel.isRemoteCompatible(clientVersion, true) || !channel.isRemoteCompatible(serverVersion, false)) {
                refuse(name, "Incompatible network protocol on channel " + channel.getName()
                        + " (server " + serverVersion + ", client " + clientVersion + ")");
                return null;
            }
        }
        ServerPlayer old = server.m_6846_().m_11259_(profile.getId());
        if (old != null) {
            old.f_8906_.m_9942_(new TextComponent("You logged in from another location"));
        }
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile);
        // Each join takes the next remote port, counting up from 50000. In the game, the client's
        // operating system picks that port.
        Connection serverEnd = new Connection(new InetSocketAddress(InetAddress.getByName(ip), nextPort++), player);
        Connection clientEnd = new Connection(serverAddress, null);
        Connection.pair(serverEnd, clientEnd);
        Minecraft client = new Minecraft(new LocalPlayer(profile), new ClientPacketListener(clientEnd), new Window(WINDOW_WIDTH, WINDOW_HEIGHT, 2));
        clientEnd.bind(client);
        player.f_8906_ = new ServerGamePacketListenerImpl(serverEnd, player);
        server.m_6846_().getPlayers().add(player);
        CLIENTS.put(profile.getId(), client);
        DISCONNECTS.remove(name);
        Minecraft.setCurrent(client);
        player.refreshDisplayName();
        player.refreshTabListName();
        out.accept(name + " joined the game");
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        runTasks();
        return player;
    }

    private static void refuse(String name, String reason) {
        DISCONNECTS.put(name, reason);
        out.accept(name + " lost connection: " + reason);
    }

    /** Ends a player's connection from either end, printing the reason. */
    public static void disconnect(Connection end, Component reason) {
        Connection serverEnd = end.endpoint() instanceof ServerPlayer ? end : end.peer();
        ServerPlayer player = (ServerPlayer) serverEnd.endpoint();
        serverEnd.close();
        // No PlayerLoggedOutEvent is posted and no "left the game" message is printed. In the
        // game, Forge fires that event when the player is taken off the player list.
        server.m_6846_().getPlayers().remove(player);
        Minecraft client = CLIENTS.remove(player.m_142081_());
        if (client != null) {
            client.disconnected();
        }
        String name = player.m_36316_().getName();
        DISCONNECTS.put(name, reason.getString());
        out.accept(name + " lost connection: " + reason.getString());
    }

    /** The reason the player's last connection ended, or null while connected or never refused. */
    public static String disconnectReason(String name) {
        return DISCONNECTS.get(name);
    }

    public static void leave(String name) {
        ServerPlayer player = player(name);
        if (player != null) {
            player.f_8906_.m_6198_().m_129507_(new TextComponent("Disconnected"));
        }
    }

    public static ServerPlayer player(String name) {
        return server.m_6846_().getPlayerByName(name);
    }

    public static Minecraft client(String name) {
        ServerPlayer player = player(name);
        return player == null ? null : CLIENTS.get(player.m_142081_());
    }

    /** Makes this player's client the one that gets the following input. */
    public static Minecraft as(String name) {
        Minecraft client = client(name);
        if (client == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        Minecraft.setCurrent(client);
        return client;
    }

    public static void enqueue(Minecraft client, Runnable work) {
        TASKS.add(new Task(client, work));
    }

    /** Runs queued work on its side; client work sees its own client as Minecraft.getInstance(). */
    public static void runTasks() {
        Minecraft input = Minecraft.m_91087_();
        Task task;
        while ((task = TASKS.poll()) != null) {
            if (task.client() != null) {
                Minecraft.setCurrent(task.client());
            }
            try {
                task.work().run();
            } catch (RuntimeException e) {
                out.accept("[host] task failed: " + e);
                e.printStackTrace();
            } finally {
                Minecraft.setCurrent(input);
            }
        }
    }

    /** One server tick: PlayerTickEvent START and END for every player, then each client's screen. */
    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            for (ServerPlayer player : List.copyOf(server.m_6846_().getPlayers())) {
                // Each tick posts only PlayerTickEvent. The game also posts ServerTickEvent and a
                // WorldTickEvent for each level in every tick, and handlers for those never run
                // here.
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
            }
            runTasks();
            Minecraft input = Minecraft.m_91087_();
            for (Minecraft client : List.copyOf(CLIENTS.values())) {
                if (client.f_91080_ != null) {
                    Minecraft.setCurrent(client);
                    client.f_91080_.m_96624_();
                }
            }
            Minecraft.setCurrent(input);
            runTasks();
        }
        frame();
    }

    /** Runs a command as the player, or as the console when player is null; returns the command's result. */
    public static int command(ServerPlayer player, String line) {
        String input = line.startsWith("/") ? line.substring(1) : line;
        CommandSourceStack source = player == null
                ? new CommandSourceStack(null, server, 4, msg -> out.accept("[console] " + msg))
                : new CommandSourceStack(player, server, server.getOpLevel(player.m_36316_()),
                        msg -> out.accept("[to " + player.m_36316_().getName() + "] " + msg));
        int result = 0;
        try {
            result = dispatcher.execute(input, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(new TextComponent(e.getMessage()));
        }
        runTasks();
        return result;
    }

    // ---- Client input: always to the current client's screen ----

    private static Screen screen() {
        Minecraft client = Minecraft.m_91087_();
        if (client == null || client.f_91080_ == null) {
            throw new IllegalStateException("No screen is open");
        }
        return client.f_91080_;
    }

    public static void click(double x, double y) {
        Screen screen = screen();
        screen.m_6375_(x, y, 0);
        screen.m_6348_(x, y, 0);
        runTasks();
        frame();
    }

    /** Draws the current client's screen once, as the game does between inputs. */
    private static void frame() {
        Minecraft client = Minecraft.m_91087_();
        if (client != null && client.f_91080_ != null) {
            Frame.clear();
            client.f_91080_.m_6305_(new PoseStack(), -1, -1, 0);
        }
    }

    /** A click at the centre of the first visible widget with this label. */
    public static void click(String label) {
        AbstractWidget widget = widget(label);
        click(widget.f_93620_ + widget.getWidth() / 2.0, widget.f_93621_ + widget.getHeight() / 2.0);
    }

    public static AbstractWidget widget(String label) {
        for (GuiEventListener child : screen().m_6702_()) {
            if (child instanceof AbstractWidget w && w.f_93624_ && label.equals(label(w))) {
                return w;
            }
        }
        throw new IllegalArgumentException("No widget labelled '" + label + "' on " + screen().getClass().getSimpleName());
    }

    public static void type(String text) {
        Screen screen = screen();
        for (char c : text.toCharArray()) {
            // Each character reaches the screen only as a typed character. In the game, a
            // key-press call comes before every typed character, so here handlers that react to
            // key presses never see typed text.
            screen.m_5534_(c, 0);
        }
        runTasks();
        frame();
    }

    public static void key(int keyCode) {
        screen().m_7933_(keyCode, 0, 0);
        runTasks();
        frame();
    }

    public static void scroll(double x, double y, double delta) {
        screen().m_6050_(x, y, delta);
        runTasks();
        frame();
    }

    private static String label(AbstractWidget widget) {
        if (widget instanceof EditBox box) {
            String suggestion = box.getSuggestion();
            return suggestion != null && !suggestion.isEmpty() && box.m_94155_().isEmpty() ? suggestion : widget.m_6035_().getString();
        }
        return widget.m_6035_().getString();
    }

    /** Renders the current screen once: its title, the texts and images it drew, then its widgets. */
    public static List<String> describeScreen() {
        Minecraft client = Minecraft.m_91087_();
        List<String> lines = new ArrayList<>();
        if (client == null || client.f_91080_ == null) {
            lines.add("(no screen)");
            return lines;
        }
        Screen screen = client.f_91080_;
        frame();
        lines.add("screen " + screen.getClass().getSimpleName() + ": " + screen.getTitle().getString());
        for (Frame.Drawn drawn : Frame.drawn()) {
            lines.add("  " + drawn.kind() + " (" + drawn.x() + "," + drawn.y() + ") " + drawn.content());
        }
        int index = 0;
        for (GuiEventListener child : screen.m_6702_()) {
            StringBuilder line = new StringBuilder("  [" + index++ + "] " + child.getClass().getSimpleName());
            if (child instanceof AbstractWidget w) {
                line.append(" '").append(label(w)).append("' at ").append(w.f_93620_).append(',').append(w.f_93621_)
                        .append(' ').append(w.getWidth()).append('x').append(w.getHeight());
                if (w instanceof EditBox box) {
                    line.append(" value='").append(box.getDisplayedText()).append('\'');
                }
                if (w instanceof Checkbox box) {
                    line.append(box.m_93840_() ? " [x]" : " [ ]");
                }
                line.append(w.f_93623_ ? "" : " inactive").append(w.f_93624_ ? "" : " hidden").append(w.m_93696_() ? " focused" : "");
            }
            lines.add(line.toString());
        }
        return lines;
    }
}
