/*
 * Exercises the admin list and the per-player admin actions on a booted server that has a
 * GreenMail SMTP server and the City database. boss, sven and uma register before requireApproval
 * is switched on and so are active. pat, dex and penelope register after it and stay pending, and
 * boss is made a level-4 operator. Helpers open the list or a player's detail screen as boss, read
 * approval_status from the accounts table and check the server's ban entry. The tests assert on
 * screen text, database rows, mail and server state.
 */
package com.dalvibex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvibex.client.AdminScreen;
import com.dalvibex.client.PlayerDetailScreen;
import com.dalvibex.network.AdminApprovePacket;
import com.dalvibex.network.AdminSetPasswordPacket;
import com.dalvibex.network.DalviBexPackets;
import com.icegreen.greenmail.util.GreenMail;
import com.mojang.authlib.GameProfile;

import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Frame;
import standin.Host;

/** Jobs 13 and 14: the admin list and the admin's actions on a player. */
class AdminJobsTest {
    private static GreenMail mail;

    @BeforeAll
    static void boot() throws Exception {
        mail = TestHost.startMail();
        TestHost.prepare();
        // Only the City database is copied; the timezone grouping in the first test comes from it.
        Files.copy(TestHost.geoip("GeoLite2-City"), TestHost.config.resolve("GeoLite2-City.mmdb"));
        Host.setServerAddress(InetSocketAddress.createUnresolved("play.example.net", 25565));
        // displayTimezone=Asia/Tokyo makes the list show times in that zone, which the " JST"
        // check relies on.
        TestHost.boot(TestHost.smtp(mail, "displayTimezone=Asia/Tokyo"));
        TestHost.register("boss", "81.2.69.142", "boss@example.com", "secret1", null);
        TestHost.register("sven", "89.160.20.112", "sven@example.com", "secret1", null);
        TestHost.register("uma", "216.160.83.56", "uma@example.com", "secret1", null);
        // Rewriting the properties between registrations turns on approval only for the three
        // accounts registered next.
        TestHost.writeProperties(TestHost.smtp(mail, "displayTimezone=Asia/Tokyo", "requireApproval=true"));
        TestHost.register("pat", "216.160.83.56", "pat@example.com", "secret1", null);
        TestHost.register("dex", "216.160.83.56", "dex@example.com", "secret1", null);
        TestHost.register("penelope", "216.160.83.56", "penelope@example.com", "secret1", null);
        Host.server().setOpLevel(Host.offlineUuid("boss"), 4);
    }

    @AfterAll
    static void stopMail() {
        mail.stop();
    }

    private static void openAdminList() {
        Host.as("boss");
        Host.command(Host.player("boss"), "/dalvibex admin");
        // Later clicks assume the command has left boss's client on AdminScreen.
        assertInstanceOf(AdminScreen.class, Host.client("boss").f_91080_);
    }

    /** A click on the player's row of the admin list. */
    private static void openDetail(String name) {
        openAdminList();
        TestHost.fill("Search", name);
        // One tick lets the search text filter the list before row positions are read.
        Host.tick(1);
        // A missing row fails with the whole screen text in the message.
        int y = Frame.drawn().stream().filter(d -> d.content().equals(name)).findFirst().orElseThrow(() -> new AssertionError(TestHost.screen())).y();
        // The click falls two pixels below the row's text at x 100, which opens that player's
        // detail.
        Host.click(100, y + 2);
        assertInstanceOf(PlayerDetailScreen.class, Host.client("boss").f_91080_);
    }

    private static String status(String name) throws Exception {
        // The status comes back as text: "0" while pending, "1" after Approve and "2" after Deny,
        // as the assertions below show.
        return TestHost.query("SELECT approval_status FROM accounts WHERE uuid = ?", TestHost.uuid(name));
    }

    private static boolean banned(String name) {
        // The profile is built from the offline UUID for the name, and a true result is read as
        // banned.
        return Host.server().m_6846_().m_11295_().m_11406_(new GameProfile(Host.offlineUuid(name), name));
    }

    @Test
    void adminListGroupsByTimezoneWithFlagsSearchAndFilters() throws Exception {
        openAdminList();
        String list = TestHost.screen();
        // Each active account is grouped under the timezone of its address's city in the copied
        // database.
        assertTrue(list.contains("Europe/London") && list.contains("Europe/Stockholm") && list.contains("America/Los_Angeles"), list);
        assertTrue(list.contains("\uD83C\uDDEC\uD83C\uDDE7") && list.contains("\uD83C\uDDF8\uD83C\uDDEA"), list);
        assertTrue(list.contains(" JST"), list);

        TestHost.fill("Search", "sven");
        Host.tick(1);
        // After the search is applied only sven's row remains.
        assertTrue(TestHost.screen().contains(") sven") && !TestHost.screen().contains(") uma"), TestHost.screen());
        Host.click("Search");
        for (int i = 0; i < 4; i++) {
            // Key 259 is pressed once for each of the four characters typed into Search, before
            // the status filters are tried.
            Host.key(259);
        }
        Host.tick(1);
        // Pending lists the accounts registered after approval was turned on; Active lists the
        // others.
        Host.click("Pending");
        String pending = TestHost.screen();
        assertTrue(pending.contains(") penelope") && !pending.contains(") uma"), pending);
        Host.click("Active");
        assertTrue(TestHost.screen().contains(") uma") && !TestHost.screen().contains(") penelope"), TestHost.screen());
    }

    @Test
    void approveBanUnbanDenyAndDeleteFromThePlayerDetail() throws Exception {
        openDetail("pat");
        Host.click("Approve");
        assertEquals("1", status("pat"));
        assertTrue(TestHost.screen().contains("Player approved."), TestHost.screen());
        // The approval mail is the newest message GreenMail has received.
        assertEquals("DalviBex - Account Approved", mail.getReceivedMessages()[mail.getReceivedMessages().length - 1].getSubject());

        openDetail("sven");
        Host.click("Ban");
        assertTrue(banned("sven"));
        openAdminList();
        // A banned player shows up under the Banned filter.
        Host.click("Banned");
        assertTrue(TestHost.screen().contains(") sven"), TestHost.screen());
        openDetail("sven");
        Host.click("Unban");
        assertFalse(banned("sven"));

        openDetail("dex");
        // Deny both sets the status to 2 and bans the player.
        Host.click("Deny");
        assertEquals("2", status("dex"));
        assertTrue(banned("dex"));
        assertTrue(TestHost.screen().contains("Player denied and banned."), TestHost.screen());

        openDetail("dex");
        // Deleting takes a second click on Confirm delete, and it removes the accounts row
        // entirely.
        Host.click("Delete player");
        Host.click("Confirm delete");
        assertTrue(TestHost.screen().contains("Account deleted. Notification email sent."), TestHost.screen());
        assertEquals("0", TestHost.query("SELECT COUNT(*) FROM accounts WHERE uuid = ?", TestHost.uuid("dex")));
    }

    @Test
    void altNameAndPasswordFromThePlayerDetail() throws Exception {
        openDetail("uma");
        Host.click("Set alternative username");
        Host.type("Umami");
        Host.click("Save");
        assertTrue(TestHost.screen().contains("Alternative username updated."), TestHost.screen());
        // The alternative name replaces the in-game display name at once.
        assertEquals("Umami", Host.player("uma").getDisplayName().getString());

        openDetail("uma");
        // The toggle reads "Alt. name: On" while the alternative name is used; clicking it turns
        // the name off and restores the username.
        Host.click("Alt. name: On");
        assertTrue(TestHost.screen().contains("Use alternative name: Off"), TestHost.screen());
        assertEquals("uma", Host.player("uma").getDisplayName().getString());

        openDetail("uma");
        Host.click("Reset password");
        Host.type("adminset");
        Host.click("Confirm");
        assertTrue(TestHost.screen().contains("Password reset."), TestHost.screen());
        // The new password is checked through TestHost.passwordIs, not through a login.
        assertTrue(TestHost.passwordIs("uma", "adminset"));
    }

    @Test
    void nonOpPlayerIsRefusedAdminCommandsAndPackets() throws Exception {
        // mallory registers while approval is off and is also approved from the console with a
        // null sender. Any refusal below therefore comes from the missing op level, not from a
        // pending account.
        TestHost.writeProperties(TestHost.smtp(mail));
        TestHost.register("mallory", "127.0.0.1", "mallory@example.com", "secret1", null);
        Host.command(null, "/dalvibex approve mallory");
        Host.as("mallory");
        // A result of 0 and the printed argument error show the admin subcommand is refused to a
        // non-operator.
        assertEquals(0, Host.command(Host.player("mallory"), "/dalvibex admin"));
        assertTrue(TestHost.printed("[to mallory] [error] Incorrect argument for command"));

        // Sent while acting as mallory and aimed at sven's password; it must have no effect.
        DalviBexPackets.CHANNEL.sendToServer(new AdminSetPasswordPacket(TestHost.uuid("sven"), "stolen"));
        TestHost.writeProperties(TestHost.smtp(mail, "requireApproval=true"));
        TestHost.register("quinn", "127.0.0.1", "quinn@example.com", "secret1", null);
        Host.as("mallory");
        DalviBexPackets.CHANNEL.sendToServer(new AdminApprovePacket(TestHost.uuid("quinn")));
        // Queued tasks are run before the checks, so any handling of the two packets has finished.
        Host.runTasks();
        assertFalse(TestHost.passwordIs("sven", "stolen"));
        // quinn was registered under requireApproval and stays at status 0 despite the approve
        // packet.
        assertEquals("0", status("quinn"));
    }
}
