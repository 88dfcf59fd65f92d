/*
 * SQLite storage for accounts, their login history and password reset tokens, all through one JDBC
 * connection held in a field. init must run first: it opens the connection and calls createTables,
 * which creates missing tables and then applies the column migrations, so the other methods assume
 * an open connection and a current schema. Except for init, the public methods catch SQLException,
 * log it and report failure as Optional.empty, false or a possibly short list instead of throwing.
 * close releases the connection and clears the field.
 */
package com.dalvibex.db;

import com.dalvibex.DalviBex;

import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Forge marker limiting this class to the dedicated server side.
 */
@OnlyIn(Dist.DEDICATED_SERVER)
public class Database {

    /**
     * Fixed at construction as dalvibex.db inside the given config directory; init opens it.
     */
    private final Path dbPath;
    /**
     * Null until init succeeds and null again after close; every query method uses it directly.
     */
    private Connection connection;

    public Database(Path configDir) {
        this.dbPath = configDir.resolve("dalvibex.db");
    }

    public void init() {
        try {
            // Set only when unset, so a value already given to the JVM takes precedence.
            if (System.getProperty("sqlite.purejava") == null) {
                System.setProperty("sqlite.purejava", "true");
            }
            try {
                // Loads the driver class so DriverManager can resolve the jdbc:sqlite URL; a
                // missing class surfaces as a RuntimeException with its own message instead of
                // through the SQLException handler below.
                Class.forName("org.sqlite.JDBC");
            } catch (ClassNotFoundException e) {
                throw new RuntimeException("SQLite JDBC driver not found", e);
            }
            // Creates the config directory when absent so SQLite can create the database file
            // inside it.
            File parent = dbPath.getParent().toFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // The absolute path keeps the URL independent of the working directory; SQLite creates
            // the file if it does not exist yet.
            String url = "jdbc:sqlite:" + dbPath.toAbsolutePath();
            connection = DriverManager.getConnection(url);
            createTables();
        } catch (SQLException e) {
            DalviBex.LOGGER.error("Failed to initialize database", e);
            throw new RuntimeException("Database init failed", e);
        }
    }

    /**
     * Order matters: accounts and logins must exist before the migrations run their ALTER TABLE
     * statements, because on a new database these CREATE statements lack approval_status and
     * timezone and only the migrations add them.
     */
    private void createTables() throws SQLException {
        try (Statement st = connection.createStatement()) {
            st.execute("CREATE TABLE IF NOT EXISTS accounts ("
                    + "  uuid TEXT PRIMARY KEY,"
                    + "  username TEXT NOT NULL,"
                    + "  full_name TEXT NOT NULL,"
                    + "  email TEXT NOT NULL,"
                    + "  discord TEXT,"
                    + "  use_discord_display_name INTEGER NOT NULL DEFAULT 0,"
                    + "  password_hash TEXT NOT NULL,"
                    + "  birth_year INTEGER,"
                    + "  tos_accepted_at TEXT,"
                    + "  created_at TEXT NOT NULL,"
                    + "  updated_at TEXT NOT NULL"
                    + ")");
            st.execute("CREATE TABLE IF NOT EXISTS logins ("
                    + "  id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "  account_uuid TEXT NOT NULL,"
                    + "  ip TEXT,"
                    + "  country TEXT,"
                    + "  region TEXT,"
                    + "  city TEXT,"
                    + "  asn TEXT,"
                    + "  asn_organization TEXT,"
                    + "  logged_at TEXT NOT NULL,"
                    + "  FOREIGN KEY (account_uuid) REFERENCES accounts(uuid)"
                    + ")");
            // For a logins table created just above, city, asn and asn_organization already exist,
            // so each ALTER fails with a duplicate-column error that this migration swallows.
            migrateLoginsAddGeoColumns();
            // On a new database this is where accounts first gets approval_status, because the
            // CREATE statement above does not declare it.
            migrateApprovalStatus();
            migrateLoginsTimezone();
            st.execute("CREATE TABLE IF NOT EXISTS password_reset_tokens ("
                    + "  token_hash TEXT PRIMARY KEY,"
                    + "  account_uuid TEXT NOT NULL,"
                    + "  expires_at TEXT NOT NULL,"
                    + "  FOREIGN KEY (account_uuid) REFERENCES accounts(uuid)"
                    + ")");
            // Supports the per-account lookups on logins: the subqueries in
            // getAccountsWithLastLogin and the delete in deleteAccountAndReturnEmail.
            st.execute("CREATE INDEX IF NOT EXISTS idx_logins_account ON logins(account_uuid)");
        }
    }

    /** Add city, asn, asn_organization to existing logins table if missing (existing DBs). */
    private void migrateLoginsAddGeoColumns() throws SQLException {
        // Each column gets its own statement and catch, so one column that is already present does
        // not stop the others from being added. An existing column is recognised only by the
        // driver's message text containing "duplicate column"; any other error is rethrown and
        // makes init fail.
        String[] cols = { "city", "asn", "asn_organization" };
        for (String col : cols) {
            try (Statement st = connection.createStatement()) {
                st.execute("ALTER TABLE logins ADD COLUMN " + col + " TEXT");
            } catch (SQLException e) {
                if (e.getMessage() == null || !e.getMessage().contains("duplicate column")) {
                    throw e;
                }
                // Column already exists; ignore
            }
        }
    }

    /**
     * Migration: add approval_status to existing accounts table.
     * All pre-existing accounts are set to APPROVED (1) so they can still log in after the update.
     * Safe to call multiple times (idempotent).
     */
    private void migrateApprovalStatus() throws SQLException {
        // The backfill below runs only when this ALTER succeeds. A second init hits the
        // duplicate-column branch and returns early, so rows are back-filled once, when the column
        // is first created.
        try (Statement st = connection.createStatement()) {
            st.execute("ALTER TABLE accounts ADD COLUMN approval_status INTEGER");
            DalviBex.LOGGER.info("DalviBex DB: added accounts.approval_status column");
        } catch (SQLException e) {
            // Unlike migrateLoginsAddGeoColumns, a null message here is rethrown rather than
            // treated as a duplicate.
            if (e.getMessage() != null && e.getMessage().contains("duplicate column")) {
                // Already migrated
                return;
            }
            throw e;
        }
        // Back-fill: existing accounts with no status = APPROVED so they are not locked out
        try (Statement st = connection.createStatement()) {
            // Example: an older database with 3 accounts gains the column with NULL in all 3 rows,
            // this UPDATE sets them to 1 and logs a count of 3. On a new database the table is
            // empty, updated is 0 and nothing is logged.
            int updated = st.executeUpdate(
                    "UPDATE accounts SET approval_status = " + Account.STATUS_APPROVED + " WHERE approval_status IS NULL");
            if (updated > 0) {
                DalviBex.LOGGER.info("DalviBex DB: set approval_status=1 for {} existing account(s)", updated);
            }
        } catch (SQLException e) {
            // A backfill failure is only logged and init continues; rows left NULL still read as
            // approved through the default in rowToAccount.
            DalviBex.LOGGER.warn("DalviBex DB: could not backfill approval_status: {}", e.getMessage());
        }
    }

    /**
     * Runs on every init and is needed on new and older databases alike, since the logins CREATE
     * statement has no timezone column; a duplicate-column error means it was already added.
     */
    private void migrateLoginsTimezone() throws SQLException {
        try (Statement st = connection.createStatement()) {
            st.execute("ALTER TABLE logins ADD COLUMN timezone TEXT");
            DalviBex.LOGGER.info("DalviBex DB: added logins.timezone column");
        } catch (SQLException e) {
            if (e.getMessage() != null && e.getMessage().contains("duplicate column")) return;
            throw e;
        }
    }

    /**
     * Returns empty both when no row matches and when the query fails, so the result alone does
     * not tell a missing account from a database error.
     */
    public Optional<Account> getAccountByUuid(String uuid) {
        try {
            try (PreparedStatement ps = connection.prepareStatement(
                    "SELECT uuid, username, full_name, email, discord, use_discord_display_name, password_hash, birth_year, tos_accepted_at, created_at, updated_at, approval_status FROM accounts WHERE uuid = ?")) {
                ps.setString(1, uuid);
                // The ResultSet is closed together with its statement when the try-with-resources
                // block ends, as JDBC requires.
                ResultSet rs = ps.executeQuery();
                if (rs.next()) return Optional.of(rowToAccount(rs));
            }
        } catch (SQLException e) {
            DalviBex.LOGGER.error("getAccountByUuid failed", e);
        }
        return Optional.empty();
    }

    /**
     * Matches the stored email exactly and with case-sensitive text comparison; the schema does
     * not make email unique, and if several rows match, the first row SQLite returns is used.
     */
    public Optional<Account> getAccountByEmail(String email) {
        try {
            try (PreparedStatement ps = connection.prepareStatement(
                    "SELECT uuid, username, full_name, email, discord, use_discord_display_name, password_hash, birth_year, tos_accepted_at, created_at, updated_at, approval_status FROM accounts WHERE email = ?")) {
                ps.setString(1, email);
                ResultSet rs = ps.executeQuery();
                if (rs.next()) return Optional.of(rowToAccount(rs));
            }
        } catch (SQLException e) {
            DalviBex.LOGGER.error("getAccountByEmail failed", e);
        }
        return Optional.empty();
    }

    public Optional<Account> getAccountByUsername(String username) {
        // Null or blank names return empty without querying. The argument is trimmed and stored
        // names are not, so " bob " finds a row stored as "bob".
        if (username == null || username.isBlank()) return Optional.empty();
        try {
            try (PreparedStatement ps = connection.prepareStatement(
                    "SELECT uuid, username, full_name, email, discord, use_discord_display_name, password_hash, birth_year, tos_accepted_at, created_at, updated_at, approval_status FROM accounts WHERE username = ?")) {
                ps.setString(1, username.trim());
                ResultSet rs = ps.executeQuery();
                if (rs.next()) return Optional.of(rowToAccount(rs));
            }
        } catch (SQLException e) {
            DalviBex.LOGGER.error("getAccountByUsername failed", e);
        }
        return Optional.empty();
    }

    /**
     * Shared by the three single-account lookups and getAccountsWithLastLogin, so each of their
     * SELECTs must supply these column names; only approval_status may be absent or unreadable.
     */
    private static Account rowToAccount(ResultSet rs) throws SQLException {
        // approval_status may be missing or null; default to approved
        int approvalStatus = Account.STATUS_APPROVED;
        try {
            // getObject is used because getInt would turn NULL into 0, which is STATUS_PENDING; a
            // null value keeps the approved default set above.
            Object v = rs.getObject("approval_status");
            if (v != null) approvalStatus = ((Number) v).intValue();
        } catch (SQLException ignored) { /* column missing — treat as approved */ }

        return new Account(
                rs.getString("uuid"),
                rs.getString("username"),
                rs.getString("full_name"),
                rs.getString("email"),
                rs.getString("discord"),
                rs.getInt("use_discord_display_name") != 0,
                rs.getString("password_hash"),
                rs.getObject("birth_year") != null ? rs.getInt("birth_year") : null,
                rs.getString("tos_accepted_at") != null ? Instant.parse(rs.getString("tos_accepted_at")) : null,
                Instant.parse(rs.getString("created_at")),
                Instant.parse(rs.getString("updated_at")),
                approvalStatus);
    }

    /**
     * Creates an account with the given approval status.
     */
    public boolean createAccount(String uuid, String username, String fullName, String email,
            String discord, boolean useDiscordDisplayName, String passwordHash, Integer birthYear, Instant tosAcceptedAt,
            int approvalStatus) {
        // One timestamp serves both created_at and updated_at, so the two are equal on a new row.
        Instant now = Instant.now();
        try {
            try (PreparedStatement ps = connection.prepareStatement(
                    "INSERT INTO accounts (uuid, username, full_name, email, discord, use_discord_display_name, password_hash, birth_year, tos_accepted_at, created_at, updated_at, approval_status) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)")) {
                ps.setString(1, uuid);
                ps.setString(2, username);
                ps.setString(3, fullName);
                ps.setString(4, email);
                // Blank alternative names become NULL and others are trimmed, the same rule
                // updateAlternativeUsername applies.
                ps.setString(5, discord != null && !discord.isBlank() ? discord.trim() : null);
                ps.setInt(6, useDiscordDisplayName ? 1 : 0);
                ps.setString(7, passwordHash);
                // setObject lets a null birth year go in as SQL NULL, which setInt could not
                // express.
                ps.setObject(8, birthYear);
                ps.setString(9, tosAcceptedAt != null ? tosAcceptedAt.toString() : null);
                ps.setString(10, now.toString());
                ps.setString(11, now.toString());
                ps.setInt(12, approvalStatus);
                // A second insert with the same uuid breaks the primary key and ends in the catch,
                // returning false; username and email have no unique constraint here, so
                // duplicates of those are accepted.
                ps.executeUpdate();
                return true;
            }
        } catch (SQLException e) {
            DalviBex.LOGGER.error("createAccount failed", e);
            return false;
        }
    }

    /**
     * Returns nothing, so a failed insert is visible only in the log.
     */
    public void recordLogin(String accountUuid, String ip, String country, String region,
            String city, String asn, String asnOrganization, String timezone) {
        try (PreparedStatement ps = connection.prepareStatement(
                "INSERT INTO logins (account_uuid, ip, country, region, city, asn, asn_organization, logged_at, timezone) VALUES (?,?,?,?,?,?,?,?,?)")) {
            ps.setString(1, accountUuid);
            ps.setString(2, ip);
            ps.setString(3, country);
            ps.setString(4, region);
            ps.setString(5, city);
            ps.setString(6, asn);
            ps.setString(7, asnOrganization);
            // logged_at is always set from the current time as Instant.toString text;
            // getAccountsWithLastLogin orders by this column to pick each account's latest login.
            ps.setString(8, Instant.now().toString());
            // Example: " Europe/Paris " is stored as "Europe/Paris", while null or "  " is stored
            // as NULL.
            ps.setString(9, timezone != null && !timezone.isBlank() ? timezone.trim() : null);
            ps.executeUpdate();
        } catch (SQLException e) {
            DalviBex.LOGGER.error("recordLogin failed", e);
        }
    }

    /**
     * expiresAt is dereferenced, so it must not be null. token_hash is the primary key, so
     * inserting the same hash twice fails and is only logged.
     */
    public void createPasswordResetToken(String tokenHash, String accountUuid, Instant expiresAt) {
        try (PreparedStatement ps = connection.prepareStatement(
                "INSERT INTO password_reset_tokens (token_hash, account_uuid, expires_at) VALUES (?,?,?)")) {
            ps.setString(1, tokenHash);
            ps.setString(2, accountUuid);
            ps.setString(3, expiresAt.toString());
            ps.executeUpdate();
        } catch (SQLException e) {
            DalviBex.LOGGER.error("createPasswordResetToken failed", e);
        }
    }

    /** Returns account UUID if token is valid (not expired) and deletes the token. */
    public Optional<String> consumePasswordResetToken(String tokenHash) {
        try {
            try (PreparedStatement ps = connection.prepareStatement(
                    "SELECT account_uuid FROM password_reset_tokens WHERE token_hash = ? AND expires_at > ?")) {
                ps.setString(1, tokenHash);
                ps.setString(2, Instant.now().toString());
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    String uuid = rs.getString("account_uuid");
                    try (PreparedStatement del = connection.prepareStatement("DELETE FROM password_reset_tokens WHERE token_hash = ?")) {
                        del.setString(1, tokenHash);
                        del.executeUpdate();
                    }
                    return Optional.of(uuid);
                }
            }
        } catch (SQLException e) {
            DalviBex.LOGGER.error("consumePasswordResetToken failed", e);
        }
        return Optional.empty();
    }

    /**
     * executeUpdate returns the number of changed rows, so false means either no account has this
     * uuid or the update failed; the hash is stored exactly as given.
     */
    public boolean updatePassword(String accountUuid, String passwordHash) {
        try (PreparedStatement ps = connection.prepareStatement(
                "UPDATE accounts SET password_hash = ?, updated_at = ? WHERE uuid = ?")) {
            ps.setString(1, passwordHash);
            ps.setString(2, Instant.now().toString());
            ps.setString(3, accountUuid);
            return ps.executeUpdate() > 0;
        } catch (SQLException e) {
            DalviBex.LOGGER.error("updatePassword failed", e);
            return false;
        }
    }

    public boolean updateEmail(String accountUuid, String newEmail) {
        if (newEmail == null || newEmail.isBlank()) return false;
        try (PreparedStatement ps = connection.prepareStatement(
                "UPDATE accounts SET email = ?, updated_at = ? WHERE uuid = ?")) {
            ps.setString(1, newEmail.trim());
            ps.setString(2, Instant.now().toString());
            ps.setString(3, accountUuid);
            return ps.executeUpdate() > 0;
        } catch (SQLException e) {
            DalviBex.LOGGER.error("updateEmail failed", e);
            return false;
        }
    }

    /**
     * Stored as 1 or 0 to match how rowToAccount reads the column back.
     */
    public boolean updateUseDiscordDisplayName(String accountUuid, boolean useDiscordDisplayName) {
        try (PreparedStatement ps = connection.prepareStatement(
                "UPDATE accounts SET use_discord_display_name = ?, updated_at = ? WHERE uuid = ?")) {
            ps.setInt(1, useDiscordDisplayName ? 1 : 0);
            ps.setString(2, Instant.now().toString());
            ps.setString(3, accountUuid);
            return ps.executeUpdate() > 0;
        } catch (SQLException e) {
            DalviBex.LOGGER.error("updateUseDiscordDisplayName failed", e);
            return false;
        }
    }

    /**
     * Deletes the account and its related data (password reset tokens, logins).
     * @return the account's email if the account existed and was deleted, empty otherwise
     */
    public Optional<String> deleteAccountAndReturnEmail(String accountUuid) {
        // The email is read first because the account row is deleted last. Tokens and logins are
        // deleted before the account because both tables reference accounts(uuid). With JDBC's
        // default auto-commit each DELETE commits on its own, so if a later one fails the earlier
        // deletions remain and the method returns empty.
        if (accountUuid == null || accountUuid.isBlank()) return Optional.empty();
        Optional<String> email = Optional.empty();
        try (PreparedStatement ps = connection.prepareStatement("SELECT email FROM accounts WHERE uuid = ?")) {
            ps.setString(1, accountUuid);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) email = Optional.ofNullable(rs.getString("email"));
        } catch (SQLException e) {
            DalviBex.LOGGER.error("deleteAccount get email failed", e);
            return Optional.empty();
        }
        // email is NOT NULL in the schema, so empty here means no account has this uuid, and
        // nothing is deleted.
        if (email.isEmpty()) return Optional.empty();
        try {
            try (PreparedStatement ps = connection.prepareStatement("DELETE FROM password_reset_tokens WHERE account_uuid = ?")) {
                ps.setString(1, accountUuid);
                ps.executeUpdate();
            }
            try (PreparedStatement ps = connection.prepareStatement("DELETE FROM logins WHERE account_uuid = ?")) {
                ps.setString(1, accountUuid);
                ps.executeUpdate();
            }
            try (PreparedStatement ps = connection.prepareStatement("DELETE FROM accounts WHERE uuid = ?")) {
                ps.setString(1, accountUuid);
                ps.executeUpdate();
            }
            return email;
        } catch (SQLException e) {
            DalviBex.LOGGER.error("deleteAccount failed", e);
            return Optional.empty();
        }
    }

    /** Sets or clears the alternative username (discord column). */
    public boolean updateAlternativeUsername(String accountUuid, String value) {
        try (PreparedStatement ps = connection.prepareStatement(
                "UPDATE accounts SET discord = ?, updated_at = ? WHERE uuid = ?")) {
            // Example: "  alt " is stored as "alt", while null or whitespace clears the column to
            // NULL.
            ps.setString(1, value != null && !value.isBlank() ? value.trim() : null);
            ps.setString(2, Instant.now().toString());
            ps.setString(3, accountUuid);
            return ps.executeUpdate() > 0;
        } catch (SQLException e) {
            DalviBex.LOGGER.error("updateAlternativeUsername failed", e);
            return false;
        }
    }

    /** Returns all accounts with their latest login info. */
    public List<AccountWithLastLogin> getAccountsWithLastLogin() {
        // Eight correlated subqueries each pick the newest logins row for the account by
        // logged_at. Example: with logins at times T1 and later T2, every last_* value comes from
        // the T2 row; with no logins all eight are NULL. If reading fails partway, the list holds
        // the rows collected so far.
        List<AccountWithLastLogin> out = new ArrayList<>();
        try (PreparedStatement ps = connection.prepareStatement(
                "SELECT uuid, username, full_name, email, discord, use_discord_display_name, password_hash, birth_year, tos_accepted_at, created_at, updated_at, approval_status, "
                        + "(SELECT ip FROM logins WHERE account_uuid = accounts.uuid ORDER BY logged_at DESC LIMIT 1) AS last_ip, "
                        + "(SELECT country FROM logins WHERE account_uuid = accounts.uuid ORDER BY logged_at DESC LIMIT 1) AS last_country, "
                        + "(SELECT region FROM logins WHERE account_uuid = accounts.uuid ORDER BY logged_at DESC LIMIT 1) AS last_region, "
                        + "(SELECT city FROM logins WHERE account_uuid = accounts.uuid ORDER BY logged_at DESC LIMIT 1) AS last_city, "
                        + "(SELECT asn FROM logins WHERE account_uuid = accounts.uuid ORDER BY logged_at DESC LIMIT 1) AS last_asn, "
                        + "(SELECT asn_organization FROM logins WHERE account_uuid = accounts.uuid ORDER BY logged_at DESC LIMIT 1) AS last_asn_organization, "
                        + "(SELECT logged_at FROM logins WHERE account_uuid = accounts.uuid ORDER BY logged_at DESC LIMIT 1) AS last_login, "
                        + "(SELECT timezone FROM logins WHERE account_uuid = accounts.uuid ORDER BY logged_at DESC LIMIT 1) AS last_timezone "
                        + "FROM accounts")) {
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                Account acc = rowToAccount(rs);
                String lastIp = rs.getString("last_ip");
                String lastCountry = rs.getString("last_country");
                String lastRegion = rs.getString("last_region");
                String lastCity = rs.getString("last_city");
                String lastAsn = rs.getString("last_asn");
                String lastAsnOrg = rs.getString("last_asn_organization");
                String lastLogin = rs.getString("last_login");
                String lastTimezone = null;
                // A failure reading this one column only leaves lastTimezone null; the other
                // values for the row are kept.
                try { lastTimezone = rs.getString("last_timezone"); } catch (SQLException e) { /* column may not exist in old DBs */ }
                out.add(new AccountWithLastLogin(acc, lastIp, lastCountry, lastRegion, lastCity, lastAsn, lastAsnOrg, lastLogin, lastTimezone));
            }
        } catch (SQLException e) {
            DalviBex.LOGGER.error("getAccountsWithLastLogin failed", e);
        }
        return out;
    }

    /**
     * Updates the approval status of an account.
     * @param status one of {@link Account#STATUS_PENDING}, {@link Account#STATUS_APPROVED}, {@link Account#STATUS_DENIED}
     */
    public boolean updateApprovalStatus(String accountUuid, int status) {
        // The status is stored without checking it against the three constants, so any integer can
        // be written.
        try (PreparedStatement ps = connection.prepareStatement(
                "UPDATE accounts SET approval_status = ?, updated_at = ? WHERE uuid = ?")) {
            ps.setInt(1, status);
            ps.setString(2, Instant.now().toString());
            ps.setString(3, accountUuid);
            return ps.executeUpdate() > 0;
        } catch (SQLException e) {
            DalviBex.LOGGER.error("updateApprovalStatus failed", e);
            return false;
        }
    }

    /**
     * A second call does nothing because the field is cleared; init must run again before the
     * query methods are used.
     */
    public void close() {
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
                DalviBex.LOGGER.error("Failed to close database", e);
            }
            connection = null;
        }
    }
}
