// Stand-in for the app's web API (the endpoints of service/RequestClient under /api/v1), for
// running the app and tests here, where the real server can't be reached. A loopback HTTP server
// (JDK com.sun.net.httpserver) that answers from a plain data file (stubs/data.json); see Api.
package apistub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The running stand-in: binds 127.0.0.1 on a free port and serves under {@link #CONTEXT}.
 * Every request is logged as "METHOD /path?query" (path without the context, query decoded).
 */
public final class ApiServer {

    public static final String CONTEXT = "/api/v1";

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final Api mApi;
    private final List<String> mRequests = new ArrayList<>();
    private volatile boolean mAvailable = true;

    private ApiServer(Api api) throws IOException {
        mApi = api;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        mServer.createContext(CONTEXT, this::handle);
        mExecutor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "api-stub");
            thread.setDaemon(true);
            return thread;
        });
        mServer.setExecutor(mExecutor);
        mServer.start();
    }

    /** Loads the data file and starts serving it; the user's My Charities live in memory from here. */
    public static ApiServer start(File dataFile) throws IOException {
        return new ApiServer(Api.load(dataFile));
    }

    /** The value for the app's endpoint setting, e.g. "http://127.0.0.1:40123/api/v1". */
    public String getEndpoint() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + CONTEXT;
    }

    /** While false every request is answered 503 with an empty JSON object (still logged). */
    public void setAvailable(boolean available) {
        mAvailable = available;
    }

    /** The requests received so far, oldest first, e.g. "GET /search/?term=food&rated=2&limit=20&offset=0&app_id=...". */
    public List<String> getRequests() {
        synchronized (mRequests) {
            return new ArrayList<>(mRequests);
        }
    }

    public void clearRequests() {
        synchronized (mRequests) {
            mRequests.clear();
        }
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Api.Reply reply;
        try {
            String method = exchange.getRequestMethod().toUpperCase();
            String path = exchange.getRequestURI().getRawPath().substring(CONTEXT.length());
            if (path.isEmpty()) {
                path = "/";
            }
            path = decode(path);
            String rawQuery = exchange.getRequestURI().getRawQuery();
            Map<String, String> query = new LinkedHashMap<>();
            StringBuilder logged = new StringBuilder(method).append(' ').append(path);
            if (rawQuery != null && !rawQuery.isEmpty()) {
                logged.append('?');
                for (String pair : rawQuery.split("&")) {
                    if (pair.isEmpty()) {
                        continue;
                    }
                    int eq = pair.indexOf('=');
                    String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                    String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                    query.put(key, value);
                    if (logged.charAt(logged.length() - 1) != '?') {
                        logged.append('&');
                    }
                    logged.append(key).append('=').append(value);
                }
            }
            synchronized (mRequests) {
                mRequests.add(logged.toString());
            }
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            reply = mAvailable ? mApi.answer(method, path, query, body)
                    : new Api.Reply(503, new JsonObject());
        } catch (Exception | Error e) {
            e.printStackTrace();
            reply = Api.error(500, "Stand-in failed: " + e);
        }
        byte[] bytes = Api.GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Starts with args[0], else the system property api.data, else stubs/data.json; prints the endpoint and waits. */
    public static void main(String[] args) throws Exception {
        String data = args.length > 0 ? args[0] : System.getProperty("api.data", "stubs/data.json");
        ApiServer server = start(new File(data));
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println(server.getEndpoint());
        System.out.flush();
        Thread.currentThread().join();
    }
}
