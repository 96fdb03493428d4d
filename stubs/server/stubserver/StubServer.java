/*
 * Serves JSON routes from an in-memory store on the loopback address. The constructor lets each
 * area register its routes, start binds an HttpServer backed by a daemon thread pool, and handle
 * answers GET /files/NAME with stored bytes and hands every other request to answer. answer strips
 * leading slashes, looks up the route, parses the body as a JSON object and runs the route while
 * holding the store's monitor. It wraps the route's result or ApiError in a code/msg/data
 * envelope; any other exception becomes code 500, and the HTTP status is 200 in every case.
 */
package stubserver;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's server replacement: in-memory, on localhost. Every request is {@code POST /<path>} with a JSON
 * object body (the params) and a {@code token} header; every reply is {@code {"code","msg","data"}}
 * (code "0"/"ok" on success; a route's {@link ApiError} gives its code and message; an unknown path gives
 * "404" "no such request").
 */
public class StubServer {
    static final ObjectMapper JSON = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final Store store = new Store();
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private HttpServer http;
    private ExecutorService executor;

    public StubServer() {
        // one line per area
        UserRoutes.register(this);
        SystemRoutes.register(this);
        H5Routes.register(this);
        MainRoutes.register(this);
        AccountRoutes.register(this);
        ProfileRoutes.register(this);
        VipRoutes.register(this);
        TrendRoutes.register(this);
        CollectRoutes.register(this);
        UpDownRoutes.register(this);
    }

    /** Registers (or replaces) the route for {@code path} (leading "/" optional). */
    public StubServer route(String path, Route r) {
        routes.put(strip(path), r);
        return this;
    }

    /** The route registered for {@code path}, or null (so an area can extend another's route). */
    public Route routeOf(String path) {
        return routes.get(strip(path));
    }

    public Store store() {
        return store;
    }

    /** Starts on localhost; {@code port} 0 takes a free port (see {@link #getPort()}). */
    public synchronized StubServer start(int port) throws IOException {
        if (http != null) {
            return this;
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public synchronized int getPort() {
        return http == null ? -1 : http.getAddress().getPort();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String get = "GET".equals(ex.getRequestMethod()) ? strip(ex.getRequestURI().getPath()) : "";
        byte[] file = get.startsWith("files/") ? store.files.get(get.substring(6)) : null;
        if (file != null) { // a stored image (ProfileRoutes)
            ex.getResponseHeaders().set("Content-Type", "image/jpeg");
            ex.sendResponseHeaders(200, file.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(file);
            }
            return;
        }
        byte[] out;
        try {
            out = answer(ex);
        } catch (Exception e) {
            e.printStackTrace();
            out = JSON.writeValueAsBytes(envelope("500", "server error: " + e, null));
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    @SuppressWarnings("unchecked")
    private byte[] answer(HttpExchange ex) throws IOException {
        String path = strip(ex.getRequestURI().getPath());
        String body;
        try (InputStream in = ex.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
        Route route = routes.get(path);
        if (route == null) {
            return JSON.writeValueAsBytes(envelope("404", "no such request", null));
        }
        Map<String, Object> params;
        try {
            params = body.isEmpty() ? new LinkedHashMap<>() : JSON.readValue(body, LinkedHashMap.class);
        } catch (IOException e) {
            return JSON.writeValueAsBytes(envelope("400", "body is not a JSON object", null));
        }
        Call call = new Call(this, path, params, ex.getRequestHeaders().getFirst("token"));
        synchronized (store) {
            try {
                return JSON.writeValueAsBytes(envelope("0", "ok", route.handle(call)));
            } catch (ApiError e) {
                return JSON.writeValueAsBytes(envelope(e.getCode(), e.getMsg(), null));
            }
        }
    }

    private static Map<String, Object> envelope(String code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        m.put("data", data);
        return m;
    }

    private static String strip(String path) {
        String p = path == null ? "" : path.trim();
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        return p;
    }

    /** Runs the server alone: port from {@code -Dstub.port} (default 8090); stays up until killed. */
    public static void main(String[] args) throws Exception {
        StubServer s = new StubServer().start(Integer.getInteger("stub.port", 8090));
        System.out.println("Stub server: http://localhost:" + s.getPort() + "/");
        new CountDownLatch(1).await();
    }
}
