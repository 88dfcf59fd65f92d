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
        config = Files.createTempDirectory("dalvibex-test").resolve("config");
        if (properties.length > 0) {
            writeProperties(properties);
        }
        Host.setOutput(OUTPUT::add);
        Host.boot(config, "com.dalvibex.DalviBex");
        return config;
    }

    static void writeProperties(String... lines) throws IOException {
        Files.createDirectories(config);
        Files.writeString(config.resolve("dalvibex.properties"), String.join("\n", lines) + "\n");
    }

    static boolean printed(String text) {
        return OUTPUT.stream().anyMatch(line -> line.contains(text));
    }
}
