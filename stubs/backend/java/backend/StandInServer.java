// Local stand-in for the app's backend server: HTTP plumbing, routing, generated images and the
// start/stop entry points. Standalone: mvn -q exec:java -Dexec.classpathScope=test
// -Dexec.mainClass=backend.StandInServer [-Dexec.args=PORT]   (default port 8765, bound to 127.0.0.1)
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * The server. Every answer is HTTP 200 with a JSON object; errors are {"ErrorCode","ErrorMessage"}.
 * The app is pointed at {@link #url()}, "http://127.0.0.1:PORT/api/" (trailing slash included). The
 * "api/" segment is there because the app joins some leading-slash paths as base+"/v1/..." and the
 * JDK server rejects request targets starting with "//"; under "api/" they arrive as "/api//v1/...",
 * which is normalised. Paths without the "api/" prefix are served too. State lives in memory per
 * instance, seeded from seed.json.
 */
public final class StandInServer {
    public static final int DEFAULT_PORT = 8765;
    /** The path prefix of the base URL (see the class comment). */
    public static final String PREFIX = "api/";
    private static StandInServer shared;

    static {
        // without it the JDK server's separate header and body writes meet delayed ACKs (~40 ms a call)
        if (System.getProperty("sun.net.httpserver.nodelay") == null) System.setProperty("sun.net.httpserver.nodelay", "true");
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final String baseUrl;
    final Data data;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, byte[]> images = Collections.synchronizedMap(new HashMap<String, byte[]>());

    /** Starts the shared instance (port 0 = any free port) and returns its base URL, "http://127.0.0.1:PORT/api/". */
    public static synchronized String start(int port) throws IOException {
        stop();
        shared = open(port);
        return shared.baseUrl;
    }

    public static synchronized void stop() {
        if (shared != null) {
            shared.close();
            shared = null;
        }
    }

    /**
     * The shared instance's seed, read live by the mobile config, layout and update-check answers:
     * a test edits it as the merchant edits the config (tabs, settings, layouts, app versions).
     */
    public static JsonObject seed() {
        return shared.data.seed;
    }

    /** Opens an independent instance with fresh state; close it with {@link #close()}. */
    public static StandInServer open(int port) throws IOException {
        return new StandInServer(port);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : DEFAULT_PORT;
        String url = start(port);
        System.out.println("Backend stand-in listening on " + url + "  (seeded account ava@shop.test / Passw0rd!)");
        Thread.currentThread().join();
    }

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 64);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/" + PREFIX;
        data = new Data(Data.loadSeed(), baseUrl);
        Catalog.register(this, data);
        Commerce.register(this, data);
        Accounts.register(this, data);
        Engagement.register(this, data);
        on("GET", "img/profile/{id}", r -> {
            byte[] b = data.profileImages.get(r.var("id"));
            if (b == null) throw new ApiError("NOT_FOUND", "No profile image");
            return new Raw(b, "image/jpeg");
        });
        on("GET", "img/{name}", r -> new Raw(png(r.var("name"), r.qi("w", 300), r.qi("h", 300)), "image/png"));
        pool = Executors.newCachedThreadPool(runnable -> {
            Thread t = new Thread(runnable, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public String url() {
        return baseUrl;
    }

    public void close() {
        http.stop(0);
        pool.shutdownNow();
        synchronized (data) {
            data.notifyAll();
        }
    }

    // ---- routing ----

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static final class Route {
        final String methods;
        final Pattern pattern;
        final List<String> names;
        final Handler handler;
        final boolean locked;

        Route(String methods, Pattern pattern, List<String> names, Handler handler, boolean locked) {
            this.methods = methods;
            this.pattern = pattern;
            this.names = names;
            this.handler = handler;
            this.locked = locked;
        }
    }

    /** methods like "GET|POST"; path segments "{name}" match one segment, "{name*}" the rest. */
    void on(String methods, String path, Handler h) {
        add(methods, path, h, true);
    }

    /** A route whose handler takes the state lock itself (long polls). */
    void onUnlocked(String methods, String path, Handler h) {
        add(methods, path, h, false);
    }

    private void add(String methods, String path, Handler h, boolean locked) {
        List<String> names = new ArrayList<>();
        Matcher m = Pattern.compile("\\{(\\w+)(\\*?)}").matcher(path);
        StringBuilder re = new StringBuilder();
        int last = 0;
        while (m.find()) {
            re.append(Pattern.quote(path.substring(last, m.start())));
            re.append(m.group(2).isEmpty() ? "([^/]+)" : "(.+)");
            names.add(m.group(1));
            last = m.end();
        }
        re.append(Pattern.quote(path.substring(last)));
        routes.add(new Route("|" + methods + "|", Pattern.compile(re.toString()), names, h, locked));
    }

    private void handle(HttpExchange ex) throws IOException {
        Object out;
        try {
            Req r = new Req(ex);
            if (Boolean.getBoolean("backend.log")) System.out.println("backend: " + r.method + " " + ex.getRequestURI());
            Route route = null;
            for (Route candidate : routes) {
                Matcher m = candidate.pattern.matcher(r.path);
                if (m.matches() && candidate.methods.contains("|" + r.method + "|")) {
                    for (int i = 0; i < candidate.names.size(); i++) {
                        r.vars.put(candidate.names.get(i), m.group(i + 1));
                    }
                    route = candidate;
                    break;
                }
            }
            if (route == null) {
                out = J.error("NOT_FOUND", "No endpoint for " + r.method + " /" + r.path);
            } else if (route.locked) {
                synchronized (data) {
                    out = route.handler.handle(r);
                }
            } else {
                out = route.handler.handle(r);
            }
        } catch (ApiError e) {
            out = e.toJson();
        } catch (Exception e) {
            e.printStackTrace();
            out = J.error("SERVER_ERROR", String.valueOf(e));
        }
        byte[] body;
        String type = "application/json; charset=utf-8";
        if (out instanceof Raw) {
            body = ((Raw) out).bytes;
            type = ((Raw) out).type;
        } else {
            body = J.GSON.toJson(out == null ? JsonNull.INSTANCE : (JsonElement) out).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    // ---- request / response types ----

    /** A non-JSON answer (images, web pages). */
    static final class Raw {
        final byte[] bytes;
        final String type;

        Raw(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }

        static Raw html(String html) {
            return new Raw(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
        }
    }

    /** An error answered as {"ErrorCode","ErrorMessage"} (plus extra keys) with HTTP 200. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;
        final JsonObject extra;

        ApiError(String code, String message) {
            this(code, message, null);
        }

        ApiError(String code, String message, JsonObject extra) {
            super(message);
            this.code = code;
            this.extra = extra;
        }

        JsonObject toJson() {
            JsonObject o = extra == null ? new JsonObject() : extra;
            o.addProperty("ErrorCode", code);
            o.addProperty("ErrorMessage", getMessage());
            return o;
        }
    }

    /** One parsed request. */
    static final class Req {
        final String method;
        final String path;
        final Map<String, String> vars = new HashMap<>();
        final Map<String, List<String>> query = new LinkedHashMap<>();
        final Headers headers;
        final byte[] raw;
        private JsonObject body;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod().toUpperCase();
            headers = ex.getRequestHeaders();
            String rawPath = ex.getRequestURI().getRawPath();
            StringBuilder p = new StringBuilder();
            for (String seg : rawPath.split("/+")) {
                if (!seg.isEmpty()) {
                    p.append(p.length() > 0 ? "/" : "").append(decode(seg.replace("+", "%2B")));
                }
            }
            String normal = p.toString();
            path = normal.equals("api") ? "" : normal.startsWith(PREFIX) ? normal.substring(PREFIX.length()) : normal;
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    if (pair.isEmpty()) continue;
                    int eq = pair.indexOf('=');
                    String k = decode(eq < 0 ? pair : pair.substring(0, eq));
                    String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
                    query.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
                }
            }
            try (InputStream in = ex.getRequestBody()) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
                raw = bos.toByteArray();
            }
        }

        static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }

        String var(String k) {
            return vars.get(k);
        }

        String q(String k) {
            List<String> v = query.get(k);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        List<String> qs(String k) {
            List<String> v = query.get(k);
            return v == null ? Collections.<String>emptyList() : v;
        }

        int qi(String k, int def) {
            try {
                return Integer.parseInt(q(k).trim());
            } catch (Exception e) {
                return def;
            }
        }

        String header(String k) {
            return headers.getFirst(k);
        }

        /** The body as a JSON object: JSON as sent, form-encoded pairs as strings, else empty. */
        JsonObject body() {
            if (body != null) return body;
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            body = new JsonObject();
            if (text.startsWith("{")) {
                try {
                    body = JsonParser.parseString(text).getAsJsonObject();
                } catch (Exception e) {
                    throw new ApiError("INVALID_REQUEST", "Body is not valid JSON");
                }
            } else if (!text.isEmpty() && !text.equals("null")) {
                for (String pair : text.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) body.addProperty(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
            return body;
        }

        /** A parameter from the query, else from the body. */
        String param(String k) {
            String v = q(k);
            return v != null ? v : J.str(body(), k);
        }
    }

    // ---- images: solid colour PNGs generated in code ----

    private byte[] png(String name, int w, int h) throws IOException {
        String hex = name.replaceAll("\\.[a-zA-Z]+$", "");
        if (!hex.matches("[0-9a-fA-F]{6}")) throw new ApiError("NOT_FOUND", "Unknown image " + name);
        w = Math.max(1, Math.min(w, 1600));
        h = Math.max(1, Math.min(h, 1600));
        String key = hex + w + "x" + h;
        byte[] cached = images.get(key);
        if (cached != null) return cached;
        int rgb = Integer.parseInt(hex, 16);
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            byte[] row = new byte[1 + 3 * w];
            for (int x = 0; x < w; x++) {
                row[1 + 3 * x] = (byte) (rgb >> 16);
                row[2 + 3 * x] = (byte) (rgb >> 8);
                row[3 + 3 * x] = (byte) rgb;
            }
            for (int y = 0; y < h; y++) z.write(row);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
                (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        images.put(key, out.toByteArray());
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        int n = data.length;
        out.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}
