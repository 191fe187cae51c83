/*
 * Tests JsonServiceClient and AndroidServiceClient against a real HttpServer on a free loopback
 * port, started before each test and stopped after it. Hello replies echo what the server received
 * as one space-separated string. Because of that, a test compares a single string per call, and
 * doubled spaces mark an empty field. The JVM-wide cookie store is emptied before each test, so
 * the session cookie from one test cannot reach another.
 */
package net.pelnovel.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.pelnovel.android.AndroidServiceClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * JsonServiceClient and AndroidServiceClient against a loopback server that answers Hello with
 * what it received, Fail with a 400 ResponseStatus, and Login with a session cookie.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonServiceClientTest {
    /**
     * The public field names become the wire names, as the echoed body {'Name':'b','Ids':[3]}
     * shows; IReturn names the response type.
     */
    public static class Hello implements IReturn<HelloResponse> {
        public String Name;
        public List<Integer> Ids;
    }
    public static class HelloResponse {
        public String Result;
    }
    /**
     * Both have empty bodies; only the type name, which ends the URL path, chooses the handler's
     * branch.
     */
    public static class Fail implements IReturn<HelloResponse> {}
    public static class Login implements IReturn<HelloResponse> {}

    private HttpServer server;
    private String baseUrl;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port; the real one is read back afterwards.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/json/reply/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        // Only a CookieManager exposes a store to clear.
        if (CookieHandler.getDefault() instanceof CookieManager) {
            ((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
        }
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Hello answers with "method query body content-type cookie" as it received them. */
    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        String reply = "{}";
        if (path.endsWith("/Hello")) {
            // A missing query or header prints as "null", and an empty body leaves two spaces next
            // to each other.
            String echo = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " " + body
                    + " " + exchange.getRequestHeaders().getFirst("Content-Type")
                    + " " + exchange.getRequestHeaders().getFirst("Cookie");
            // Double quotes become single ones so the echo fits in a JSON string unescaped; for
            // example, {"Name":"c"} comes back as {'Name':'c'}.
            reply = "{\"Result\":\"" + echo.replace("\"", "'") + "\"}";
        } else if (path.endsWith("/Fail")) {
            status = 400;
            reply = "{\"ResponseStatus\":{\"ErrorCode\":\"ArgumentException\",\"Message\":\"Bad name\"}}";
        } else if (path.endsWith("/Login")) {
            // Login replies with {}, so its Result is null; only the cookie matters.
            exchange.getResponseHeaders().add("Set-Cookie", "ss-id=abc123; Path=/");
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        // The length is counted in UTF-8 bytes, not characters.
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static Hello hello(String name, Integer... ids) {
        Hello hello = new Hello();
        hello.Name = name;
        // With no ids the field stays null and is left out of the query and the body, as in
        // "Name=a" and {'Name':'c'}.
        hello.Ids = ids.length == 0 ? null : new ArrayList<>(Arrays.asList(ids));
        return hello;
    }

    @Test
    public void verbsUrlQueryAndBody() throws IOException {
        // The trailing slash in the base URL does not lead to a doubled slash in createUrl.
        JsonServiceClient client = new JsonServiceClient(baseUrl + "/");
        assertEquals(baseUrl + "/json/reply/Hello", client.createUrl(hello("x")));
        assertEquals("POST", JsonServiceClient.GetSendMethod(hello("x")));
        List<String> seen = new ArrayList<>();
        client.RequestFilter = connection -> seen.add("request " + connection.getRequestProperty("Accept"));
        client.ResponseFilter = connection -> seen.add("response " + connection.getHeaderField(0));

        // The query is UTF-8 URL-encoded: ü becomes %C3%BC, the space becomes +, and the list is
        // sent as JSON [1,2], which is encoded again.
        assertEquals("GET Name=J%C3%BCrg+K&Ids=%5B1%2C2%5D  null null", client.get(hello("Jürg K", 1, 2)).Result);
        assertEquals("DELETE Name=a  null null", client.delete(hello("a")).Result);
        assertEquals("POST null {'Name':'b','Ids':[3]} application/json; charset=utf-8 null",
                client.send(hello("b", 3)).Result);
        assertEquals("PUT null {'Name':'c'} application/json; charset=utf-8 null", client.put(hello("c")).Result);
        // Each of the four calls records a request entry and a response entry, so entries 6 and 7
        // belong to the PUT.
        assertEquals(Arrays.asList("request application/json", "response HTTP/1.1 200 OK"), seen.subList(6, 8));
    }

    @Test
    public void errorStatusCarriesResponseStatusAndIsLogged() throws IOException {
        List<String> lines = new ArrayList<>();
        // Every log line is captured with its type name; the finally block restores the logger to
        // null.
        Log.setInstance(new LogProvider("test", true) {
            @Override public void println(LogType type, Object message) { lines.add(logTypeString(type) + " " + message); }
        });
        try {
            new JsonServiceClient(baseUrl).send(new Fail());
            fail("no exception");
        } catch (WebServiceException e) {
            assertEquals(400, e.getStatusCode());
            assertEquals("Bad Request", e.getStatusDescription());
            assertEquals("ArgumentException", e.getErrorCode());
            assertEquals("Bad name", e.getResponseStatus().message);
            assertEquals("ArgumentException", e.getResponseStatus().errorCode);
        } finally {
            Log.setInstance(null);
        }
        // One DEBUG line for the request comes first, then an ERROR line with the URL and the
        // status.
        assertEquals("DEBUG POST " + baseUrl + "/json/reply/Fail", lines.get(0));
        assertTrue(lines.get(1), lines.get(1).startsWith("ERROR POST " + baseUrl + "/json/reply/Fail: 400 "));
    }

    @Test
    public void asyncCallbacksRunOnMainThreadThenComplete() throws Exception {
        AndroidServiceClient client = new AndroidServiceClient(baseUrl);
        List<String> calls = new ArrayList<>();
        class Recorder extends AsyncResult<HelloResponse> {
            @Override public void success(HelloResponse response) { record("success " + response.Result); }
            @Override public void error(Exception ex) { record("error " + ex.getClass().getSimpleName()); }
            @Override public void complete() { record("complete"); }
            /**
             * Records whether the callback ran on the main looper.
             */
            void record(String call) { calls.add((Looper.myLooper() == Looper.getMainLooper() ? "main " : "other ") + call); }
        }
        client.getAsync(hello("m"), new Recorder());
        // The GET gives two entries: success, then complete.
        awaitCalls(calls, 2);
        client.sendAsync(new Fail(), new Recorder());
        awaitCalls(calls, 4);

        int closedPort;
        // The socket is closed right away, so nothing listens on the port and the PUT fails to
        // connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        new AndroidServiceClient("http://127.0.0.1:" + closedPort).putAsync(hello("x"), new Recorder());
        awaitCalls(calls, 6);

        // Every callback runs on the main thread, and complete always follows success or error,
        // once per call.
        assertEquals(Arrays.asList("main success GET Name=m  null null", "main complete",
                "main error WebServiceException", "main complete", "main error ConnectException", "main complete"),
                calls);
    }

    /** Runs the paused main looper until the background calls have posted count callbacks. */
    private static void awaitCalls(List<String> calls, int count) throws InterruptedException {
        // A 10-second limit; the main looper is idled in a loop so the callbacks posted from
        // background threads can run.
        long deadline = System.currentTimeMillis() + 10_000;
        while (calls.size() < count && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // Fails both on a timeout and when more callbacks arrived than expected.
        assertEquals(count, calls.size());
    }

    @Test
    public void sessionCookieIsSentOnNextCall() throws IOException {
        JsonServiceClient client = new JsonServiceClient(baseUrl);
        // The default handler must be a CookieManager, since the session cookie is carried through
        // it.
        assertTrue(CookieHandler.getDefault() instanceof CookieManager);
        assertNull(client.send(new Login()).Result);
        // The cookie set by Login comes back in the next request's Cookie header.
        assertEquals("GET Name=s  null ss-id=abc123", client.get(hello("s")).Result);
    }
}
