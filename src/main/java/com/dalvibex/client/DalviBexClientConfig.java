package com.dalvibex.client;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Client-side config (config/dalvibex_client.properties).
 * Used only when the player has the mod; e.g. login screen logo can be a custom image from the config folder.
 */
@OnlyIn(Dist.CLIENT)
public final class DalviBexClientConfig {

    private static final String CONFIG_FILE = "dalvibex_client.properties";
    private static final String KEY_LOGIN_LOGO_PATH = "loginLogoPath";

    private static String loginLogoPath = "";

    static {
        // Runs when the class is first used, so getLoginLogoPath never sees an unloaded value.
        // Call load() again to pick up edits to the file.
        load();
    }

    public static void load() {
        Path configDir = FMLPaths.CONFIGDIR.get();
        Path file = configDir.resolve(CONFIG_FILE);
        try {
            if (Files.exists(file)) {
                Properties p = new Properties();
                try (InputStream in = Files.newInputStream(file)) {
                    p.load(in);
                }
                // A missing or blank key gives "", which means the built-in logo is used.
                loginLogoPath = p.getProperty(KEY_LOGIN_LOGO_PATH, "").trim();
            } else {
                // On first run a template with an empty value is written, and the path stays "".
                Files.createDirectories(configDir);
                String defaultContent = "# DalviBex client config (used when playing with the mod)\n" +
                        "# Override the login screen logo with an image from the config folder.\n" +
                        "# Path is relative to the config folder (e.g. dalvibex_login_logo.png).\n" +
                        "# Leave empty or omit to use the built-in logo (if any).\n" +
                        KEY_LOGIN_LOGO_PATH + "=\n";
                Files.writeString(file, defaultContent);
            }
        } catch (IOException e) {
            // An unreadable or unwritable file falls back to the built-in logo rather than failing
            // class initialisation.
            loginLogoPath = "";
        }
    }

    /**
     * Returns the path to a custom login logo image (relative to config folder), or empty if none.
     * If non-empty, the login screen should load this image instead of the built-in logo.
     */
    public static String getLoginLogoPath() {
        return loginLogoPath;
    }
}
