/*
 * Holds the server settings in static fields that load() fills from dalvibex.properties in the
 * Forge config folder, writing a default file when none exists and always making sure
 * dalvibex_tos.txt exists afterward. Getters and helpers read those fields directly, so they see
 * whatever the last load() or setMinAge() left. The class also reads and writes the raw properties
 * and ToS files for an admin panel; saving the properties calls load() again so changes apply at
 * once. minAge fills the %d placeholder in ToS text, and configDirUsed records the folder load()
 * used so the login logo resolves against it.
 */
package com.dalvibex.config;

import com.dalvibex.DalviBex;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.loading.FMLPaths;

@OnlyIn(Dist.DEDICATED_SERVER)
public class DalviBexConfig {

    private static final String CONFIG_FILE = "dalvibex.properties";
    /**
     * Clamped to 1..120 wherever it is set: load() and setMinAge() apply the same
     * Math.max/Math.min pair.
     */
    private static int minAge = 13;
    /** SMTP for forgot-password emails. The password may also be read from smtpPasswordFile. */
    public static String smtpHost = "";
    /**
     * These defaults stay in effect when no config file exists; the default file written by load()
     * lists the same values.
     */
    public static int smtpPort = 587;
    public static boolean smtpUseTls = true;
    public static String smtpUsername = "";
    public static String smtpPassword = "";
    public static String smtpFromAddress = "";
    public static String smtpFromName = "DalviBex";
    /** When true, SMTP dialog is logged (debug). Set smtpDebug=true in config to diagnose auth (535). */
    public static boolean smtpDebug = false;
    /** MaxMind geolocation: when true, download GeoLite2 databases on server start. */
    public static boolean geoAutoDownload = false;
    /** MaxMind account credentials for the GeoLite2 download. */
    public static String maxmindAccountId = "";
    public static String maxmindLicenseKey = "";
    /** Optional: login screen logo file, relative to the config folder (e.g. dalvibex_login_logo.png); its bytes are sent to clients. */
    public static String loginLogoPath = "";
    /** Timezone for displaying last login (e.g. America/New_York, Europe/London, UTC). DB always stores UTC. */
    public static String displayTimezone = "UTC";
    /** When true, new registrations need admin approval before they can log in. Default false. */
    public static boolean requireApproval = false;
    /** Banned alternative usernames (case-insensitive). Default: herobrine. */
    private static Set<String> bannedAltNames = Set.of("herobrine");

    /**
     * Null until load() runs; getLoginLogoBytes() falls back to FMLPaths.CONFIGDIR while it is
     * null.
     */
    private static Path configDirUsed;

    /**
     * Text block with one %d, filled with minAge by String.format both when the ToS file is
     * created and as the getTosText() fallback.
     */
    private static final String DEFAULT_TOS_TEMPLATE = """
            Terms of Service

            By playing on this server you agree to follow the server rules and respect other players.

            You must be at least %d years old to play. By continuing you confirm that you meet the age requirement.""";

    /**
     * 51200 bytes = 50 × 1024, i.e. 50 KiB; a logo file larger than this is not sent.
     */
    private static final int MAX_LOGO_BYTES = 51200;

    /**
     * Reads each property with its default, trims most values and assigns fields in order. An
     * IOException or NumberFormatException stops at that point and is logged, so fields assigned
     * earlier keep their new values and later ones keep their previous ones. A missing file is
     * created with default text and the fields stay unchanged.
     */
    public static void load() {
        Path configDir = FMLPaths.CONFIGDIR.get();
        // Recorded before any reading, so getLoginLogoBytes() resolves against this folder even if
        // loading fails further on.
        configDirUsed = configDir;
        Path file = configDir.resolve(CONFIG_FILE);
        DalviBex.LOGGER.info("DalviBex config file: {}", file.toAbsolutePath());
        try {
            if (Files.exists(file)) {
                Properties props = new Properties();
                try (InputStreamReader reader = new InputStreamReader(Files.newInputStream(file), StandardCharsets.UTF_8)) {
                    props.load(reader);
                }
                // Parsed, then clamped: minAge=200 becomes 120, minAge=0 or -5 becomes 1;
                // non-numeric text throws and ends the load here.
                minAge = Integer.parseInt(props.getProperty("minAge", "13"));
                minAge = Math.max(1, Math.min(120, minAge));
                smtpHost = props.getProperty("smtpHost", "");
                smtpPort = Integer.parseInt(props.getProperty("smtpPort", "587"));
                // Boolean.parseBoolean is true only for "true" in any case; other text such as
                // "yes" gives false.
                smtpUseTls = Boolean.parseBoolean(props.getProperty("smtpUseTls", "true").trim());
                smtpUsername = props.getProperty("smtpUsername", "").trim();
                smtpPassword = props.getProperty("smtpPassword", "").trim();
                // A named password file replaces the inline smtpPassword; if it cannot be used,
                // the inline value is kept and a warning is logged.
                String smtpPasswordFile = props.getProperty("smtpPasswordFile", "").trim();
                if (!smtpPasswordFile.isEmpty()) {
                    // normalize() folds ".." steps before the startsWith check, so "../x" lands
                    // outside configDir and is refused; an absolute name is taken as is by
                    // resolve() and is refused unless it lies inside configDir.
                    Path pwPath = configDir.resolve(smtpPasswordFile).normalize();
                    if (pwPath.startsWith(configDir) && Files.exists(pwPath) && Files.isRegularFile(pwPath)) {
                        try {
                            smtpPassword = Files.readString(pwPath, StandardCharsets.UTF_8).trim();
                        } catch (IOException e) {
                            DalviBex.LOGGER.warn("Could not read smtpPasswordFile {}: {}", pwPath, e.getMessage());
                        }
                    } else {
                        DalviBex.LOGGER.warn("smtpPasswordFile not found or outside config dir: {}", pwPath);
                    }
                }
                smtpFromAddress = props.getProperty("smtpFromAddress", "").trim();
                smtpFromName = props.getProperty("smtpFromName", "DalviBex");
                smtpDebug = Boolean.parseBoolean(props.getProperty("smtpDebug", "false").trim());
                geoAutoDownload = Boolean.parseBoolean(props.getProperty("geoAutoDownload", "false").trim());
                maxmindAccountId = props.getProperty("maxmindAccountId", "").trim();
                maxmindLicenseKey = props.getProperty("maxmindLicenseKey", "").trim();
                loginLogoPath = props.getProperty("loginLogoPath", "").trim();
                // An empty value becomes UTC; an unknown zone id is not checked here and only
                // surfaces when formatLastLoginForDisplay cannot build the ZoneId.
                displayTimezone = props.getProperty("displayTimezone", "UTC").trim();
                if (displayTimezone.isEmpty()) {
                    displayTimezone = "UTC";
                }
                requireApproval = Boolean.parseBoolean(props.getProperty("requireApproval", "false").trim());
                // Splits on commas, trims, drops blanks and lowercases with Locale.ROOT: "
                // Herobrine , Admin,," gives {herobrine, admin}. An empty value, or one holding
                // only commas, falls back to {herobrine}, so the set is never empty.
                String bannedRaw = props.getProperty("bannedAltNames", "herobrine").trim();
                Set<String> parsed = bannedRaw.isEmpty() ? Set.of()
                        : Stream.of(bannedRaw.split(","))
                                .map(String::trim)
                                .filter(s -> !s.isEmpty())
                                .map(s -> s.toLowerCase(Locale.ROOT))
                                .collect(Collectors.toSet());
                bannedAltNames = parsed.isEmpty() ? Set.of("herobrine") : Collections.unmodifiableSet(parsed);
                // Only whether the geolocation credentials are set is logged, and for SMTP only
                // the password's length, not its text.
                DalviBex.LOGGER.info("DalviBex config loaded: requireApproval={}, geoAutoDownload={}, maxmindAccountId set={}, maxmindLicenseKey set={}, loginLogoPath={}, bannedAltNames count={}",
                        requireApproval, geoAutoDownload,
                        !maxmindAccountId.isEmpty(), !maxmindLicenseKey.isEmpty(), loginLogoPath, bannedAltNames.size());
                if (smtpHost != null && !smtpHost.isBlank()) {
                    DalviBex.LOGGER.info("DalviBex SMTP: host={}, port={}, useTls={}, username={}, passwordLength={}, from={}",
                            smtpHost, smtpPort, smtpUseTls, smtpUsername,
                            smtpPassword != null ? smtpPassword.length() : 0,
                            smtpFromAddress);
                }
            } else {
                // The fields are not reassigned on this path; they keep their in-memory values.
                Files.createDirectories(configDir);
                String defaultConfig = """
                        # DalviBex config
                        minAge=13
                        # SMTP (for forgot password)
                        smtpHost=
                        smtpPort=587
                        smtpUseTls=true
                        smtpUsername=
                        smtpPassword=
                        # Optional: file path relative to config/ containing SMTP password (avoids special chars in .properties)
                        smtpPasswordFile=
                        smtpFromAddress=
                        smtpFromName=DalviBex
                        # Set true to log SMTP dialog (debug 535); disable in production
                        smtpDebug=false
                        # Geolocation: auto-download GeoLite2-City and GeoLite2-ASN from MaxMind on server start (requires free account: https://www.maxmind.com/en/geolite2/signup)
                        geoAutoDownload=false
                        maxmindAccountId=
                        maxmindLicenseKey=
                        # Login screen: optional logo override. Filename relative to client config folder (e.g. dalvibex_login_logo.png). Clients need this file in their config/ to see it.
                        loginLogoPath=
                        # Timezone for displaying last login (e.g. America/New_York, UTC). DB stores UTC.
                        displayTimezone=UTC
                        # When true, new registrations need admin approval before they can log in.
                        requireApproval=false
                        # Banned alternative usernames (comma-separated, case-insensitive). Players cannot use these as display names.
                        bannedAltNames=herobrine
                        """;
                Files.writeString(file, defaultConfig);
            }
        } catch (IOException | NumberFormatException e) {
            DalviBex.LOGGER.warn("Could not load DalviBex config, using defaults: " + e.getMessage());
        }
        // Runs after parsing, so a newly created ToS file gets the loaded minAge, and it runs even
        // when loading failed.
        ensureTosFileExists();
    }

    /** Creates config/dalvibex_tos.txt with default ToS if it does not exist. Uses %d for minAge placeholder. */
    private static void ensureTosFileExists() {
        // The created file has the number written in, e.g. minAge=16 gives "at least 16 years
        // old", so a later change to minAge does not alter it; an existing file is never touched.
        Path configDir = FMLPaths.CONFIGDIR.get();
        Path tosFile = configDir.resolve("dalvibex_tos.txt");
        try {
            if (!Files.exists(tosFile)) {
                Files.createDirectories(configDir);
                Files.writeString(tosFile, String.format(DEFAULT_TOS_TEMPLATE, minAge), StandardCharsets.UTF_8);
                DalviBex.LOGGER.info("DalviBex created default TOS file: {}", tosFile.toAbsolutePath());
            }
        } catch (IOException e) {
            DalviBex.LOGGER.warn("Could not create TOS file: {}", e.getMessage());
        }
    }

    public static int getMinAge() {
        return minAge;
    }

    /** When true, new registrations need admin approval before they can log in. */
    public static boolean isRequireApproval() {
        return requireApproval;
    }

    /** Optional login screen logo path (relative to the config folder). Empty if not set. */
    public static String getLoginLogoPath() {
        return loginLogoPath;
    }

    /** Returns login logo bytes to send to client (read from the config folder). Null if no logo is configured or the file is unusable. */
    public static byte[] getLoginLogoBytes() {
        // Checks run in order: path set, inside the config folder after normalize(), exists,
        // regular file, size 1..MAX_LOGO_BYTES. The first failure logs a warning and returns null;
        // e.g. a 60000-byte file fails the size check and a 0-byte file fails as empty.
        if (loginLogoPath == null || loginLogoPath.isBlank()) {
            return null;
        }
        // Uses the folder load() recorded, or the current Forge config folder if load() has not
        // run.
        Path configDir = configDirUsed != null ? configDirUsed : FMLPaths.CONFIGDIR.get();
        Path logoFile = configDir.resolve(loginLogoPath.trim()).normalize();
        if (!logoFile.startsWith(configDir)) {
            DalviBex.LOGGER.warn("Login logo path escapes config dir: {}", logoFile);
            return null;
        }
        if (!Files.exists(logoFile)) {
            DalviBex.LOGGER.warn("Login logo file not found: {}", logoFile.toAbsolutePath());
            return null;
        }
        if (!Files.isRegularFile(logoFile)) {
            DalviBex.LOGGER.warn("Login logo is not a regular file: {}", logoFile.toAbsolutePath());
            return null;
        }
        try {
            long size = Files.size(logoFile);
            if (size <= 0) {
                DalviBex.LOGGER.warn("Login logo file is empty: {}", logoFile.toAbsolutePath());
                return null;
            }
            if (size > MAX_LOGO_BYTES) {
                DalviBex.LOGGER.warn("Login logo file too large ({} bytes, max {}): {}", size, MAX_LOGO_BYTES, logoFile.toAbsolutePath());
                return null;
            }
            byte[] bytes = Files.readAllBytes(logoFile);
            DalviBex.LOGGER.info("Sending login logo to client ({} bytes from {})", bytes.length, logoFile.getFileName());
            return bytes;
        } catch (IOException e) {
            DalviBex.LOGGER.warn("Could not read login logo: {}", e.getMessage());
            return null;
        }
    }

    /** True if the alternative username is in the server's banned list. Name is trimmed and lowercased for comparison. */
    public static boolean isAlternativeUsernameBanned(String name) {
        if (name == null || name.isBlank()) {
            return false;
        }
        // Lowercased with Locale.ROOT the same way load() builds the set, so "HeroBrine " matches
        // "herobrine".
        return bannedAltNames.contains(name.trim().toLowerCase(Locale.ROOT));
    }

    /** Format DB last_login (UTC ISO-8601) for display in configured timezone. Returns "-" when null or blank, the input when unparseable. */
    public static String formatLastLoginForDisplay(String utcIso) {
        // Instant.parse needs an ISO-8601 instant ending in Z or an offset. The pattern gives
        // short month name, day, year, 12-hour time with AM/PM and the zone's short name, in
        // English. An invalid displayTimezone makes ZoneId.of throw, which also returns the input
        // unchanged.
        if (utcIso == null || utcIso.isBlank()) {
            return "-";
        }
        try {
            Instant instant = Instant.parse(utcIso.trim());
            ZoneId zone = ZoneId.of(displayTimezone);
            ZonedDateTime zdt = ZonedDateTime.ofInstant(instant, zone);
            DateTimeFormatter fmt = DateTimeFormatter.ofPattern("MMM d, yyyy h:mm a z", Locale.ENGLISH);
            return zdt.format(fmt);
        } catch (Exception e) {
            return utcIso;
        }
    }

    public static void setMinAge(int age) {
        // Same clamp as load(): 150 becomes 120, 0 becomes 1. Only memory changes;
        // dalvibex.properties keeps its value and the next load() overwrites this one.
        minAge = Math.max(1, Math.min(120, age));
    }

    /**
     * Reads the current TOS text (for sending to client). File takes precedence; if missing/empty uses default template.
     * Any %d in the text is replaced with minAge.
     */
    public static String getTosText() {
        // The file is trimmed before the empty check, so a file of only whitespace falls back to
        // the template. Using replace() rather than String.format lets other % signs in
        // admin-written text pass through unchanged; read errors are logged and also fall back.
        Path configDir = FMLPaths.CONFIGDIR.get();
        Path tosFile = configDir.resolve("dalvibex_tos.txt");
        try {
            if (Files.exists(tosFile)) {
                String content = Files.readString(tosFile, StandardCharsets.UTF_8).trim();
                if (!content.isEmpty()) {
                    return content.replace("%d", String.valueOf(minAge));
                }
            }
        } catch (IOException e) {
            DalviBex.LOGGER.warn("Could not read TOS file, using default: {}", e.getMessage());
        }
        return String.format(DEFAULT_TOS_TEMPLATE, minAge);
    }

    /** Returns raw contents of dalvibex_tos.txt for the admin panel (may contain %d for minAge). Empty if file missing. */
    public static String getTosFileContent() {
        // Unlike getTosText(), returns the text untrimmed with %d left in place, so the admin
        // panel edits exactly what is on disk.
        Path configDir = FMLPaths.CONFIGDIR.get();
        Path tosFile = configDir.resolve("dalvibex_tos.txt");
        try {
            if (!Files.exists(tosFile)) {
                return "";
            }
            return Files.readString(tosFile, StandardCharsets.UTF_8);
        } catch (IOException e) {
            DalviBex.LOGGER.warn("Could not read TOS file: {}", e.getMessage());
            return "";
        }
    }

    /** Saves TOS file content (e.g. from admin panel). Content may use %d as the minAge placeholder. */
    public static boolean saveTosFileContent(String content) {
        // Null is refused; an empty string is written as is, after which getTosText() falls back
        // to the default template.
        if (content == null) {
            return false;
        }
        Path configDir = FMLPaths.CONFIGDIR.get();
        Path tosFile = configDir.resolve("dalvibex_tos.txt");
        try {
            Files.createDirectories(configDir);
            Files.writeString(tosFile, content, StandardCharsets.UTF_8);
            DalviBex.LOGGER.info("DalviBex TOS file saved by admin");
            return true;
        } catch (IOException e) {
            DalviBex.LOGGER.warn("Could not save TOS file: {}", e.getMessage());
            return false;
        }
    }

    /** Returns raw contents of dalvibex.properties for the admin panel. Empty if file missing. */
    public static String getConfigFileContent() {
        // Reads the file on each call rather than the in-memory fields, so edits made on disk
        // since the last load() show up.
        Path file = FMLPaths.CONFIGDIR.get().resolve(CONFIG_FILE);
        try {
            if (!Files.exists(file)) {
                return "";
            }
            return Files.readString(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            DalviBex.LOGGER.warn("Could not read config file: {}", e.getMessage());
            return "";
        }
    }

    /** Saves dalvibex.properties content (e.g. from admin panel) and reloads config in memory. */
    public static boolean saveConfigFileContent(String content) {
        // Writes the text, then calls load(); load() logs and absorbs its own parse errors, so
        // true means only that the write succeeded.
        if (content == null) {
            return false;
        }
        Path file = FMLPaths.CONFIGDIR.get().resolve(CONFIG_FILE);
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, content, StandardCharsets.UTF_8);
            DalviBex.LOGGER.info("DalviBex config file saved by admin");
            load();
            return true;
        } catch (IOException e) {
            DalviBex.LOGGER.warn("Could not save config file: {}", e.getMessage());
            return false;
        }
    }
}
