/*
 * Drives a player's own account flows end to end through Host joins, clicks, fills, keys and
 * commands. Covered are the newcomer's terms screen, registration, being held while pending,
 * login, the login logo source, remember-me, the info screen, profile edits and setAlt. boot
 * starts the host once for the class, and each test uses its own player name so accounts in the
 * shared database don't clash. Screens are checked by class on f_91080_ and by text through
 * TestHost.screen(), and stored data through TestHost.query. Tests that change the properties or
 * client config files restore them, in finally or at the end, so later tests see the defaults.
 */
package com.dalvibex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvibex.auth.AuthState;
import com.dalvibex.client.LoginScreen;
import com.dalvibex.client.PlayerInfoScreen;
import com.dalvibex.client.PrivacyPolicyScreen;
import com.dalvibex.client.RegistrationScreen;
import com.dalvibex.client.TOSScreen;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;

/** Jobs 2 to 6, 8 to 10 and 12: a player's own jobs, through the screens and commands. */
class PlayerJobsTest {

    @BeforeAll
    static void boot() throws Exception {
        TestHost.boot();
    }

    /**
     * Posts the three events and returns each post's result in the order attack, break speed,
     * interact; EVENT_BUS.post returns true when the event was cancelled, which the tests read as
     * the action being held.
     */
    private static boolean[] heldActions(ServerPlayer player) {
        return new boolean[] {MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(player)),
                MinecraftForge.EVENT_BUS.post(new PlayerEvent.BreakSpeed(player, 1)),
                MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent(player))};
    }

    @Test
    void newPlayerIsPendingAndSeesTheTerms() throws Exception {
        Host.join("terry", "127.0.0.1");
        // Joining alone is enough to leave the player pending, before any screen is used.
        assertTrue(AuthState.isPending(Host.offlineUuid("terry")));
        assertInstanceOf(TOSScreen.class, Host.client("terry").f_91080_);
        String terms = TestHost.screen();
        assertTrue(terms.contains("You must be at least 13 years old") && terms.contains("confirm I am 13+ years old"), terms);

        // Continuing without the click by coordinates used in the next tests keeps the terms
        // screen and shows a prompt instead of opening the form.
        Host.click("Continue to Registration");
        assertTrue(TestHost.screen().contains("Please accept the Terms of Service to continue."));
        assertInstanceOf(TOSScreen.class, Host.client("terry").f_91080_);
    }

    @Test
    void registrationStoresTheAccountAndLogsIn() throws Exception {
        // A non-loopback address is used so the logins row can be shown to record the joining IP.
        Host.join("reggie", "81.2.69.142");
        Host.click(100, 45);
        Host.click("Continue to Registration");
        TestHost.fill("Email", "reggie.registers@example.com");
        TestHost.fill("Password", "secret1");
        TestHost.fill("Alternative username (optional)", "Reg_gie");
        // With this box ticked, the alternative name becomes the display name and is stored in the
        // discord column, as asserted below.
        Host.click("Use alternative username as my in-game name");
        // A round trip through the privacy screen must land back on the registration form with its
        // filled values intact, since the stored email and name match them afterwards.
        Host.click("Terms of Service & Privacy");
        assertInstanceOf(PrivacyPolicyScreen.class, Host.client("reggie").f_91080_);
        Host.click("Back");
        assertInstanceOf(RegistrationScreen.class, Host.client("reggie").f_91080_);
        Host.click("Register");

        assertNull(Host.client("reggie").f_91080_);
        assertFalse(AuthState.isPending(Host.offlineUuid("reggie")));
        String uuid = TestHost.uuid("reggie");
        // The "$2a$" prefix is the bcrypt hash format, so the password is stored hashed rather
        // than as typed.
        assertTrue(TestHost.query("SELECT password_hash FROM accounts WHERE uuid = ?", uuid).startsWith("$2a$"));
        assertEquals("Reg_gie", TestHost.query("SELECT discord FROM accounts WHERE uuid = ?", uuid));
        assertEquals("reggie.registers@example.com", TestHost.query("SELECT email FROM accounts WHERE uuid = ?", uuid));
        assertEquals("81.2.69.142", TestHost.query("SELECT ip FROM logins WHERE account_uuid = ?", uuid));
        assertEquals("Reg_gie", Host.player("reggie").getDisplayName().getString());
    }

    @Test
    void registrationWithApprovalRequiredTellsThePlayerAndDisconnects() throws Exception {
        TestHost.writeProperties("requireApproval=true");
        try {
            TestHost.register("patient", "127.0.0.1", "patient@example.com", "secret1", null);
            assertEquals("Your account is not approved yet. You will be notified when an admin approves it.", Host.disconnectReason("patient"));
            // 0 is the unapproved state of approval_status; the finally block switches approval
            // off again for later tests.
            assertEquals("0", TestHost.query("SELECT approval_status FROM accounts WHERE uuid = ?", TestHost.uuid("patient")));
        } finally {
            TestHost.writeProperties("requireApproval=false");
        }
    }

    @Test
    void pendingPlayerIsHeldUntilLoggedIn() throws Exception {
        ServerPlayer player = Host.join("holden", "127.0.0.1");
        boolean[] held = heldActions(player);
        assertTrue(held[0] && held[1] && held[2]);
        // While pending, the x component of getDeltaMovement() is 0 after m_20334_(0.5, 0, 0.5)
        // and one tick; once registered, the same call leaves 0.5.
        player.m_20334_(0.5, 0, 0.5);
        Host.tick(1);
        assertEquals(0, player.getDeltaMovement()[0]);

        Host.click(100, 45);
        Host.click("Continue to Registration");
        TestHost.fill("Email", "holden@example.com");
        TestHost.fill("Password", "secret1");
        Host.click("Register");
        boolean[] after = heldActions(player);
        // After registration none of the three events is cancelled any more.
        assertFalse(after[0] || after[1] || after[2]);
        player.m_20334_(0.5, 0, 0.5);
        Host.tick(1);
        assertEquals(0.5, player.getDeltaMovement()[0]);
    }

    @Test
    void loginScreenRefusesAWrongPasswordAndAcceptsTheRightOne() throws Exception {
        TestHost.register("lara", "127.0.0.1", "lara@example.com", "secret1", null);
        Host.leave("lara");
        Host.join("lara", "127.0.0.1");
        assertInstanceOf(LoginScreen.class, Host.client("lara").f_91080_);
        // With no logo configured, the screen draws the bundled texture at (65,44) at size 296x64.
        assertTrue(TestHost.screen().contains("image (65,44) dalvibex:textures/gui/login_logo.png 296x64"), TestHost.screen());

        TestHost.fill("Password", "wrong");
        Host.click("Login");
        assertTrue(TestHost.screen().contains("Wrong password."));
        // This second attempt uses focus, key events and typing instead of TestHost.fill, and
        // submits with key 257 instead of the Login button.
        Host.click("Password");
        for (int i = 0; i < 5; i++) {
            Host.key(259);
        }
        Host.type("secret1");
        Host.key(257);
        assertNull(Host.client("lara").f_91080_);
        assertFalse(AuthState.isPending(Host.offlineUuid("lara")));
        // Exactly two logins rows exist for the account after registration, one wrong attempt and
        // one right one.
        assertEquals("2", TestHost.query("SELECT COUNT(*) FROM logins WHERE account_uuid = ?", TestHost.uuid("lara")));
    }

    @Test
    void loginLogoComesFromTheServerOrTheClientConfig() throws Exception {
        Path clientConfig = TestHost.config.resolve("dalvibex_client.properties");
        TestHost.register("pic", "127.0.0.1", "pic@example.com", "secret1", null);
        Host.leave("pic");
        // After the first session the client config holds an empty loginLogoPath.
        assertTrue(Files.readString(clientConfig).contains("loginLogoPath=\n"));

        // The bundled image is copied into the config directory and named by loginLogoPath. The
        // screen then draws the dynamic_login_logo texture instead of the bundled one, and the
        // empty value is written back afterwards for later tests.
        Files.copy(Path.of("../src/main/resources/assets/dalvibex/textures/gui/login_logo.png"), TestHost.config.resolve("client_logo.png"));
        Files.writeString(clientConfig, "loginLogoPath=client_logo.png\n");
        com.dalvibex.client.DalviBexClientConfig.load();
        Host.join("pic", "127.0.0.1");
        assertTrue(TestHost.screen().contains("image (65,44) dalvibex:dynamic_login_logo 296x64"), TestHost.screen());
        Host.leave("pic");
        Files.writeString(clientConfig, "loginLogoPath=\n");
        com.dalvibex.client.DalviBexClientConfig.load();
    }

    @Test
    void rememberMeLogsInByItselfUntilTheStoredPasswordFails() throws Exception {
        TestHost.register("remy", "127.0.0.1", "remy@example.com", "secret1", null);
        Host.leave("remy");
        Host.join("remy", "127.0.0.1");
        TestHost.fill("Password", "secret1");
        Host.click("Remember me (auto-login next time)");
        Host.click("Login");
        Path stored = TestHost.config.resolve("dalvibex/remember_me.properties");
        String saved = Files.readString(stored);
        assertTrue(saved.contains("127.0.0.1\\:25565=") && !saved.contains("secret1"), saved);

        Host.leave("remy");
        Host.join("remy", "127.0.0.1");
        // Two ticks give the auto-login time to run; afterwards there is no screen and the player
        // is no longer pending.
        Host.tick(2);
        assertNull(Host.client("remy").f_91080_);
        assertFalse(AuthState.isPending(Host.offlineUuid("remy")));

        // Once an admin changes the password, the stored login fails with "Wrong password." and
        // its entry is removed from the file.
        ServerData.getAuthService().setPasswordByAdmin(TestHost.uuid("remy"), "changed");
        Host.leave("remy");
        Host.join("remy", "127.0.0.1");
        Host.tick(2);
        assertTrue(TestHost.screen().contains("Wrong password."));
        assertFalse(Files.readString(stored).contains("127.0.0.1\\:25565="));
    }

    @Test
    void rememberMeDataThatDoesNotDecryptIsIgnored() throws Exception {
        TestHost.register("forgetful", "127.0.0.1", "forgetful@example.com", "secret1", null);
        Host.leave("forgetful");
        Path stored = TestHost.config.resolve("dalvibex/remember_me.properties");
        // The directory may not exist yet, depending on which tests ran before this one.
        Files.createDirectories(stored.getParent());
        // Writes an entry for the same server key whose value the client cannot decrypt. The join
        // must fall back to the login screen with the player still pending, and the file is
        // deleted afterwards so later tests start without stored data.
        Files.writeString(stored, "127.0.0.1\\:25565=AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA==\n");
        Host.join("forgetful", "127.0.0.1");
        Host.tick(3);
        assertInstanceOf(LoginScreen.class, Host.client("forgetful").f_91080_);
        assertTrue(AuthState.isPending(Host.offlineUuid("forgetful")));
        Files.delete(stored);
    }

    @Test
    void infoCommandShowsTheProfileWithAMaskedEmail() throws Exception {
        TestHost.register("ingrid", "127.0.0.1", "ingrid@example.com", "secret1", "Inge");
        Host.command(Host.player("ingrid"), "/dalvibex info");
        assertInstanceOf(PlayerInfoScreen.class, Host.client("ingrid").f_91080_);
        String info = TestHost.screen();
        assertTrue(info.contains("Username: ingrid") && info.contains("Email: i***@example.com") && info.contains("Alternative name: Inge"), info);

        // A null sender is the console, which gets an error because the command is for players
        // only.
        Host.command(null, "/dalvibex info");
        assertTrue(TestHost.printed("[console] [error] Only players can use this command."));
    }

    /** From the info screen: opens the form behind the button, fills it and sends it; returns the screen shown. */
    private static String submitProfileForm(String button, String currentPassword, String field, String value) {
        // The same label names the button on the info screen and the submit button on the form, so
        // it is clicked twice.
        Host.click(button);
        TestHost.fill("Current password", currentPassword);
        TestHost.fill(field, value);
        // For a password change, the confirm field gets the same value, so only the current
        // password decides the result.
        if (field.equals("New password")) {
            TestHost.fill("Confirm new password", value);
        }
        Host.click(button);
        return TestHost.screen();
    }

    @Test
    void changePasswordChecksTheCurrentOne() throws Exception {
        TestHost.register("charlie", "127.0.0.1", "charlie@example.com", "secret1", null);
        Host.command(Host.player("charlie"), "/dalvibex info");
        assertTrue(submitProfileForm("Change password", "wrong1", "New password", "newpass").contains("Current password is incorrect."));
        // Back returns to the info screen so the form can be opened again.
        Host.click("Back");
        assertTrue(submitProfileForm("Change password", "secret1", "New password", "newpass").contains("Password updated."));
        assertTrue(TestHost.passwordIs("charlie", "newpass"));
    }

    @Test
    void updateEmailChecksThePasswordAndRefusesAnEmailInUse() throws Exception {
        TestHost.register("emma", "127.0.0.1", "emma@example.com", "secret1", null);
        TestHost.register("other", "127.0.0.1", "other@example.com", "secret1", null);
        // other registered after emma; Host.as("emma") is called before emma's command and clicks.
        Host.as("emma");
        Host.command(Host.player("emma"), "/dalvibex info");
        assertTrue(submitProfileForm("Update email", "secret1", "New email address", "other@example.com").contains("That email is already in use."));
        Host.click("Back");
        assertTrue(submitProfileForm("Update email", "secret1", "New email address", "emma@new.example.com").contains("Email updated."));
        assertEquals("emma@new.example.com", TestHost.query("SELECT email FROM accounts WHERE uuid = ?", TestHost.uuid("emma")));
    }

    @Test
    void setAltNamesTheChatAndTabListWithoutWhitespace() throws Exception {
        TestHost.register("alto", "127.0.0.1", "alto@example.com", "secret1", null);
        ServerPlayer player = Host.player("alto");
        // A tab inside the name is stripped rather than refused, so "Dark\tKnight" becomes
        // "DarkKnight" in both chat and the tab list.
        Host.command(player, "/dalvibex setAlt Dark\tKnight");
        assertEquals("DarkKnight", player.getDisplayName().getString());
        assertEquals("DarkKnight", player.getTabListDisplayName().getString());

        // A space is refused: the command returns 0 and the player gets an error.
        assertEquals(0, Host.command(player, "/dalvibex setAlt Dark Knight"));
        assertTrue(TestHost.printed("[to alto] [error] Alternative username cannot contain spaces."));
        assertEquals(0, Host.command(player, "/dalvibex setAlt HeroBrine"));
        assertTrue(TestHost.printed("[to alto] [error] That alternative username is not allowed."));

        // An empty argument clears the name: the display name falls back to the account name and
        // the tab-list name becomes null.
        Host.command(player, "/dalvibex setAlt ");
        assertEquals("alto", player.getDisplayName().getString());
        assertNull(player.getTabListDisplayName());
    }
}
