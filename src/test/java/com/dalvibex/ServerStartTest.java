/*
 * Boots the host with the mod and checks what start-up leaves behind: default properties with
 * requireApproval=false, a terms file, and an SQLite database holding the accounts, logins and
 * password_reset_tokens tables. A join that gets the terms screen and a console /dalvibex command
 * that answers with the players-only error show that the listener and the command are registered.
 */
package com.dalvibex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvibex.client.TOSScreen;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Job 1: the server starts with the mod. */
class ServerStartTest {

    @Test
    void startWritesConfigTermsAndDatabaseAndRegistersListenerAndCommand() throws Exception {
        // TestHost.boot returns the config directory it used, and the file checks below resolve
        // against it.
        Path config = TestHost.boot();

        assertTrue(Files.readString(config.resolve("dalvibex.properties")).contains("requireApproval=false"));
        assertTrue(Files.readString(config.resolve("dalvibex_tos.txt")).contains("at least 13 years old"));
        Set<String> tables = new HashSet<>();
        // Opens the database file with the SQLite JDBC driver directly and lists tables from
        // sqlite_master; containsAll lets other tables exist.
        try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + config.resolve("dalvibex.db"));
             ResultSet rs = db.createStatement().executeQuery("SELECT name FROM sqlite_master WHERE type = 'table'")) {
            while (rs.next()) {
                tables.add(rs.getString(1));
            }
        }
        assertTrue(tables.containsAll(Set.of("accounts", "logins", "password_reset_tokens")), tables.toString());

        // The event listener answers a join; /dalvibex is known to the dispatcher.
        Host.join("newcomer", "127.0.0.1");
        assertInstanceOf(TOSScreen.class, Host.client("newcomer").f_91080_);
        // The console gets 0 and the players-only error, a reply that only comes from the
        // registered /dalvibex command.
        assertEquals(0, Host.command(null, "/dalvibex info"));
        assertTrue(TestHost.printed("[console] [error] Only players can use this command."));
    }
}
