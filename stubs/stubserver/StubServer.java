// Stand-in for the app's servers, which can't be had here: one small HTTP server on 127.0.0.1 that
// answers the JSON service API (JsonApi, below /marketplace-app/v2/) and serves the pictures
// (/images/...) from data kept in memory (Store, loaded from stubs/seed-data.json), and the older REST
// API of support/Api.java at the root (RestApi, sharing the same Store).
// Every request is logged to stdout as one line.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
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

    private StubServer(Store store, HttpServer server) {
        this.store = store;
        this.server = server;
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
            server.createContext("/images/", logged(exchange -> image(store, exchange)));
            server.createContext("/", logged(exchange -> new RestApi(store, exchange).handle()));
            server.start();
            store.base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            return new StubServer(store, server);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** How many requests were answered so far. */
    public long served() {
        return SERVED.get();
    }

    public void stop() {
        server.stop(0);
    }

    /** Points the app's own settings at this server. */
    public void pointApp() {
        com.pelmeren.marketplace.api.Api.API_URL = store.base + "marketplace-app/v2";
        com.pelmeren.marketplace.api.Api.COOKIE_URL = store.base;
        com.pelmeren.marketplace.support.Api.API_URL = store.base;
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
