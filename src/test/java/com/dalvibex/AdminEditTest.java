/*
 * Drives the admin editors end to end. A level-4 operator opens the terms or settings editor from
 * the admin screen, edits it with clicks and typing, and saves. The tests then check the saved
 * files in the config folder, the live DalviBexConfig value and the screen text, and they check
 * that a scrolled form still maps a click to the row drawn under it.
 */
package com.dalvibex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvibex.config.DalviBexConfig;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Frame;
import standin.Host;

/** Jobs 16 and 17: the admin edits the terms and the settings. */
class AdminEditTest {

    @BeforeAll
    static void boot() throws Exception {
        TestHost.boot();
        TestHost.register("admin", "127.0.0.1", "admin@example.com", "adminpw", null);
        // Operator level 4 is what lets this account open the admin screen through the command
        // used below.
        Host.server().setOpLevel(Host.offlineUuid("admin"), 4);
    }

    private static void openEditor(String button) {
        Host.as("admin");
        Host.command(Host.player("admin"), "/dalvibex admin");
        Host.click(button);
    }

    @Test
    void adminEditsTermsAndTheNextNewPlayerSeesThem() throws Exception {
        openEditor("Edit terms");
        // The editor area starts at x 10, y 24, so this click lands inside it and the typed text
        // goes there.
        Host.click(20, 32);
        Host.type("Be kind. ");
        Host.click("Save");

        assertTrue(Files.readString(TestHost.config.resolve("dalvibex_tos.txt")).contains("Be kind. "));
        assertTrue(TestHost.screen().contains("TOS saved."), TestHost.screen());
        Host.join("newbie", "127.0.0.1");
        // A player who joins after the save is shown the new text, so the edit takes effect
        // without a restart.
        assertTrue(TestHost.screen().contains("Be kind."), TestHost.screen());
    }

    @Test
    void adminEditsSettingsAndTheyApplyAtOnce() throws Exception {
        openEditor("Edit settings");
        assertFalse(DalviBexConfig.isRequireApproval());
        // The click at y 80 flips requireApproval, as the later check and the second save that
        // flips it back show. The clicks near y 120 put the typed host into the smtpHost entry.
        Host.click(100, 80);
        Host.click(100, 120);
        Host.click(200, 121);
        Host.type("127.0.0.1");
        Host.click("Save");

        String saved = Files.readString(TestHost.config.resolve("dalvibex.properties"));
        assertTrue(saved.contains("requireApproval=true") && saved.contains("smtpHost=127.0.0.1"), saved);
        assertTrue(DalviBexConfig.isRequireApproval());
        assertTrue(TestHost.screen().contains("Config saved."), TestHost.screen());
        Host.click("Edit settings");
        Host.click(100, 80);
        Host.click("Save");
        assertFalse(DalviBexConfig.isRequireApproval());
        saved = Files.readString(TestHost.config.resolve("dalvibex.properties"));
        // After two saves each header comment still appears once, so rewriting the file does not
        // duplicate them.
        assertEquals(saved.indexOf("# DalviBex config"), saved.lastIndexOf("# DalviBex config"), saved);
        assertEquals(saved.indexOf("# SMTP (for forgot password)"), saved.lastIndexOf("# SMTP (for forgot password)"), saved);
    }

    @Test
    void scrolledClickLandsOnTheRowDrawnUnderIt() {
        openEditor("Edit settings");
        // After one scroll step the rows have moved, so the row's y is read from what was drawn,
        // not from a fixed number.
        Host.scroll(200, 100, -1);
        Host.describeScreen();
        int y = Frame.drawn().stream().filter(d -> d.content().equals("Require approval")).findFirst().orElseThrow().y();
        Host.click(100, y + 2);
        // The value column at x 168 on the clicked row must now read Yes, which shows the click
        // hit that row.
        assertEquals("Yes", Frame.drawn().stream().filter(d -> d.y() == y && d.x() == 168).findFirst().orElseThrow().content());
        assertFalse(TestHost.screen().contains("value='13'"), TestHost.screen());
        Host.click("Cancel");
    }
}
