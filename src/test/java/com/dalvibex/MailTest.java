/*
 * Exercises the mod's mail-sending flows against a GreenMail server that is started once for the
 * whole class. The flows covered are password reset by a mailed code, refusals and expiry of reset
 * requests, account deletion, console approve and deny, and SMTP failures. boot starts GreenMail
 * and then boots the host with SMTP properties built from it, and stopMail stops GreenMail after
 * the last test. Tests read what was sent through lastMailTo and pull the six-digit code out with
 * codeIn. They then compare the database's token_hash with the hex SHA-256 of that code. Tests
 * that rewrite the properties file put the plain SMTP settings back, so later tests can still send
 * mail.
 */
package com.dalvibex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvibex.auth.AuthService;
import com.dalvibex.client.ResetPasswordScreen;
import com.dalvibex.config.DalviBexConfig;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

import jakarta.mail.internet.MimeMessage;

import java.security.MessageDigest;
import java.time.Instant;
import java.util.HexFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;

/** Jobs 7, 11, 15 and 20: the jobs that send mail, through GreenMail on a loopback port. */
class MailTest {
    /**
     * Shared by every test in the class, so received messages pile up across tests; this is why
     * lastMailTo filters by recipient instead of taking the newest message overall.
     */
    private static GreenMail mail;

    @BeforeAll
    static void boot() throws Exception {
        // Mail is started first because TestHost.smtp is handed the running instance to build the
        // settings the host boots with.
        mail = TestHost.startMail();
        TestHost.boot(TestHost.smtp(mail));
    }

    @AfterAll
    static void stopMail() {
        mail.stop();
    }

    /**
     * Fetched from ServerData on each call rather than cached, so every test uses whatever
     * instance the booted host currently holds.
     */
    private static AuthService auth() {
        return ServerData.getAuthService();
    }

    /** The newest mail to this address. */
    private static MimeMessage lastMailTo(String address) throws Exception {
        // Walks the received messages in order and overwrites last on each match, so the newest
        // mail to the address wins. Only the first recipient of each message is compared, as an
        // exact string. The method fails the test instead of returning null.
        MimeMessage last = null;
        for (MimeMessage m : mail.getReceivedMessages()) {
            if (m.getAllRecipients()[0].toString().equals(address)) {
                last = m;
            }
        }
        assertTrue(last != null, "no mail to " + address);
        return last;
    }

    private static String codeIn(MimeMessage message) {
        // For a body containing "reset code is: 042917" this yields "042917", and the leading zero
        // survives because the code stays a String. If nothing matches, the whole body becomes the
        // failure message.
        Matcher m = Pattern.compile("reset code is: (\\d{6})").matcher(GreenMailUtil.getBody(message));
        assertTrue(m.find(), GreenMailUtil.getBody(message));
        return m.group(1);
    }

    private static String sha256(String text) throws Exception {
        // Lowercase hex of the digest, as HexFormat.of() produces. getBytes uses the default
        // charset, which makes no difference for six ASCII digits.
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes()));
    }

    @Test
    void forgottenPasswordIsResetWithTheMailedCode() throws Exception {
        TestHost.register("fay", "127.0.0.1", "fay@example.com", "secret1", null);
        // Registering leaves fay logged in; leaving and rejoining starts a fresh session, and the
        // reset flow is then reached through the screens.
        Host.leave("fay");
        Host.join("fay", "127.0.0.1");
        Host.click("Forgot password?");
        TestHost.fill("Email address", "fay@example.com");
        Host.click("Send reset code");
        assertTrue(TestHost.screen().contains("Check your email for the reset code."), TestHost.screen());

        MimeMessage sent = lastMailTo("fay@example.com");
        assertEquals("DalviBex <noreply@dalvibex.test>", sent.getFrom()[0].toString());
        assertEquals("DalviBex - Password Reset Code", sent.getSubject());
        String code = codeIn(sent);
        String uuid = TestHost.uuid("fay");
        // Only the hash of the code is stored, keyed by account uuid, so equality with
        // sha256(code) ties the mailed code to the stored row.
        assertEquals(sha256(code), TestHost.query("SELECT token_hash FROM password_reset_tokens WHERE account_uuid = ?", uuid));
        Instant expires = Instant.parse(TestHost.query("SELECT expires_at FROM password_reset_tokens WHERE account_uuid = ?", uuid));
        // Expiry must fall between 3500 and 3700 seconds from now, which is about an hour with 100
        // seconds of slack either side for test run time.
        assertTrue(expires.isAfter(Instant.now().plusSeconds(3500)) && expires.isBefore(Instant.now().plusSeconds(3700)));

        Host.click("Enter code");
        assertInstanceOf(ResetPasswordScreen.class, Host.client("fay").f_91080_);
        TestHost.fill("Reset code from email", code);
        TestHost.fill("New password (4+ chars)", "fresh1");
        Host.click("Set new password");
        // After the new password is set, logging in with it must leave f_91080_ null; other tests
        // treat that as the logged-in state.
        TestHost.fill("Password", "fresh1");
        Host.click("Login");
        assertNull(Host.client("fay").f_91080_);
    }

    @Test
    void resetRequestsAreRefusedForUnknownEmailsAndWithinFiveMinutes() throws Exception {
        TestHost.register("gus", "127.0.0.1", "gus@example.com", "secret1", null);
        // A null result means the request was accepted and mail sent; an unknown address gets a
        // message back instead.
        assertEquals("No account found with that email.", auth().requestPasswordReset("nobody@example.com"));
        assertNull(auth().requestPasswordReset("gus@example.com"));
        assertEquals("Please wait a few minutes before requesting another code.", auth().requestPasswordReset("GUS@example.com"));
        assertEquals("Please wait a few minutes before requesting another code.", auth().requestPasswordReset(" gus@example.com "));
    }

    @Test
    void resetCodeWorksOnceAndNotAfterItExpires() throws Exception {
        TestHost.register("hal", "127.0.0.1", "hal@example.com", "secret1", null);
        assertNull(auth().requestPasswordReset("hal@example.com"));
        String code = codeIn(lastMailTo("hal@example.com"));
        assertNull(auth().resetPasswordWithCode(code, "newpw1"));
        // A successful reset consumes the code, so the same code is refused the second time.
        assertEquals("Invalid or expired code.", auth().resetPasswordWithCode(code, "newpw2"));

        // Inserts a token for the hash of "123456" that expired one second ago, so this check
        // covers expiry alone. The password stays newpw1 from the first reset, which shows that
        // neither the reused nor the expired code changed it.
        ServerData.getDatabase().createPasswordResetToken(sha256("123456"), TestHost.uuid("hal"), Instant.now().minusSeconds(1));
        assertEquals("Invalid or expired code.", auth().resetPasswordWithCode("123456", "newpw3"));
        assertTrue(TestHost.passwordIs("hal", "newpw1"));
    }

    @Test
    void deletingOwnAccountRemovesItsDataMailsAndDisconnects() throws Exception {
        TestHost.register("dora", "127.0.0.1", "dora@example.com", "secret1", null);
        // A reset token is created first so the test can confirm that deletion also clears
        // password_reset_tokens.
        assertNull(auth().requestPasswordReset("dora@example.com"));
        String uuid = TestHost.uuid("dora");
        Host.command(Host.player("dora"), "/dalvibex info");
        Host.click("Delete my account");
        Host.click("Yes, delete my account");

        assertEquals("Your account has been removed. You may register again if you rejoin.", Host.disconnectReason("dora"));
        // Each entry is a table plus its key column, spliced into the query, e.g. "logins WHERE
        // account_uuid" gives "SELECT COUNT(*) FROM logins WHERE account_uuid = ?". The same
        // string doubles as the assertion message.
        for (String table : new String[] {"accounts WHERE uuid", "logins WHERE account_uuid", "password_reset_tokens WHERE account_uuid"}) {
            assertEquals("0", TestHost.query("SELECT COUNT(*) FROM " + table + " = ?", uuid), table);
        }
        assertEquals("DalviBex - Account Removed", lastMailTo("dora@example.com").getSubject());
    }

    @Test
    void consoleApprovesWithAMailAndDenyBansKicksAndRefusesTheNextJoin() throws Exception {
        // requireApproval=true is in the properties only while penny and dan register, so both
        // accounts start unapproved.
        TestHost.writeProperties(TestHost.smtp(mail, "requireApproval=true"));
        TestHost.register("penny", "127.0.0.1", "penny@example.com", "secret1", null);
        TestHost.register("dan", "127.0.0.1", "dan@example.com", "secret1", null);
        // The plain SMTP properties are written back and reloaded before the console commands, so
        // later steps and tests run without the approval requirement.
        TestHost.writeProperties(TestHost.smtp(mail));
        DalviBexConfig.load();

        Host.command(null, "/dalvibex approve penny");
        assertTrue(TestHost.printed("[console] Approved penny."));
        // approve sets approval_status to 1, and deny later sets it to 2.
        assertEquals("1", TestHost.query("SELECT approval_status FROM accounts WHERE uuid = ?", TestHost.uuid("penny")));
        assertEquals("DalviBex - Account Approved", lastMailTo("penny@example.com").getSubject());

        Host.join("dan", "127.0.0.1");
        Host.command(null, "/dalvibex deny dan");
        assertEquals("2", TestHost.query("SELECT approval_status FROM accounts WHERE uuid = ?", TestHost.uuid("dan")));
        assertEquals("Your account was denied.", Host.disconnectReason("dan"));
        // After deny, a rejoin gives null from Host.join and a ban message, so deny also bans the
        // account.
        assertNull(Host.join("dan", "127.0.0.1"));
        assertEquals("You are banned from this server.", Host.disconnectReason("dan"));
    }

    @Test
    void sendingFailsWhenStartTlsIsRequiredOrTheLoginIsWrong() throws Exception {
        TestHost.register("tess", "127.0.0.1", "tess@example.com", "secret1", null);
        // The finally block restores the plain settings even if an assertion fails, because the
        // mail server and config are shared with later tests.
        try {
            TestHost.writeProperties(TestHost.smtp(mail, "smtpUseTls=true"));
            DalviBexConfig.load();
            assertEquals("Failed to send email. Check server SMTP config.", auth().requestPasswordReset("tess@example.com"));
            TestHost.writeProperties(TestHost.smtp(mail, "smtpPassword=wrong"));
            DalviBexConfig.load();
            // The second request gets the SMTP error rather than the wait message, so a failed
            // send must not leave the five-minute limit in force.
            assertEquals("Failed to send email. Check server SMTP config.", auth().requestPasswordReset("tess@example.com"));
        } finally {
            TestHost.writeProperties(TestHost.smtp(mail));
            DalviBexConfig.load();
        }
    }
}
