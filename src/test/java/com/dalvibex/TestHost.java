package com.dalvibex;

import com.dalvibex.auth.AuthService;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import standin.Host;

/** Boots the stand-in host with the mod in a fresh config folder, once per test JVM. */
final class TestHost {
    /**
     * Holds every line the host prints, from every boot in this JVM. Nothing clears it, so
     * printed() also sees earlier tests' output.
     */
    static final List<String> OUTPUT = new ArrayList<>();
    static Path config;

    private TestHost() {}

    /** Each extra line goes into dalvibex.properties before the server starts. */
    static Path boot(String... properties) throws Exception {
        // Without an earlier prepare(), a new folder is made here; after one, the prepared folder
        // and its files are kept.
        if (config == null) {
            prepare();
        }
        // With no lines given, any dalvibex.properties already written is left as it is.
        if (properties.length > 0) {
            writeProperties(properties);
        }
        Host.setOutput(OUTPUT::add);
        Host.boot(config, "com.dalvibex.DalviBex");
        return config;
    }

    /** A fresh config folder, for files that must be there before the server starts. */
    static Path prepare() throws IOException {
        config = Files.createDirectories(Files.createTempDirectory("dalvibex-test").resolve("config"));
        return config;
    }

    /** MaxMind's test databases, from ../shared/geoip. */
    static Path geoip(String edition) {
        // Needs the dalvibex.geoip system property; when it is unset, Path.of gets null and throws
        // NullPointerException.
        return Path.of(System.getProperty("dalvibex.geoip")).resolve(edition + "-Test.mmdb");
    }

    static void writeProperties(String... lines) throws IOException {
        Files.createDirectories(config);
        // Replaces the whole file, one property a line.
        Files.writeString(config.resolve("dalvibex.properties"), String.join("\n", lines) + "\n");
    }

    /** Joins as a new player and registers through the terms and registration screens. */
    static void register(String name, String ip, String email, String password, String altName) throws Exception {
        Host.join(name, ip);
        Host.click(100, 45);
        Host.click("Continue to Registration");
        fill("Email", email);
        fill("Password", password);
        // With altName null, the alternative-name field and checkbox are never touched.
        if (altName != null) {
            fill("Alternative username (optional)", altName);
            Host.click("Use alternative username as my in-game name");
        }
        Host.click("Register");
    }

    /** Joins as a player with an account and logs in on the login screen. */
    static void login(String name, String ip, String password) throws Exception {
        Host.join(name, ip);
        fill("Password", password);
        Host.click("Login");
    }

    static void fill(String label, String text) {
        Host.click(label);
        Host.type(text);
    }

    /** The current screen as the launcher's screen command prints it. */
    static String screen() {
        return String.join("\n", Host.describeScreen());
    }

    /** GreenMail on a free loopback port with one account; smtp() gives the lines that point the mod at it. */
    static GreenMail startMail() {
        // Port 0 with dynamicPort lets GreenMail pick a free port; smtp() reads the bound one
        // after start.
        GreenMail mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
        mail.start();
        mail.setUser("mailer@localhost", "mailer", "mailpw");
        return mail;
    }

    static String[] smtp(GreenMail mail, String... more) {
        List<String> lines = new ArrayList<>(List.of("smtpHost=127.0.0.1", "smtpPort=" + mail.getSmtp().getPort(), "smtpUseTls=false",
                "smtpUsername=mailer", "smtpPassword=mailpw", "smtpFromAddress=noreply@dalvibex.test"));
        lines.addAll(List.of(more));
        return lines.toArray(String[]::new);
    }

    /** Runs a query with parameters on the mod's database and returns the first row's columns, empty when none. */
    static List<String> row(String sql, String... params) throws Exception {
        // Opens a new connection on each call, in the current config folder, so prepare() or
        // boot() must have run.
        try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + config.resolve("dalvibex.db"));
             PreparedStatement ps = db.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setString(i + 1, params[i]);
            }
            ResultSet rs = ps.executeQuery();
            List<String> row = new ArrayList<>();
            // Only the first row is read; further rows are ignored.
            if (rs.next()) {
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    row.add(rs.getString(i));
                }
            }
            return row;
        }
    }

    /** The first column of the first row, or null. */
    static String query(String sql, String... params) throws Exception {
        List<String> row = row(sql, params);
        // Null both when no row matches and when that column holds SQL NULL.
        return row.isEmpty() ? null : row.get(0);
    }

    /** Whether the player's stored hash matches this password. */
    static boolean passwordIs(String name, String password) {
        AuthService auth = ServerData.getAuthService();
        // Throws NoSuchElementException when the name has no account.
        return auth.checkPassword(auth.getAccount(uuid(name)).orElseThrow(), password);
    }

    static String uuid(String name) {
        return Host.offlineUuid(name).toString();
    }

    static boolean printed(String text) {
        // Matches part of a line, not whole lines.
        return OUTPUT.stream().anyMatch(line -> line.contains(text));
    }
}
