/*
 * Sends three plain-text SMTP emails (a password reset code, an account removal notice and an
 * account approval notice) through a shaded JavaMail copy, reading host, port, credentials and
 * sender from static DalviBexConfig fields on every call. Each public method checks the config
 * first and then calls ensureActivationHandlerRegistered, which does its work once per JVM so the
 * shaded activation framework can handle text/plain bodies. It then builds a fresh Properties and
 * Session and sends with Transport.send. Every failure is logged and returned as false, never
 * thrown.
 */
package com.dalvibex.email;

import com.dalvibex.DalviBex;
import com.dalvibex.config.DalviBexConfig;
import com.dalvibex.shaded.javax.mail.Authenticator;
import com.dalvibex.shaded.javax.mail.Message;
import com.dalvibex.shaded.javax.mail.PasswordAuthentication;
import com.dalvibex.shaded.javax.mail.Session;
import com.dalvibex.shaded.javax.mail.Transport;
import com.dalvibex.shaded.javax.mail.internet.InternetAddress;
import com.dalvibex.shaded.javax.mail.internet.MimeMessage;

import java.util.Properties;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Forge makes this class available only on a dedicated server, so it must be referenced only from
 * server-side code paths.
 */
@OnlyIn(Dist.DEDICATED_SERVER)
public class EmailService {

    /**
     * Volatile so that the unlocked first check below sees the true written inside the lock by
     * another thread.
     */
    private static volatile boolean activationHandlerRegistered = false;

    /** Ensure text/plain MIME type is available for shaded JAF. */
    private static void ensureActivationHandlerRegistered() {
        // Double-checked locking: the fast path skips the lock after the first call, and the
        // second check inside the lock stops two racing threads from both registering.
        if (activationHandlerRegistered) return;
        synchronized (EmailService.class) {
            if (activationHandlerRegistered) return;
            try {
                // The shaded CommandMap is reached by name through reflection, so a missing class
                // or method ends up in the catch below rather than failing the send method.
                Class<?> commandMapClass = Class.forName("com.dalvibex.shaded.javax.activation.CommandMap");
                Object cm = commandMapClass.getMethod("getDefaultCommandMap").invoke(null);
                // Only a MailcapCommandMap has addMailcap; any other command map, or a null one,
                // is left as it is.
                if (cm != null && Class.forName("com.dalvibex.shaded.javax.activation.MailcapCommandMap").isInstance(cm)) {
                    // Maps text/plain to the shaded text_plain handler, so that setContent(body,
                    // "text/plain") in the send methods has a handler for the String body.
                    cm.getClass().getMethod("addMailcap", String.class).invoke(cm,
                        "text/plain;; x-java-content-handler=com.dalvibex.shaded.com.sun.mail.handlers.text_plain");
                }
            } catch (Throwable t) {
                // Failure is only logged; the caller still goes on to send, and any error from the
                // missing handler is then caught by that caller.
                DalviBex.LOGGER.warn("Could not register activation text/plain handler: {}", t.getMessage());
            }
            // Set even after a failure, so a failed registration is never retried while this JVM
            // runs.
            activationHandlerRegistered = true;
        }
    }

    /**
     * Returns true only if Transport.send finished without an exception, and false on missing
     * config or on any exception. Unlike the two notification methods, it logs which setting is
     * missing.
     */
    public static boolean sendPasswordReset(String toEmail, String resetCode) {
        if (DalviBexConfig.smtpHost == null || DalviBexConfig.smtpHost.isBlank()) {
            DalviBex.LOGGER.warn("SMTP not configured; cannot send password reset email.");
            return false;
        }
        if (DalviBexConfig.smtpUsername == null || DalviBexConfig.smtpUsername.isBlank()
                || DalviBexConfig.smtpPassword == null || DalviBexConfig.smtpPassword.isBlank()) {
            DalviBex.LOGGER.error("SMTP username or password is empty. Set smtpUsername and smtpPassword in config/dalvibex.properties.");
            return false;
        }
        if (DalviBexConfig.smtpFromAddress == null || DalviBexConfig.smtpFromAddress.isBlank()) {
            DalviBex.LOGGER.error("SMTP from address is empty. Set smtpFromAddress in config/dalvibex.properties.");
            return false;
        }

        // Must run before the message body is set, because setContent relies on the text/plain
        // handler being in place.
        ensureActivationHandlerRegistered();

        try {
            int port = DalviBexConfig.smtpPort;
            boolean useTls = DalviBexConfig.smtpUseTls;
            Properties props = new Properties();
            props.put("mail.smtp.host", DalviBexConfig.smtpHost);
            props.put("mail.smtp.port", String.valueOf(port));
            props.put("mail.smtp.auth", "true");
            props.put("mail.smtp.auth.mechanisms", "LOGIN PLAIN");
            if (DalviBexConfig.smtpDebug) props.put("mail.debug", "true");
            // Port 465 uses SSL from the moment of connection and ignores smtpUseTls. Any other
            // port uses STARTTLS: with smtpUseTls true, for example on port 587, STARTTLS is both
            // enabled and required, so a server that does not offer it fails the send. With false,
            // STARTTLS is neither attempted nor required.
            if (port == 465) {
                props.put("mail.smtp.ssl.enable", "true");
                props.put("mail.smtp.socketFactory.port", String.valueOf(port));
                props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
            } else {
                props.put("mail.smtp.starttls.enable", String.valueOf(useTls));
                props.put("mail.smtp.starttls.required", String.valueOf(useTls));
            }

            // Session.getInstance builds a new Session for each call rather than sharing the
            // default one. The Authenticator reads the credentials from config at the moment the
            // server asks for them.
            Session session = Session.getInstance(props, new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(DalviBexConfig.smtpUsername, DalviBexConfig.smtpPassword);
                }
            });

            MimeMessage msg = new MimeMessage(session);
            // The two-argument InternetAddress constructor can throw UnsupportedEncodingException
            // for the display name; the catch below turns that into false.
            msg.setFrom(new InternetAddress(DalviBexConfig.smtpFromAddress, DalviBexConfig.smtpFromName));
            // InternetAddress parses toEmail and throws AddressException if it is malformed, which
            // results in a logged false return.
            msg.setRecipient(Message.RecipientType.TO, new InternetAddress(toEmail));
            msg.setSubject("DalviBex - Password Reset Code");
            // resetCode is inserted verbatim. The one-hour expiry in the text is fixed wording and
            // is not tied to any value in this code.
            String body = "Your password reset code is: " + resetCode + "\n\nEnter this code in-game to set a new password. The code expires in 1 hour.";
            msg.setContent(body, "text/plain");
            // Sends synchronously, so the calling thread is blocked until the SMTP exchange
            // finishes or fails.
            Transport.send(msg);
            return true;
        } catch (Exception e) {
            DalviBex.LOGGER.error("Failed to send password reset email", e);
            return false;
        }
    }

    /** Notify user that their account has been removed and data is no longer stored. */
    public static boolean sendAccountDeletedNotification(String toEmail, String serverName) {
        // Unlike sendPasswordReset, missing config returns false here without any log line.
        if (DalviBexConfig.smtpHost == null || DalviBexConfig.smtpHost.isBlank()) return false;
        if (DalviBexConfig.smtpUsername == null || DalviBexConfig.smtpUsername.isBlank()
                || DalviBexConfig.smtpPassword == null || DalviBexConfig.smtpPassword.isBlank()
                || DalviBexConfig.smtpFromAddress == null || DalviBexConfig.smtpFromAddress.isBlank()) return false;

        // Runs only after the config checks pass, so the first registration may happen in any of
        // the three send methods.
        ensureActivationHandlerRegistered();

        try {
            // This session and transport setup is identical to sendPasswordReset, so a change to
            // the SMTP setup has to be made in all three methods.
            int port = DalviBexConfig.smtpPort;
            boolean useTls = DalviBexConfig.smtpUseTls;
            Properties props = new Properties();
            props.put("mail.smtp.host", DalviBexConfig.smtpHost);
            props.put("mail.smtp.port", String.valueOf(port));
            props.put("mail.smtp.auth", "true");
            props.put("mail.smtp.auth.mechanisms", "LOGIN PLAIN");
            if (DalviBexConfig.smtpDebug) props.put("mail.debug", "true");
            if (port == 465) {
                props.put("mail.smtp.ssl.enable", "true");
                props.put("mail.smtp.socketFactory.port", String.valueOf(port));
                props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
            } else {
                props.put("mail.smtp.starttls.enable", String.valueOf(useTls));
                props.put("mail.smtp.starttls.required", String.valueOf(useTls));
            }
            Session session = Session.getInstance(props, new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(DalviBexConfig.smtpUsername, DalviBexConfig.smtpPassword);
                }
            });
            MimeMessage msg = new MimeMessage(session);
            msg.setFrom(new InternetAddress(DalviBexConfig.smtpFromAddress, DalviBexConfig.smtpFromName));
            msg.setRecipient(Message.RecipientType.TO, new InternetAddress(toEmail));
            msg.setSubject("DalviBex - Account Removed");
            // Trims the server name or falls back to a default; for example, "  Survival " becomes
            // "Survival", while null or "   " becomes "the server".
            String serverLabel = (serverName != null && !serverName.trim().isEmpty()) ? serverName.trim() : "the server";
            String body = "Your account has been removed from " + serverLabel + ". Your data is no longer stored. If you wish to play again, you will need to register again.";
            msg.setContent(body, "text/plain");
            Transport.send(msg);
            return true;
        } catch (Exception e) {
            DalviBex.LOGGER.error("Failed to send account deleted notification email", e);
            return false;
        }
    }

    /** Notify user that their account has been approved for this server. */
    public static boolean sendApprovalNotification(String toEmail, String usernameOrDisplayName, String serverName) {
        // Uses the same silent config checks as sendAccountDeletedNotification.
        if (DalviBexConfig.smtpHost == null || DalviBexConfig.smtpHost.isBlank()) return false;
        if (DalviBexConfig.smtpUsername == null || DalviBexConfig.smtpUsername.isBlank()
                || DalviBexConfig.smtpPassword == null || DalviBexConfig.smtpPassword.isBlank()
                || DalviBexConfig.smtpFromAddress == null || DalviBexConfig.smtpFromAddress.isBlank()) return false;

        ensureActivationHandlerRegistered();

        try {
            int port = DalviBexConfig.smtpPort;
            boolean useTls = DalviBexConfig.smtpUseTls;
            Properties props = new Properties();
            props.put("mail.smtp.host", DalviBexConfig.smtpHost);
            props.put("mail.smtp.port", String.valueOf(port));
            props.put("mail.smtp.auth", "true");
            props.put("mail.smtp.auth.mechanisms", "LOGIN PLAIN");
            if (DalviBexConfig.smtpDebug) props.put("mail.debug", "true");
            if (port == 465) {
                props.put("mail.smtp.ssl.enable", "true");
                props.put("mail.smtp.socketFactory.port", String.valueOf(port));
                props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
            } else {
                props.put("mail.smtp.starttls.enable", String.valueOf(useTls));
                props.put("mail.smtp.starttls.required", String.valueOf(useTls));
            }
            Session session = Session.getInstance(props, new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(DalviBexConfig.smtpUsername, DalviBexConfig.smtpPassword);
                }
            });
            MimeMessage msg = new MimeMessage(session);
            msg.setFrom(new InternetAddress(DalviBexConfig.smtpFromAddress, DalviBexConfig.smtpFromName));
            msg.setRecipient(Message.RecipientType.TO, new InternetAddress(toEmail));
            msg.setSubject("DalviBex - Account Approved");
            String serverLabel = (serverName != null && !serverName.trim().isEmpty()) ? serverName.trim() : "the server";
            // The fallback label is placed inside the parentheses of the body, so a null or blank
            // name yields "Your account (Your account) has been approved…".
            String name = (usernameOrDisplayName != null && !usernameOrDisplayName.trim().isEmpty()) ? usernameOrDisplayName.trim() : "Your account";
            String body = "Hello! Your account (" + name + ") has been approved for " + serverLabel + ". You can now log in and play.";
            msg.setContent(body, "text/plain");
            // As in the other methods, true means only that the SMTP server accepted the message.
            Transport.send(msg);
            return true;
        } catch (Exception e) {
            DalviBex.LOGGER.error("Failed to send approval notification email", e);
            return false;
        }
    }
}
