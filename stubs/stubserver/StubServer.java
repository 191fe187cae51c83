// Stand-in for the app's servers, which can't be had here: one small HTTP server on 127.0.0.1 that
// answers the JSON service API (JsonApi, below /marketplace-app/v2/) from data kept in memory (Store,
// loaded from stubs/seed-data.json), and the older REST API of support/Api.java at the root (RestApi,
// sharing the same Store). The pictures (/images/...) are served over TLS on a second port.
// Every request is logged to stdout as one line.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

public class StubServer {

    public static final File SEED = new File("stubs/seed-data.json");

    public final Store store;
    private final HttpServer server;
    private static final AtomicLong SERVED = new AtomicLong();

    private final HttpServer images;

    private StubServer(Store store, HttpServer server, HttpServer images) {
        this.store = store;
        this.server = server;
        this.images = images;
    }

    /** Loads the seed and listens on a free port. */
    public static StubServer start() {
        return start(0);
    }

    public static StubServer start(int port) {
        try {
            Store store = Store.load(SEED);
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext(JsonApi.PREFIX, logged(exchange -> new JsonApi(store, exchange).handle()));
            server.createContext("/", logged(exchange -> new RestApi(store, exchange).handle()));
            server.start();
            store.base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            // The app loads pictures over https only, so they are served on a second, TLS port too.
            HttpsServer images = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            images.setHttpsConfigurator(new HttpsConfigurator(tls()));
            images.createContext("/images/", logged(exchange -> image(store, exchange)));
            images.start();
            store.imageBase = "https://127.0.0.1:" + images.getAddress().getPort() + "/images/";
            return new StubServer(store, server, images);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Where the picture with this path is served. */
    public String imageUrl(String path) {
        return store.url(path);
    }

    /** How many requests were answered so far. */
    public long served() {
        return SERVED.get();
    }

    public void stop() {
        server.stop(0);
        images.stop(0);
    }

    /** Points the app's own settings at this server. */
    public void pointApp() {
        com.pelmeren.marketplace.api.Api.API_URL = store.base + "marketplace-app/v2";
        com.pelmeren.marketplace.api.Api.COOKIE_URL = store.base;
        com.pelmeren.marketplace.support.Api.API_URL = store.base;
        // The device trusts the picture server's certificate.
        System.setProperty("javax.net.ssl.trustStore", KEYSTORE.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", KEYSTORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /** Runs the server alone, on the port given (8080 when none), until the process is ended. */
    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub server at " + server.store.base + " (JSON API " + server.store.base + "marketplace-app/v2)");
    }

    /** Answers errors the handler did not expect with status 500 and a ResponseStatus. */
    static HttpHandler logged(HttpHandler handler) {
        return exchange -> {
            try {
                handler.handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                String message = String.valueOf(e).replace("\\", "\\\\").replace("\"", "'");
                sendJson(exchange, 500, "{\"ResponseStatus\":{\"ErrorCode\":\"" + e.getClass().getSimpleName() + "\",\"Message\":\"" + message + "\"}}");
            } finally {
                exchange.close();
                SERVED.incrementAndGet();
            }
        };
    }

    static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /** Sends the reply and logs the request line with its status. */
    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        String line = exchange.getRequestMethod() + " " + exchange.getRequestURI();
        System.out.println("[stub] " + (line.length() > 200 ? line.substring(0, 200) + "..." : line) + " -> " + status);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static final File KEYSTORE = new File(System.getProperty("java.io.tmpdir"), "stub-tls-" + ProcessHandle.current().pid() + ".p12");
    private static final String KEYSTORE_PASSWORD = "stubserver";

    /** TLS for the picture port: a self-signed certificate for 127.0.0.1, made once by the JDK's keytool. */
    static SSLContext tls() throws IOException {
        try {
            if (!KEYSTORE.exists()) {
                Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                        "-keyalg", "RSA", "-alias", "stub", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
                        "-validity", "3650", "-storetype", "PKCS12", "-keystore", KEYSTORE.getPath(),
                        "-storepass", KEYSTORE_PASSWORD).redirectErrorStream(true).start();
                keytool.getInputStream().readAllBytes();
                if (keytool.waitFor() != 0) throw new IOException("keytool failed");
                KEYSTORE.deleteOnExit();
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(KEYSTORE)) {
                keys.load(in, KEYSTORE_PASSWORD.toCharArray());
            }
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, KEYSTORE_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    static void image(Store store, HttpExchange exchange) throws IOException {
        byte[] bytes = store.image(exchange.getRequestURI().getPath().substring("/images/".length()));
        send(exchange, 200, imageType(bytes), bytes);
    }

    static String imageType(byte[] bytes) {
        if (bytes.length > 3 && bytes[0] == (byte) 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G') return "image/png";
        if (bytes.length > 1 && bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xD8) return "image/jpeg";
        return "application/octet-stream";
    }
}
