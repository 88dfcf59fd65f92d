/*
 * Checks that each login is stored with place and network data from the City and ASN databases
 * copied into the config folder before boot. An address missing from both databases leaves those
 * columns null while the login row is still written. An operator sees the country on the player's
 * detail screen. lastLogin reads the newest logins row for a username through the join with
 * accounts.
 */
package com.dalvibex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvibex.client.PlayerDetailScreen;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Frame;
import standin.Host;

/** Job 18: logins are geolocated from the GeoLite2 databases in config/. */
class GeoTest {

    @BeforeAll
    static void boot() throws Exception {
        TestHost.prepare();
        Files.copy(TestHost.geoip("GeoLite2-City"), TestHost.config.resolve("GeoLite2-City.mmdb"));
        Files.copy(TestHost.geoip("GeoLite2-ASN"), TestHost.config.resolve("GeoLite2-ASN.mmdb"));
        TestHost.boot();
    }

    /** country, region, city, asn, asn_organization, timezone and ip of the player's last login. */
    private static List<String> lastLogin(String name) throws Exception {
        // ORDER BY l.id DESC makes the newest login the first row.
        return TestHost.row("SELECT l.country, l.region, l.city, l.asn, l.asn_organization, l.timezone, l.ip "
                + "FROM logins l JOIN accounts a ON a.uuid = l.account_uuid WHERE a.username = ? ORDER BY l.id DESC", name);
    }

    @Test
    void loginIsStoredWithItsPlaceAndNetworkAndShownToAdmins() throws Exception {
        TestHost.register("london", "81.2.69.142", "london@example.com", "pass1", null);
        TestHost.register("telstra", "1.128.0.1", "telstra@example.com", "pass1", null);

        // The first address is found only in the City data, so its ASN columns are null. The
        // second is found only in the ASN data, so its place and timezone are null.
        assertEquals(Arrays.asList("GB", "England", "London", null, null, "Europe/London", "81.2.69.142"), lastLogin("london"));
        assertEquals(Arrays.asList(null, null, null, "1221", "Telstra Pty Ltd", null, "1.128.0.1"), lastLogin("telstra"));

        Host.server().setOpLevel(Host.offlineUuid("london"), 4);
        Host.as("london");
        // The operator's own row in the admin list is grouped under its login's timezone, and
        // clicking it opens the detail screen.
        Host.command(Host.player("london"), "/dalvibex admin");
        String list = TestHost.screen();
        assertTrue(list.contains("Europe/London"), list);
        int rowY = Frame.drawn().stream().filter(d -> d.content().equals("london")).findFirst().orElseThrow().y();
        Host.click(100, rowY + 2);
        assertInstanceOf(PlayerDetailScreen.class, Host.client("london").f_91080_);
        String detail = TestHost.screen();
        // The detail screen shows the country label with the stored code.
        assertTrue(detail.contains("Country:") && detail.contains("GB"), detail);
    }

    @Test
    void unknownAddressLeavesGeoFieldsEmptyAndStillRecordsTheLogin() throws Exception {
        TestHost.register("nowhere", "192.0.2.1", "nowhere@example.com", "pass1", null);
        // With no match in either database every geo column is null, but the IP is still recorded.
        assertEquals(Arrays.asList(null, null, null, null, null, null, "192.0.2.1"), lastLogin("nowhere"));
    }
}
