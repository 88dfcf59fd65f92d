package com.dalvibex.auth;

import com.dalvibex.config.DalviBexConfig;
import com.dalvibex.db.Account;
import com.dalvibex.db.Database;
import com.dalvibex.email.EmailService;
import com.dalvibex.shaded.org.mindrot.jbcrypt.BCrypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.DEDICATED_SERVER)
public class AuthService {

    private final Database db;

    public AuthService(Database db) {
        this.db = db;
    }

    public Optional<Account> getAccount(String uuid) {
        return db.getAccountByUuid(uuid);
    }

    public Optional<Account> getAccountByEmail(String email) {
        return db.getAccountByEmail(email);
    }

    public Optional<Account> getAccountByUsername(String username) {
        return db.getAccountByUsername(username);
    }

    /** Register a new account with the given approval status. Returns false on invalid input or if the UUID already has an account. */
    public boolean register(String uuid, String username, String fullName, String email, String discord, boolean useDiscordDisplayName,
                            String plainPassword, Integer birthYear, Instant tosAcceptedAt, int approvalStatus) {
        // The password needs at least 4 characters. discord and birthYear are not checked and may
        // be null.
        if (uuid == null || uuid.isBlank() || username == null || username.isBlank() || fullName == null || fullName.isBlank()
                || email == null || email.isBlank() || plainPassword == null || plainPassword.length() < 4) return false;
        // Checking for an existing account first avoids paying the bcrypt cost for a duplicate
        // UUID.
        if (db.getAccountByUuid(uuid).isPresent()) return false;
        // gensalt makes a fresh random salt on each call, so equal passwords give different
        // hashes.
        String hash = BCrypt.hashpw(plainPassword, BCrypt.gensalt());
        return db.createAccount(uuid, username, fullName, email, discord, useDiscordDisplayName, hash, birthYear, tosAcceptedAt, approvalStatus);
    }

    public boolean checkPassword(Account account, String plainPassword) {
        return BCrypt.checkpw(plainPassword, account.getPasswordHash());
    }

    public void recordLogin(String accountUuid, String ip, String country, String region, String city, String asn, String asnOrganization, String timezone) {
        db.recordLogin(accountUuid, ip, country, region, city, asn, asnOrganization, timezone);
    }

    /** Set approval status to approved (1). */
    public boolean approve(String accountUuid) {
        return accountUuid != null && !accountUuid.isBlank() && db.updateApprovalStatus(accountUuid, Account.STATUS_APPROVED);
    }

    /** Set approval status to denied (2). */
    public boolean deny(String accountUuid) {
        return accountUuid != null && !accountUuid.isBlank() && db.updateApprovalStatus(accountUuid, Account.STATUS_DENIED);
    }

    // --- Change password / forgot password ---

    private static final int RESET_CODE_EXPIRE_HOURS = 1;
    /**
     * 5 * 60 * 1000 = 300000 ms, which is five minutes.
     */
    private static final long RATE_LIMIT_MS = 5 * 60 * 1000L;
    /**
     * Static, so it is shared by all instances and keyed by trimmed, lowercased email. It is held
     * only in memory, so it empties on restart, and entries are never removed.
     */
    private static final Map<String, Long> resetRequestTimeByEmail = new ConcurrentHashMap<>();

    /**
     * Request a password reset code; sends email if an account is found. Rate limited by email.
     * @return null on success (email sent), or an error message for invalid email / rate limit / unknown account / SMTP failure
     */
    public String requestPasswordReset(String email) {
        if (email == null || email.isBlank()) return "Invalid email.";
        String emailLower = email.trim().toLowerCase();
        Long last = resetRequestTimeByEmail.get(emailLower);
        // Only successful sends are recorded, so after a failed send the user can retry at once.
        if (last != null && System.currentTimeMillis() - last < RATE_LIMIT_MS) {
            return "Please wait a few minutes before requesting another code.";
        }
        Optional<Account> account = db.getAccountByEmail(email.trim());
        if (account.isEmpty()) {
            return "No account found with that email.";
        }
        // Zero-padded to six digits in the range 000000 to 999999. For example, 4217 becomes
        // "004217".
        String code = String.format("%06d", new SecureRandom().nextInt(1_000_000));
        // Only the hash is stored. The plain code exists only in the email.
        String tokenHash = sha256(code);
        // 1 hour * 3600 = 3600 seconds until expiry.
        Instant expires = Instant.now().plusSeconds(RESET_CODE_EXPIRE_HOURS * 3600L);
        db.createPasswordResetToken(tokenHash, account.get().getUuid(), expires);
        if (EmailService.sendPasswordReset(account.get().getEmail(), code)) {
            resetRequestTimeByEmail.put(emailLower, System.currentTimeMillis());
            return null;
        }
        return "Failed to send email. Check server SMTP config.";
    }

    /** Delete an account. Returns the deleted account's email, or empty if not found or invalid. */
    public Optional<String> deleteAccount(String accountUuid) {
        if (accountUuid == null || accountUuid.isBlank()) return Optional.empty();
        return db.deleteAccountAndReturnEmail(accountUuid);
    }

    public String setPasswordByAdmin(String accountUuid, String newPlainPassword) {
        if (accountUuid == null || accountUuid.isBlank()) return "Invalid account.";
        if (newPlainPassword == null || newPlainPassword.length() < 4) return "Password must be 4+ characters.";
        if (db.getAccountByUuid(accountUuid).isEmpty()) return "Account not found.";
        String hash = BCrypt.hashpw(newPlainPassword, BCrypt.gensalt());
        return db.updatePassword(accountUuid, hash) ? null : "Failed to update password.";
    }

    public boolean setUseDiscordDisplayName(String accountUuid, boolean useDiscord) {
        return accountUuid != null && !accountUuid.isBlank() && db.updateUseDiscordDisplayName(accountUuid, useDiscord);
    }

    /** Set or clear alternative username (display name). Forbidden: spaces and names banned in the config. */
    public String setAlternativeUsername(String accountUuid, String value) {
        if (accountUuid == null || accountUuid.isBlank()) return "Invalid account.";
        if (db.getAccountByUuid(accountUuid).isEmpty()) return "Account not found.";
        // A null or blank value clears the alternative username.
        String trimmed = value != null ? value.trim() : "";
        if (!trimmed.isEmpty()) {
            if (trimmed.contains(" ")) return "Alternative username cannot contain spaces.";
            if (DalviBexConfig.isAlternativeUsernameBanned(trimmed))
                return "That alternative username is not allowed.";
        }
        // Length is checked after trimming. An empty value passes and clears the name.
        if (trimmed.length() > 128) return "Alternative username too long.";
        // These are two separate writes. If the second one fails, the new name is already stored.
        if (!db.updateAlternativeUsername(accountUuid, trimmed.isEmpty() ? null : trimmed)) return "Failed to update.";
        // The display flag is true exactly when an alternative name is stored.
        boolean useAlt = !trimmed.isEmpty();
        if (!db.updateUseDiscordDisplayName(accountUuid, useAlt)) return "Failed to update.";
        return null;
    }

    /**
     * Change password (requires current password).
     * @return null on success, or an error message
     */
    public String changePasswordSelf(String accountUuid, String currentPassword, String newPassword) {
        if (accountUuid == null || accountUuid.isBlank()) return "Invalid account.";
        if (newPassword == null || newPassword.length() < 4) return "New password must be 4+ characters.";
        Optional<Account> account = db.getAccountByUuid(accountUuid);
        if (account.isEmpty()) return "Account not found.";
        if (!checkPassword(account.get(), currentPassword)) return "Current password is incorrect.";
        String hash = BCrypt.hashpw(newPassword, BCrypt.gensalt());
        return db.updatePassword(accountUuid, hash) ? null : "Failed to update password.";
    }

    /**
     * Change email (requires current password).
     * @return null on success, or an error message
     */
    public String updateEmailSelf(String accountUuid, String currentPassword, String newEmail) {
        if (accountUuid == null || accountUuid.isBlank()) return "Invalid account.";
        if (newEmail == null || newEmail.isBlank()) return "Email cannot be empty.";
        newEmail = newEmail.trim();
        Optional<Account> account = db.getAccountByUuid(accountUuid);
        if (account.isEmpty()) return "Account not found.";
        if (!checkPassword(account.get(), currentPassword)) return "Password is incorrect.";
        // The lookup uses the trimmed email. Keeping your own current email does not count as a
        // conflict.
        Optional<Account> existing = db.getAccountByEmail(newEmail);
        if (existing.isPresent() && !existing.get().getUuid().equals(accountUuid))
            return "That email is already in use.";
        return db.updateEmail(accountUuid, newEmail) ? null : "Failed to update email.";
    }

    /**
     * Reset password using a 6-digit code from email. Code must be valid and not expired.
     * @return null on success, or an error message
     */
    public String resetPasswordWithCode(String code, String newPassword) {
        if (code == null || code.isBlank() || newPassword == null || newPassword.length() < 4)
            return "Invalid code or password (4+ chars).";
        // Trimmed so the hash matches the one stored for the formatted code.
        String tokenHash = sha256(code.trim());
        // Consuming the token makes the code single-use. It is spent even if the password update
        // then fails.
        Optional<String> accountUuid = db.consumePasswordResetToken(tokenHash);
        if (accountUuid.isEmpty()) return "Invalid or expired code.";
        String hash = BCrypt.hashpw(newPassword, BCrypt.gensalt());
        if (!db.updatePassword(accountUuid.get(), hash)) return "Failed to update password.";
        return null;
    }

    /**
     * Returns 64 lowercase hex characters for the 32-byte digest. Every Java platform must provide
     * SHA-256, so the catch should not be reached.
     */
    private static String sha256(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] digest = md.digest(input.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
