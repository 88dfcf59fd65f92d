/*
 * Checks the automatic GeoLite2 download at server start against a local MaxMindServer. The server
 * is reached through a hosts file and trusted through the truststore named in system properties.
 * start boots the server the first time and afterwards restarts it on a fresh config folder, so
 * each test begins with no databases. One test checks both files, the download marker, lookups and
 * that a restart makes no new request; the other checks that a wrong key leaves nothing behind.
 */
package com.dalvibex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvibex.geo.GeoService;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;
import standin.MaxMindServer;

/** Job 19: GeoLite2 auto-download from the MaxMind download stand-in at server start. */
class GeoDownloadTest {
    private static MaxMindServer maxmind;
    /**
     * Turns true at the first boot, so later calls restart the server instead of booting it again.
     */
    private static boolean booted;

    @BeforeAll
    static void startDownloadServer() throws Exception {
        MaxMindServer.writeHostsFile(Path.of(System.getProperty("jdk.net.hosts.file")));
        maxmind = MaxMindServer.start(Path.of(System.getProperty("dalvibex.geoip")), "1234", "test-key",
                Path.of(System.getProperty("javax.net.ssl.trustStore")));
    }

    @AfterAll
    static void stopDownloadServer() {
        maxmind.stop();
    }

    /** Starts the server on a fresh config folder with these MaxMind credentials. */
    private static Path start(String licenseKey) throws Exception {
        String[] properties = {"geoAutoDownload=true", "maxmindAccountId=1234", "maxmindLicenseKey=" + licenseKey};
        if (!booted) {
            booted = true;
            return TestHost.boot(properties);
        }
        Host.stopServer();
        // A fresh config folder is set before the properties are written, so no earlier download
        // carries over to this test.
        FMLPaths.CONFIGDIR.set(TestHost.prepare());
        TestHost.writeProperties(properties);
        Host.startServer();
        return TestHost.config;
    }

    @Test
    void startDownloadsBothDatabasesOnceADay() throws Exception {
        Path config = start("test-key");
        assertTrue(Files.exists(config.resolve("GeoLite2-City.mmdb")) && Files.exists(config.resolve("GeoLite2-ASN.mmdb")));
        assertTrue(Files.exists(config.resolve("dalvibex_geo_last_download.txt")));
        // Lookups answer from the downloaded files straight after start, with a country from the
        // City data and a number from the ASN data.
        assertEquals("GB", GeoService.getCountry("81.2.69.142"));
        assertEquals("1221", GeoService.getAsnNumber("1.128.0.1"));

        int requests = maxmind.requests();
        Host.stopServer();
        Host.startServer();
        // A restart on the same folder sends no request to the download server.
        assertEquals(requests, maxmind.requests());
        assertTrue(GeoService.isGeoEnabled());
    }

    @Test
    void wrongCredentialsLeaveNoDatabase() throws Exception {
        Path config = start("wrong-key");
        // Neither database file may exist after a failed download, nor may the marker.
        assertFalse(Files.exists(config.resolve("GeoLite2-City.mmdb")) || Files.exists(config.resolve("GeoLite2-ASN.mmdb")));
        assertFalse(Files.exists(config.resolve("dalvibex_geo_last_download.txt")));
        assertFalse(GeoService.isGeoEnabled());
    }
}
