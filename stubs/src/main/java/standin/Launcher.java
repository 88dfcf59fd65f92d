// Stand-in for the host's launcher (a dedicated server with its players' clients), written for the
// DalviBex mod; not the real game. Reads one console command a line from standard input.
package standin;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.Event;

/**
 * Usage: Launcher MODCLASS [--config DIR] [--smtp PORT] [--smtp-user LOGIN:PASSWORD]
 * [--maxmind GEOIP_DIR --maxmind-account ID --maxmind-key KEY --maxmind-keystore FILE]
 * [--server-address HOST:PORT]
 */
public final class Launcher {
    private static final Map<String, Integer> KEYS = new HashMap<>(Map.ofEntries(
            Map.entry("enter", 257), Map.entry("tab", 258), Map.entry("escape", 256), Map.entry("backspace", 259),
            Map.entry("delete", 261), Map.entry("left", 263), Map.entry("right", 262), Map.entry("up", 265),
            Map.entry("down", 264), Map.entry("home", 268), Map.entry("end", 269)));

    private static GreenMail mail;

    private Launcher() {}

    public static void main(String[] args) throws Exception {
        Map<String, String> options = new HashMap<>();
        String modClass = null;
        for (int i = 0; i < args.length; i++) {
            if (args[i].startsWith("--")) {
                options.put(args[i], args[++i]);
            } else {
                modClass = args[i];
            }
        }
        if (modClass == null) {
            System.err.println("Usage: Launcher MODCLASS [--config DIR] [--smtp PORT] [--smtp-user LOGIN:PASSWORD] "
                    + "[--maxmind GEOIP_DIR --maxmind-account ID --maxmind-key KEY --maxmind-keystore FILE] [--server-address HOST:PORT]");
            System.exit(2);
        }
        if (options.containsKey("--smtp")) {
            mail = new GreenMail(new ServerSetup(Integer.parseInt(options.get("--smtp")), "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
            mail.start();
            String[] user = options.getOrDefault("--smtp-user", "dalvibex:secret").split(":", 2);
            mail.setUser(user[0] + "@localhost", user[0], user[1]);
            System.out.println("[host] SMTP server on 127.0.0.1:" + options.get("--smtp") + ", user " + user[0]);
        }
        MaxMindServer maxmind = null;
        if (options.containsKey("--maxmind")) {
            Path keyStore = Path.of(options.getOrDefault("--maxmind-keystore", "maxmind.p12")).toAbsolutePath();
            MaxMindServer.writeHostsFile(keyStore.resolveSibling("hosts"));
            maxmind = MaxMindServer.start(Path.of(options.get("--maxmind")), options.get("--maxmind-account"),
                    options.get("--maxmind-key"), keyStore);
            System.out.println("[host] MaxMind download stand-in on 127.0.0.1:443");
        }
        if (options.containsKey("--server-address")) {
            String[] hostPort = options.get("--server-address").split(":");
            Host.setServerAddress(InetSocketAddress.createUnresolved(hostPort[0], Integer.parseInt(hostPort[1])));
        }
        Host.boot(Path.of(options.getOrDefault("--config", "config")), modClass);
        System.out.println("[host] server started; type commands, 'stop' to end");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            if (line.trim().equals("stop")) {
                break;
            }
            try {
                run(line);
            } catch (Exception e) {
                System.out.println("[host] " + e);
            }
        }
        Host.stopServer();
        if (mail != null) {
            mail.stop();
        }
        if (maxmind != null) {
            maxmind.stop();
        }
        System.exit(0);
    }

    private static void run(String line) throws Exception {
        String[] words = line.trim().split(" ");
        String rest = line.trim().contains(" ") ? line.substring(line.indexOf(' ') + 1) : "";
        switch (words[0]) {
            case "join" -> Host.join(words[1], words.length > 2 ? words[2] : "127.0.0.1");
            case "as" -> Host.as(words[1]);
            case "screen" -> Host.describeScreen().forEach(System.out::println);
            case "click" -> {
                if (words.length == 3 && words[1].matches("-?[0-9.]+") && words[2].matches("-?[0-9.]+")) {
                    Host.click(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
                } else {
                    Host.click(rest);
                }
            }
            case "type" -> Host.type(rest);
            case "key" -> Host.key(KEYS.containsKey(words[1]) ? KEYS.get(words[1]) : Integer.parseInt(words[1]));
            case "scroll" -> Host.scroll(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
            case "tick" -> Host.tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            case "console" -> Host.command(null, rest);
            case "op" -> Host.server().setOpLevel(Host.offlineUuid(words[1]), words.length > 2 ? Integer.parseInt(words[2]) : 4);
            case "deop" -> Host.server().setOpLevel(Host.offlineUuid(words[1]), 0);
            case "act" -> act(online(words[1]), words[2]);
            case "move" -> online(words[1]).m_20334_(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
            case "list" -> {
                for (ServerPlayer p : Host.server().m_6846_().getPlayers()) {
                    double[] v = p.getDeltaMovement();
                    System.out.println("  " + p.m_36316_().getName() + " display=" + p.getDisplayName().getString()
                            + " tab=" + (p.getTabListDisplayName() == null ? "-" : p.getTabListDisplayName().getString())
                            + " velocity=" + v[0] + "," + v[1] + "," + v[2] + " op=" + Host.server().getOpLevel(p.m_36316_()));
                }
            }
            case "leave" -> Host.leave(words[1]);
            case "mail" -> printMail();
            default -> {
                if (line.trim().startsWith("/")) {
                    ServerPlayer current = currentPlayer();
                    Host.command(current, line.trim());
                } else {
                    System.out.println("[host] unknown command: " + words[0]);
                }
            }
        }
    }

    private static ServerPlayer online(String name) {
        ServerPlayer player = Host.player(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private static ServerPlayer currentPlayer() {
        for (ServerPlayer p : Host.server().m_6846_().getPlayers()) {
            if (Host.client(p.m_36316_().getName()) == net.minecraft.client.Minecraft.m_91087_()) {
                return p;
            }
        }
        throw new IllegalStateException("No current player; use 'join' or 'as'");
    }

    private static void act(ServerPlayer player, String action) {
        Event event = switch (action) {
            // Unlike the game, the attack event carries no damage source or amount, and the player
            // is the entity being attacked.
            case "attack" -> new LivingAttackEvent(player);
            // The break speed is fixed at 1.0 and no block or position is given. The game fills in
            // the block being mined and the original speed of the tool in hand.
            case "mine" -> new PlayerEvent.BreakSpeed(player, 1.0f);
            // The base interact event is posted as is. The game posts a specific subclass, such as
            // a right or left click on a block or item, so handlers registered for one of those
            // subclasses are not called here.
            case "use" -> new PlayerInteractEvent(player);
            default -> throw new IllegalArgumentException("act attack|mine|use");
        };
        boolean cancelled = MinecraftForge.EVENT_BUS.post(event);
        System.out.println("  " + action + (cancelled ? " cancelled" : " allowed"));
    }

    private static void printMail() throws Exception {
        if (mail == null) {
            System.out.println("[host] no SMTP server (start with --smtp PORT)");
            return;
        }
        for (MimeMessage m : mail.getReceivedMessages()) {
            System.out.println("  from=" + m.getFrom()[0] + " to=" + m.getAllRecipients()[0] + " subject=" + m.getSubject());
            System.out.println("  " + String.valueOf(m.getContent()).replace("\n", "\n  "));
        }
    }
}
