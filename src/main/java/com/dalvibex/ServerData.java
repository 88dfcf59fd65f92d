/*
 * Holds the server's database and auth service in static fields. init opens the database under the
 * config directory and builds the auth service over it. close shuts the database and clears both
 * fields.
 */
package com.dalvibex;

import com.dalvibex.auth.AuthService;
import com.dalvibex.db.Database;

import java.nio.file.Path;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Holds server-only state (database, auth service). Only loaded when the dedicated server registers it.
 */
@OnlyIn(Dist.DEDICATED_SERVER)
public class ServerData {

    private static Database database;
    private static AuthService authService;

    public static void init() {
        Path configDir = FMLPaths.CONFIGDIR.get();
        database = new Database(configDir);
        database.init();
        authService = new AuthService(database);
    }

    /**
     * Before init, or on a second call, database is null, so this does nothing. After close, both
     * getters return null until init runs again.
     */
    public static void close() {
        if (database != null) {
            database.close();
            database = null;
            authService = null;
        }
    }

    public static Database getDatabase() {
        return database;
    }

    public static AuthService getAuthService() {
        return authService;
    }
}
