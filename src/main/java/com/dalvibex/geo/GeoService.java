/*
 * Loads the GeoLite2 City and ASN databases from the Forge config directory into two static
 * readers and answers per-IP lookups from them. init can first fetch fresh archives over HTTPS
 * with Basic auth built from the configured account id and license key. A timestamp marker file
 * throttles those downloads, and a small hand-written tar reader unpacks the .mmdb entry from each
 * tar.gz before any file is opened. The lookup methods read the shared reader fields and return
 * null when a reader is absent, the input is blank or the lookup throws. close releases both
 * readers and nulls them, so lookups return null until init runs again.
 */
package com.dalvibex.geo;

import com.dalvibex.DalviBex;
import com.dalvibex.config.DalviBexConfig;
import com.dalvibex.shaded.com.maxmind.geoip2.DatabaseReader;
import com.dalvibex.shaded.com.maxmind.geoip2.model.AsnResponse;
import com.dalvibex.shaded.com.maxmind.geoip2.model.CityResponse;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Optional IP geolocation using MaxMind GeoLite2. If the database file (GeoLite2-City.mmdb)
 * is present in the config folder, country/region/city lookups are available.
 * Download from https://www.maxmind.com/en/geolite2/signup (free).
 */
@OnlyIn(Dist.DEDICATED_SERVER)
public class GeoService {

    /**
     * Both URLs return a gzip-compressed tar archive; extraction takes the first non-empty entry
     * whose name ends in .mmdb, so the directory layout inside the archive does not matter.
     */
    private static final String MAXMIND_CITY_URL = "https://download.maxmind.com/geoip/databases/GeoLite2-City/download?suffix=tar.gz";
    private static final String MAXMIND_ASN_URL = "https://download.maxmind.com/geoip/databases/GeoLite2-ASN/download?suffix=tar.gz";
    /** Minimum 24 hours between downloads to respect MaxMind rate limits. */
    private static final long MIN_DOWNLOAD_INTERVAL_MS = 24L * 60 * 60 * 1000;
    /**
     * Holds, as decimal text, the epoch-millisecond time of the last download run that produced at
     * least one database.
     */
    private static final String LAST_DOWNLOAD_MARKER = "dalvibex_geo_last_download.txt";

    /**
     * Set by init and cleared by close; while null, City-based lookups return null and
     * isGeoEnabled reports false.
     */
    private static DatabaseReader reader;
    /**
     * Loaded independently of reader, so ASN lookups can work when the City file is missing and
     * the other way round.
     */
    private static DatabaseReader asnReader;

    /**
     * Downloading comes before opening the files so that a freshly extracted database is the one
     * loaded; any exception during download is caught, and startup continues with the .mmdb files
     * already on disk.
     */
    public static void init() {
        Path configDir = FMLPaths.CONFIGDIR.get();
        File dbFile = configDir.resolve("GeoLite2-City.mmdb").toFile();
        File asnFile = configDir.resolve("GeoLite2-ASN.mmdb").toFile();

        // Downloading needs auto-download on and both credentials non-empty; with auto-download on
        // but a credential empty, the else-if branch only logs a hint.
        if (DalviBexConfig.geoAutoDownload && !DalviBexConfig.maxmindAccountId.isEmpty() && !DalviBexConfig.maxmindLicenseKey.isEmpty()) {
            if (!allowedToDownload(configDir)) {
                DalviBex.LOGGER.info("Geolocation database was already downloaded within the last 24 hours; skipping auto-download to respect rate limit. Use existing .mmdb files or try again tomorrow.");
            } else {
                DalviBex.LOGGER.info("Geolocation auto-download enabled; config dir={}. Attempting to download GeoLite2-City and GeoLite2-ASN from MaxMind.", configDir.toAbsolutePath());
                try {
                    // One successful edition is enough to start the wait interval even if the
                    // other fails, while two failures leave the marker untouched so the next start
                    // retries.
                    boolean anyDownloaded = false;
                    if (downloadAndExtractMmdb(configDir, MAXMIND_CITY_URL, "GeoLite2-City")) {
                        DalviBex.LOGGER.info("GeoLite2-City database downloaded and extracted to config/.");
                        anyDownloaded = true;
                    } else {
                        DalviBex.LOGGER.warn("MaxMind City download failed or no .mmdb in archive; using existing file if present.");
                    }
                    if (downloadAndExtractMmdb(configDir, MAXMIND_ASN_URL, "GeoLite2-ASN")) {
                        DalviBex.LOGGER.info("GeoLite2-ASN database downloaded and extracted to config/.");
                        anyDownloaded = true;
                    }
                    if (anyDownloaded) {
                        writeLastDownloadTime(configDir);
                    }
                } catch (Exception e) {
                    DalviBex.LOGGER.warn("MaxMind auto-download failed: {}", e.getMessage());
                    DalviBex.LOGGER.debug("MaxMind auto-download exception", e);
                }
            }
        } else if (DalviBexConfig.geoAutoDownload && (DalviBexConfig.maxmindAccountId.isEmpty() || DalviBexConfig.maxmindLicenseKey.isEmpty())) {
            DalviBex.LOGGER.info("Geolocation auto-download is enabled but maxmindAccountId or maxmindLicenseKey is missing in config/dalvibex.properties. Create a free MaxMind account at https://www.maxmind.com/en/geolite2/signup, then set maxmindAccountId and maxmindLicenseKey in config.");
        }

        // Each file is opened only if it exists; a load failure is logged and leaves that reader
        // null, which the lookup methods treat as disabled.
        if (!dbFile.exists()) {
            DalviBex.LOGGER.info("GeoLite2-City.mmdb not found. IP geolocation (country/region/city) will be disabled. To enable: (1) Auto-download: set geoAutoDownload=true and maxmindAccountId/maxmindLicenseKey in config/dalvibex.properties (free account at https://www.maxmind.com/en/geolite2/signup), or (2) Manual: place GeoLite2-City.mmdb in the server config folder.");
        } else {
            try {
                reader = new DatabaseReader.Builder(dbFile).build();
            } catch (IOException e) {
                DalviBex.LOGGER.warn("Could not load GeoLite2-City database: " + e.getMessage());
            }
        }
        if (asnFile.exists()) {
            try {
                asnReader = new DatabaseReader.Builder(asnFile).build();
            } catch (IOException e) {
                DalviBex.LOGGER.warn("Could not load GeoLite2-ASN database: " + e.getMessage());
            }
        }
    }

    /** True if we are allowed to attempt a download (no marker file or last download was at least 24h ago). */
    private static boolean allowedToDownload(Path configDir) {
        // No marker, a blank marker, or one that cannot be read or parsed all allow a download, so
        // a damaged marker never blocks updates.
        Path marker = configDir.resolve(LAST_DOWNLOAD_MARKER);
        if (!Files.exists(marker)) return true;
        try {
            String s = Files.readString(marker, StandardCharsets.UTF_8).trim();
            if (s.isEmpty()) return true;
            long last = Long.parseLong(s);
            // Example: a marker holding 1000 and a current time of 86,400,999 give a difference of
            // 86,399,999, one millisecond short of MIN_DOWNLOAD_INTERVAL_MS, so false; a
            // millisecond later it is true.
            return (System.currentTimeMillis() - last) >= MIN_DOWNLOAD_INTERVAL_MS;
        } catch (Exception e) {
            DalviBex.LOGGER.debug("Could not read geo download marker, allowing download: {}", e.getMessage());
            return true;
        }
    }

    private static void writeLastDownloadTime(Path configDir) {
        try {
            // Overwrites the marker with the current time; a write failure is only logged, so the
            // next start may download again.
            Files.writeString(configDir.resolve(LAST_DOWNLOAD_MARKER), String.valueOf(System.currentTimeMillis()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            DalviBex.LOGGER.warn("Could not write geo download marker: {}", e.getMessage());
        }
    }

    /**
     * Downloads the MaxMind .tar.gz for the given edition and extracts the .mmdb into configDir as baseName.mmdb.
     * Returns true if the .mmdb was successfully extracted.
     */
    private static boolean downloadAndExtractMmdb(Path configDir, String downloadUrl, String baseName) throws IOException, InterruptedException {
        // Account id and license key are joined with a colon and Base64-encoded, the HTTP Basic
        // credential format sent in the Authorization header.
        String auth = DalviBexConfig.maxmindAccountId + ":" + DalviBexConfig.maxmindLicenseKey;
        String encoded = Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8));
        // Redirects are followed in every case, including to other hosts; the 15-second limit
        // covers only connecting, not the transfer of the body.
        HttpClient client = HttpClient.newBuilder()
                .followRedirects(HttpClient.Redirect.ALWAYS)
                .connectTimeout(Duration.ofSeconds(15))
                .build();
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(downloadUrl))
                .header("Authorization", "Basic " + encoded)
                .GET()
                .build();
        DalviBex.LOGGER.info("Downloading {} from MaxMind...", baseName);
        HttpResponse<InputStream> response = client.send(request, HttpResponse.BodyHandlers.ofInputStream());
        // On any status other than 200, text from one read of the body (at most 1024 bytes) is
        // logged, and false is returned without touching existing files.
        if (response.statusCode() != 200) {
            String body = readResponseBody(response.body(), 1024);
            DalviBex.LOGGER.warn("MaxMind download {} returned HTTP {}{}",
                    baseName, response.statusCode(),
                    body != null && !body.isBlank() ? ". Response: " + body.trim() : "");
            return false;
        }
        // The archive goes to a temporary file in the config directory; the finally blocks close
        // the body stream and delete the archive whether extraction succeeds, fails or throws.
        Path tarGz = configDir.resolve(baseName + "-download.tar.gz");
        try {
            Files.copy(response.body(), tarGz, StandardCopyOption.REPLACE_EXISTING);
        } finally {
            response.body().close();
        }
        try {
            return extractMmdbFromTarGz(tarGz, configDir.resolve(baseName + ".mmdb"));
        } finally {
            Files.deleteIfExists(tarGz);
        }
    }

    /**
     * Performs a single read, so the result may be shorter than maxBytes even when more data
     * follows; it returns null for a null stream or an empty first read, the exception message on
     * an I/O error, and closes a non-null stream in every case.
     */
    private static String readResponseBody(InputStream in, int maxBytes) {
        if (in == null) return null;
        try {
            byte[] buf = new byte[Math.min(4096, maxBytes)];
            int n = in.read(buf);
            if (n <= 0) return null;
            return new String(buf, 0, n, StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            return e.getMessage();
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {}
        }
    }

    /**
     * Extracts the first .mmdb entry found in the tar.gz.
     * Uses a simple tar (512-byte header) parser to read only the .mmdb entry.
     */
    private static boolean extractMmdbFromTarGz(Path tarGzPath, Path mmdbDest) throws IOException {
        // Each tar entry is a 512-byte header followed by its data, padded to a multiple of 512
        // bytes. The loop ends when a full header can no longer be read. An empty name, as in the
        // all-zero blocks that end a tar archive, or an unparsable size returns false at once.
        byte[] header = new byte[512];
        try (GZIPInputStream gzip = new GZIPInputStream(Files.newInputStream(tarGzPath))) {
            while (readFully(gzip, header) == 512) {
                String name = readTarName(header);
                if (name == null || name.isEmpty()) return false;
                // The size field sits at offset 124, is 12 bytes long and is written in octal.
                long size = readTarSize(header, 124, 12);
                if (size < 0) return false;
                // Zero-size .mmdb entries are skipped like any other entry, so the search goes on
                // to the next one.
                if (name.endsWith(".mmdb") && size > 0) {
                    Files.createDirectories(mmdbDest.getParent());
                    // The .mmdb is written beside the live database and moved over it only when
                    // all size bytes arrived; copyExactly stops without an error if the stream
                    // ends early, and the short file is then dropped.
                    Path part = mmdbDest.resolveSibling(mmdbDest.getFileName() + ".part");
                    try (BufferedOutputStream out = new BufferedOutputStream(Files.newOutputStream(part))) {
                        copyExactly(gzip, out, size);
                    }
                    if (Files.size(part) != size) {
                        Files.delete(part);
                        return false;
                    }
                    // With ATOMIC_MOVE, anything reading the destination path sees either the
                    // previous file or the complete new one, never a partial write.
                    Files.move(part, mmdbDest, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
                    return true;
                }
                // Data is padded to the next 512 boundary: size 1000 gives 1000 + (512 - 488) %
                // 512 = 1024, and size 1024 gives 1024 + 512 % 512 = 1024, with no extra padding.
                long toSkip = size + (512 - (size % 512)) % 512;
                skipExactly(gzip, toSkip);
            }
        }
        return false;
    }

    /**
     * Loops because a read on the gzip stream can return fewer bytes than asked; the returned
     * count is below buf.length only at end of stream.
     */
    private static int readFully(InputStream in, byte[] buf) throws IOException {
        int total = 0;
        while (total < buf.length) {
            int n = in.read(buf, total, buf.length - total);
            if (n <= 0) break;
            total += n;
        }
        return total;
    }

    /**
     * Reads only the 100-byte name field, stopping at the first NUL byte.
     */
    private static String readTarName(byte[] header) {
        int end = 0;
        for (; end < 100 && header[end] != 0; end++) {}
        return new String(header, 0, end, StandardCharsets.UTF_8).trim();
    }

    /**
     * Parses octal text: "00000001750" gives 1000. trim also drops NUL and space padding, a blank
     * field counts as 0, and malformed text gives -1, which the caller treats as failure.
     */
    private static long readTarSize(byte[] header, int offset, int len) {
        try {
            String s = new String(header, offset, len, StandardCharsets.UTF_8).trim();
            return Long.parseLong(s.isEmpty() ? "0" : s, 8);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Reads at most size bytes, so it never consumes data past the entry, and stops without error
     * at end of stream; the caller compares the written length with size.
     */
    private static void copyExactly(InputStream in, BufferedOutputStream out, long size) throws IOException {
        byte[] buf = new byte[8192];
        long remaining = size;
        while (remaining > 0) {
            int toRead = (int) Math.min(buf.length, remaining);
            int n = in.read(buf, 0, toRead);
            if (n <= 0) break;
            out.write(buf, 0, n);
            remaining -= n;
        }
    }

    /**
     * skip may return 0 without being at the end, so a single read() tells a stalled skip from end
     * of stream; at end of stream the loop stops with bytes still owed, and the next header read
     * then comes up short.
     */
    private static void skipExactly(InputStream in, long n) throws IOException {
        while (n > 0) {
            long skipped = in.skip(n);
            if (skipped <= 0) {
                if (in.read() == -1) break;
                n--;
                continue;
            }
            n -= skipped;
        }
    }

    /**
     * Each reader is nulled even when closing it fails, so a second call does nothing and lookups
     * return null afterwards.
     */
    public static void close() {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                DalviBex.LOGGER.debug("Error closing GeoIP City reader", e);
            }
            reader = null;
        }
        if (asnReader != null) {
            try {
                asnReader.close();
            } catch (IOException e) {
                DalviBex.LOGGER.debug("Error closing GeoIP ASN reader", e);
            }
            asnReader = null;
        }
    }

    /** Returns ISO 3166-1 alpha-2 country code (e.g. "US", "DE") or null. */
    public static String getCountry(String ip) {
        // getByName also accepts host names and would resolve them through DNS; a parse failure,
        // or an address the database cannot answer, is caught and logged at trace level, and null
        // is returned.
        if (reader == null || ip == null || ip.isBlank()) return null;
        try {
            InetAddress addr = InetAddress.getByName(ip.trim());
            CityResponse response = reader.city(addr);
            if (response == null || response.getCountry() == null) return null;
            return response.getCountry().getIsoCode();
        } catch (Exception e) {
            DalviBex.LOGGER.trace("Geo lookup failed for " + ip + ": " + e.getMessage());
            return null;
        }
    }

    /** Returns subdivision (region/state) name, e.g. "Bavaria", "Texas", or null. */
    public static String getRegion(String ip) {
        // getMostSpecificSubdivision picks the finest subdivision level the record has; a null
        // name on it passes through as null.
        if (reader == null || ip == null || ip.isBlank()) return null;
        try {
            InetAddress addr = InetAddress.getByName(ip.trim());
            CityResponse response = reader.city(addr);
            if (response == null || response.getMostSpecificSubdivision() == null) return null;
            return response.getMostSpecificSubdivision().getName();
        } catch (Exception e) {
            DalviBex.LOGGER.trace("Geo lookup failed for " + ip + ": " + e.getMessage());
            return null;
        }
    }

    /** Returns city name (e.g. "Stuttgart", "London", "New York") or null. */
    public static String getCity(String ip) {
        // A city record without a name is reported as null, like a missing record.
        if (reader == null || ip == null || ip.isBlank()) return null;
        try {
            InetAddress addr = InetAddress.getByName(ip.trim());
            CityResponse response = reader.city(addr);
            if (response == null || response.getCity() == null || response.getCity().getName() == null) return null;
            return response.getCity().getName();
        } catch (Exception e) {
            DalviBex.LOGGER.trace("Geo lookup failed for " + ip + ": " + e.getMessage());
            return null;
        }
    }

    /** True if geolocation database was loaded (country/region/city available). */
    public static boolean isGeoEnabled() {
        // Reflects only the City reader; ASN lookups can still answer when this returns false.
        return reader != null;
    }

    /** Returns IANA time zone ID (e.g. "America/Los_Angeles") or null if unknown/unavailable. */
    public static String getTimeZone(String ip) {
        if (reader == null || ip == null || ip.isBlank()) return null;
        try {
            InetAddress addr = InetAddress.getByName(ip.trim());
            CityResponse response = reader.city(addr);
            // Blank time zones become null and others are trimmed, so callers get either null or a
            // non-blank ID.
            if (response == null || response.getLocation() == null) return null;
            String tz = response.getLocation().getTimeZone();
            if (tz == null || tz.isBlank()) return null;
            return tz.trim();
        } catch (Exception e) {
            DalviBex.LOGGER.trace("Geo timezone lookup failed for " + ip + ": " + e.getMessage());
            return null;
        }
    }

    /** Returns ASN number (e.g. "15169") or null if ASN database not loaded or lookup fails. */
    public static String getAsnNumber(String ip) {
        if (asnReader == null || ip == null || ip.isBlank()) return null;
        try {
            InetAddress addr = InetAddress.getByName(ip.trim());
            AsnResponse response = asnReader.asn(addr);
            // The number is converted with String.valueOf, so callers receive text rather than the
            // numeric type.
            if (response == null || response.getAutonomousSystemNumber() == null) return null;
            return String.valueOf(response.getAutonomousSystemNumber());
        } catch (Exception e) {
            DalviBex.LOGGER.trace("ASN lookup failed for " + ip + ": " + e.getMessage());
            return null;
        }
    }

    /** Returns ASN organization name (e.g. "Google LLC") or null if ASN database not loaded or lookup fails. */
    public static String getAsnOrganization(String ip) {
        if (asnReader == null || ip == null || ip.isBlank()) return null;
        try {
            InetAddress addr = InetAddress.getByName(ip.trim());
            AsnResponse response = asnReader.asn(addr);
            // Organization text is returned as the database holds it, with no trimming.
            if (response == null || response.getAutonomousSystemOrganization() == null) return null;
            return response.getAutonomousSystemOrganization();
        } catch (Exception e) {
            DalviBex.LOGGER.trace("ASN lookup failed for " + ip + ": " + e.getMessage());
            return null;
        }
    }
}
