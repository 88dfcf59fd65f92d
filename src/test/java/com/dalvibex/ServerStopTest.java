/*
 * Checks that stopping the host shuts the mod down: geolocation comes up from a City database
 * copied in before boot, and after the stop the database, auth service and geolocation are gone.
 */
package com.dalvibex;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvibex.geo.GeoService;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Job 23: the server stops. */
class ServerStopTest {

    @Test
    void stopClosesTheDatabaseAndTheGeoReaders() throws Exception {
        // Called directly so the copy lands in a fresh folder, because boot() reuses any folder an
        // earlier test left.
        TestHost.prepare();
        Files.copy(TestHost.geoip("GeoLite2-City"), TestHost.config.resolve("GeoLite2-City.mmdb"));
        TestHost.boot();
        assertTrue(GeoService.isGeoEnabled());

        Host.stopServer();
        assertNull(ServerData.getDatabase());
        assertNull(ServerData.getAuthService());
        assertFalse(GeoService.isGeoEnabled());
    }
}
