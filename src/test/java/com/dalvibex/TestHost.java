package com.dalvibex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import standin.Host;

/** Boots the stand-in host with the mod in a fresh config folder, once per test JVM. */
final class TestHost {
    static final List<String> OUTPUT = new ArrayList<>();
    static Path config;

    private TestHost() {}

    /** Each extra line goes into dalvibex.properties before the server starts. */
    static Path boot(String... properties) throws Exception {
        if (config == null) {
            prepare();
        }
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
        return Path.of(System.getProperty("dalvibex.geoip")).resolve(edition + "-Test.mmdb");
    }

    static void writeProperties(String... lines) throws IOException {
        Files.createDirectories(config);
        Files.writeString(config.resolve("dalvibex.properties"), String.join("\n", lines) + "\n");
    }

    /** Joins as a new player and registers through the terms and registration screens. */
    static void register(String name, String ip, String email, String password, String altName) throws Exception {
        Host.join(name, ip);
        Host.click(100, 45);
        Host.click("Continue to Registration");
        fill("Email", email);
        fill("Password", password);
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

    static boolean printed(String text) {
        return OUTPUT.stream().anyMatch(line -> line.contains(text));
    }
}
