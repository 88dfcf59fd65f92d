// Stand-in for MaxMind's GeoLite2 download server (download.maxmind.com), written for the DalviBex
// mod's tests and runs; not MaxMind's service. The JDK's HttpsServer on 127.0.0.1:443 with a
// self-signed certificate for that host name; the mod's JVM reaches it through
// -Djdk.net.hosts.file and a trust store holding that certificate.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class MaxMindServer {
    public static final String HOST_NAME = "download.maxmind.com";
    public static final String STORE_PASSWORD = "changeit";
    private static final Pattern PATH = Pattern.compile("/geoip/databases/([A-Za-z0-9-]+)/download");

    private final HttpsServer server;
    private final AtomicInteger requests = new AtomicInteger();

    private MaxMindServer(HttpsServer server) {
        this.server = server;
    }

    /**
     * Serves the .mmdb files of databaseDir to the given account; the key store (made with the
     * JDK's keytool when absent) holds the certificate that the mod's JVM must trust.
     */
    public static MaxMindServer start(Path databaseDir, String accountId, String licenseKey, Path keyStore) throws Exception {
        ensureKeyStore(keyStore);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            ks.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        MaxMindServer stand = new MaxMindServer(https);
        String expected = "Basic " + Base64.getEncoder().encodeToString((accountId + ":" + licenseKey).getBytes(StandardCharsets.UTF_8));
        https.createContext("/", exchange -> stand.handle(exchange, databaseDir, expected));
        https.start();
        return stand;
    }

    /** A host file line that sends the download host name to this machine. */
    public static void writeHostsFile(Path file) throws IOException {
        Files.writeString(file, InetAddress.getLoopbackAddress().getHostAddress() + " " + HOST_NAME + "\n");
    }

    public static void ensureKeyStore(Path keyStore) throws IOException, InterruptedException {
        if (Files.exists(keyStore)) {
            return;
        }
        Path keytool = Path.of(System.getProperty("java.home"), "bin", "keytool");
        Process p = new ProcessBuilder(keytool.toString(), "-genkeypair", "-alias", "maxmind", "-keyalg", "RSA", "-keysize", "2048",
                "-dname", "CN=" + HOST_NAME, "-ext", "SAN=dns:" + HOST_NAME, "-validity", "3650",
                "-storetype", "PKCS12", "-keystore", keyStore.toString(), "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD)
                .redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
    }

    /** How many download requests have arrived, answered or not. */
    public int requests() {
        return requests.get();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange, Path databaseDir, String expectedAuth) throws IOException {
        requests.incrementAndGet();
        try (exchange) {
            Matcher m = PATH.matcher(exchange.getRequestURI().getPath());
            // Only the exact query suffix=tar.gz is served. The real download service also answers
            // the suffix that asks for the archive's SHA-256 checksum, which gets a 404 here.
            if (!exchange.getRequestMethod().equals("GET") || !m.matches()
                    || !"suffix=tar.gz".equals(exchange.getRequestURI().getQuery())) {
                reply(exchange, 404, "Not found");
                return;
            }
            if (!expectedAuth.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                reply(exchange, 401, "Invalid account ID or license key");
                return;
            }
            String edition = m.group(1);
            Path mmdb;
            try (Stream<Path> files = Files.list(databaseDir)) {
                mmdb = files.filter(f -> f.getFileName().toString().startsWith(edition) && f.getFileName().toString().endsWith(".mmdb"))
                        .findFirst().orElse(null);
            }
            if (mmdb == null) {
                reply(exchange, 404, "Database edition not found");
                return;
            }
            // The folder is named with today's date. The real archive names its folder after the
            // date the database was built, so the name here changes from day to day for the same
            // file.
            String dir = edition + "_" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "/";
            byte[] body = tarGz(dir, edition + ".mmdb", Files.readAllBytes(mmdb));
            exchange.getResponseHeaders().set("Content-Type", "application/gzip");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }

    /** A ustar archive, gzipped: the folder entry, then the database inside it. */
    private static byte[] tarGz(String dir, String fileName, byte[] content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
            writeEntry(gz, dir, '5', new byte[0]);
            writeEntry(gz, dir + fileName, '0', content);
            gz.write(new byte[1024]);
        }
        return bytes.toByteArray();
    }

    private static void writeEntry(OutputStream out, String name, char type, byte[] content) throws IOException {
        byte[] header = new byte[512];
        put(header, 0, name);
        put(header, 100, "0000644");
        put(header, 108, "0000000");
        put(header, 116, "0000000");
        put(header, 124, String.format("%011o", content.length));
        put(header, 136, String.format("%011o", System.currentTimeMillis() / 1000));
        header[156] = (byte) type;
        put(header, 257, "ustar");
        put(header, 263, "00");
        for (int i = 148; i < 156; i++) {
            header[i] = ' ';
        }
        int sum = 0;
        for (byte b : header) {
            sum += b & 0xFF;
        }
        put(header, 148, String.format("%06o", sum));
        header[155] = ' ';
        out.write(header);
        out.write(content);
        out.write(new byte[(512 - content.length % 512) % 512]);
    }

    private static void put(byte[] header, int offset, String value) {
        byte[] b = value.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(b, 0, header, offset, b.length);
    }
}
