/*
 * Sends registration packets straight from a player's client, skipping the form's own checks, and
 * reads the server's replies from the screen. A second test logs in while approval is required to
 * see the wrong-password, unapproved and denied messages. submit shows a fresh RegistrationScreen
 * through m_91152_, sends the packet, runs queued tasks and returns the screen text.
 */
package com.dalvibex;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvibex.client.RegistrationScreen;
import com.dalvibex.config.DalviBexConfig;
import com.dalvibex.network.DalviBexPackets;
import com.dalvibex.network.SubmitRegistrationPacket;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;

/** The server's registration and login rules, past the client's own checks. */
class RulesTest {

    @BeforeAll
    static void boot() throws Exception {
        TestHost.boot();
    }

    /** Sends the form straight from the player's registration screen and returns what the screen shows. */
    private static String submit(String name, String email, String alt, boolean useAlt, String password, boolean tos) {
        Host.as(name).m_91152_(new RegistrationScreen());
        // The birth year is always null here; Host.runTasks must run before the screen is read so
        // the packet and its reply are handled.
        DalviBexPackets.CHANNEL.sendToServer(new SubmitRegistrationPacket(name, email, alt, useAlt, password, null, tos));
        Host.runTasks();
        return TestHost.screen();
    }

    @Test
    void registrationIsRefusedOnEachBrokenRule() throws Exception {
        Host.join("rita", "127.0.0.1");
        // Each call breaks exactly one rule, starting with the terms not accepted.
        assertTrue(submit("rita", "rita@example.com", "", false, "secret1", false).contains("You must accept the Terms of Service."));
        assertTrue(submit("rita", "rita@example.com", "Big Guy", true, "secret1", true).contains("Alternative username cannot contain spaces."));
        assertTrue(submit("rita", "rita@example.com", "HeroBrine", true, "secret1", true).contains("That alternative username is not allowed."));
        // A three-character password gets only the generic failure, and no account row exists
        // after all four refusals.
        assertTrue(submit("rita", "rita@example.com", "", false, "abc", true).contains("Registration failed. Check your details"));
        assertNull(TestHost.query("SELECT uuid FROM accounts WHERE uuid = ?", TestHost.uuid("rita")));

        // A valid registration goes through, after which a second one for the same player is
        // refused and the first email is kept.
        submit("rita", "rita@example.com", "", false, "secret1", true);
        assertTrue(submit("rita", "rita2@example.com", "", false, "secret2", true).contains("Registration failed. Check your details"));
        assertTrue(TestHost.query("SELECT email FROM accounts WHERE uuid = ?", TestHost.uuid("rita")).equals("rita@example.com"));
    }

    @Test
    void loginIsRefusedForWrongPasswordPendingAndDeniedWhileApprovalIsRequired() throws Exception {
        TestHost.writeProperties("requireApproval=true");
        try {
            TestHost.register("nina", "127.0.0.1", "nina@example.com", "secret1", null);
            TestHost.login("nina", "127.0.0.1", "wrong1");
            assertTrue(TestHost.screen().contains("Wrong password."), TestHost.screen());
            Host.leave("nina");
            TestHost.login("nina", "127.0.0.1", "secret1");
            assertTrue(TestHost.screen().contains("Your account is not approved yet."), TestHost.screen());
            // deny is called on the AuthService directly instead of through a command; the finally
            // block reloads the config without approval.
            ServerData.getAuthService().deny(TestHost.uuid("nina"));
            Host.leave("nina");
            TestHost.login("nina", "127.0.0.1", "secret1");
            assertTrue(TestHost.screen().contains("Your account was denied."), TestHost.screen());
        } finally {
            TestHost.writeProperties("requireApproval=false");
            DalviBexConfig.load();
        }
    }
}
