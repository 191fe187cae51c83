/*
 * execute drives every verb. It resolves the response type from the request class, builds the URL,
 * and opens an HttpURLConnection with fixed timeouts. It then writes a Gson body for POST and PUT,
 * runs the filters, and turns the status into a parsed reply or a WebServiceException. The
 * constructor installs the cookie handler process-wide, so all clients and connections share one
 * cookie store. Calls block the calling thread.
 */
package net.pelnovel.client;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends request DTOs as JSON to {baseUrl}/json/reply/{RequestClassSimpleName} and parses the reply
 * into the response class named by the request's IReturn type argument. GET and DELETE carry the
 * request's non-null fields in the query string, POST and PUT in a JSON body. A status of 400 or
 * more throws WebServiceException; a connection failure throws the IOException it is.
 */
public class JsonServiceClient {
    /**
     * 45 s to connect and 120 s to wait for data, applied to every call.
     */
    private static final int CONNECT_TIMEOUT_MS = 45_000;
    private static final int READ_TIMEOUT_MS = 120_000;

    /** Called with each connection before its request is sent. */
    public ConnectionFilter RequestFilter;
    /** Called with each connection once its response status and headers arrived. */
    public ConnectionFilter ResponseFilter;

    private final String baseUrl;
    private final Gson gson = new Gson();

    /**
     * Installs a CookieManager accepting all cookies as the default CookieHandler when there is
     * none, so the connections keep the session cookie.
     */
    public JsonServiceClient(String baseUrl) {
        // One trailing slash is dropped so createUrl never produces a double slash; e.g. "base/"
        // becomes "base".
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
        // Locking on the class stops two clients built at once from both seeing no handler and
        // installing two managers; an existing handler is kept.
        synchronized (JsonServiceClient.class) {
            if (CookieHandler.getDefault() == null) {
                CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
            }
        }
    }

    /**
     * The verb send uses: always POST.
     */
    public static String GetSendMethod(Object request) {
        return "POST";
    }

    /**
     * The request's URL without query string.
     */
    public String createUrl(Object request) {
        // Only the simple class name is used, e.g. PelnoVelAPI.Authenticate goes to
        // /json/reply/Authenticate, so two same-named classes from different packages reach the
        // same endpoint.
        return baseUrl + "/json/reply/" + request.getClass().getSimpleName();
    }

    public <T> T send(IReturn<T> request) throws IOException {
        return execute("POST", request);
    }

    public <T> T get(IReturn<T> request) throws IOException {
        return execute("GET", request);
    }

    public <T> T put(IReturn<T> request) throws IOException {
        return execute("PUT", request);
    }

    public <T> T delete(IReturn<T> request) throws IOException {
        return execute("DELETE", request);
    }

    @SuppressWarnings("unchecked")
    private <T> T execute(String method, IReturn<T> request) throws IOException {
        Type responseType = responseType(request.getClass());
        // Only POST and PUT send a body; GET, DELETE and any other verb put the fields in the
        // query string instead.
        boolean hasBody = method.equals("POST") || method.equals("PUT");
        String url = hasBody ? createUrl(request) : createUrl(request) + queryString(request);
        Log.debug(method + " " + url);

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setRequestProperty("Accept", "application/json");
            byte[] body = null;
            if (hasBody) {
                body = gson.toJson(request).getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            }
            // Runs after the default headers are set and before the body is written, so the filter
            // can still add or override headers.
            if (RequestFilter != null) RequestFilter.exec(connection);
            if (body != null) {
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }

            // getResponseCode sends the request and waits for the reply; an IOException here
            // propagates to the caller.
            int status = connection.getResponseCode();
            // Also runs for error statuses, before the exception is thrown.
            if (ResponseFilter != null) ResponseFilter.exec(connection);
            if (status >= 400) {
                // readText returns empty text when the error stream is null, and responseStatus
                // then yields null.
                String text = readText(connection.getErrorStream());
                Log.error(method + " " + url + ": " + status + " " + text);
                throw new WebServiceException(status, connection.getResponseMessage(), responseStatus(text));
            }
            String text = readText(connection.getInputStream());
            // An empty or whitespace-only body gives null instead of a parsed object.
            return text.trim().isEmpty() ? null : (T) gson.fromJson(text, responseType);
        } finally {
            // disconnect runs on every path, including thrown exceptions.
            connection.disconnect();
        }
    }

    /**
     * T of the IReturn&lt;T&gt; that the class, or else its nearest superclass, implements
     * directly.
     */
    private static Type responseType(Class<?> requestClass) {
        // Walks up the superclasses but not into super-interfaces, so a request that gets IReturn
        // only through another interface is rejected.
        for (Class<?> c = requestClass; c != null; c = c.getSuperclass()) {
            for (Type type : c.getGenericInterfaces()) {
                if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == IReturn.class) {
                    return ((ParameterizedType) type).getActualTypeArguments()[0];
                }
            }
        }
        throw new IllegalArgumentException(requestClass.getName() + " does not implement IReturn<T>");
    }

    /**
     * "?name=value&..." of the request's non-null fields as Gson names them; a list or object is
     * given as its JSON. Empty when there is none.
     */
    private String queryString(Object request) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, JsonElement> field : gson.toJsonTree(request).getAsJsonObject().entrySet()) {
            JsonElement value = field.getValue();
            if (value.isJsonNull()) continue;
            // Strings, numbers and booleans go in as their text, e.g. 3 as "3"; arrays and objects
            // go in as compact JSON. Name and value are then both URL-encoded.
            String text = value.isJsonPrimitive() ? value.getAsString() : value.toString();
            query.append(query.length() == 0 ? '?' : '&')
                    .append(URLEncoder.encode(field.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(text, "UTF-8"));
        }
        return query.toString();
    }

    /**
     * The ResponseStatus of an error reply, or null when the reply is not JSON or has none.
     */
    private ResponseStatus responseStatus(String text) {
        try {
            ErrorReply reply = gson.fromJson(text, ErrorReply.class);
            return reply == null ? null : reply.responseStatus;
        } catch (RuntimeException notJson) {
            return null;
        }
    }

    private static String readText(InputStream in) throws IOException {
        // getErrorStream can return null when the response has no error body.
        if (in == null) return "";
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static class ErrorReply {
        /**
         * Accepts the field name in either PascalCase or camelCase.
         */
        @SerializedName(value = "ResponseStatus", alternate = "responseStatus")
        ResponseStatus responseStatus;
    }
}
