// Stand-in server support (not a real server): the loopback HTTP plumbing the replacement servers share.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in server support (not the real servers): a loopback HTTP server with a small
 * case-insensitive router, the session store that every replacement server shares
 * (token to user id), the seed data of stubs/seed.json, and JSON helpers.
 */
public class StubHttp {

    /** One request as a handler sees it. */
    public static class Request {
        public String method;
        public String path;
        public Map<String, String> params = new HashMap<String, String>();
        public Map<String, String> query = new HashMap<String, String>();
        public byte[] bytes;
        public String token;
        public HttpExchange exchange;

        public String body() {
            return new String(bytes, StandardCharsets.UTF_8);
        }

        public JSONObject json() throws JSONException {
            String b = body().trim();
            return b.isEmpty() ? new JSONObject() : new JSONObject(b);
        }

        public String param(String name) {
            return params.get(name.toLowerCase(Locale.ROOT));
        }

        /** The signed-in user of the AccessToken header, or null. */
        public String userId() {
            return token == null ? null : SESSIONS.get(token);
        }
    }

    /** A handler's answer. */
    public static class Response {
        public int status;
        public String contentType;
        public byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    private static class Route {
        String method;
        String[] parts;
        boolean needsToken;
        Handler handler;
    }

    /** token -> user id, shared by every replacement server. */
    public static final Map<String, String> SESSIONS = new ConcurrentHashMap<String, String>();

    private static JSONObject seed;

    private final List<Route> routes = new ArrayList<Route>();
    private final HttpServer server;

    public StubHttp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::dispatch);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-http");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** http://127.0.0.1:port */
    public String root() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A route open to everyone; pattern like "Coachee/{id}/Info" (case-insensitive). */
    public StubHttp open(String method, String pattern, Handler handler) {
        return add(method, pattern, false, handler);
    }

    /** A route that answers 401 unless the AccessToken header names a session. */
    public StubHttp secured(String method, String pattern, Handler handler) {
        return add(method, pattern, true, handler);
    }

    private StubHttp add(String method, String pattern, boolean needsToken, Handler handler) {
        Route r = new Route();
        r.method = method;
        r.parts = split(pattern);
        r.needsToken = needsToken;
        r.handler = handler;
        routes.add(r);
        return this;
    }

    private static String[] split(String path) {
        String p = path;
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p.isEmpty() ? new String[0] : p.split("/");
    }

    private void dispatch(HttpExchange ex) throws IOException {
        Response response;
        try {
            response = route(ex);
        } catch (Exception e) {
            e.printStackTrace();
            response = new Response(500, "application/json; charset=utf-8",
                    ("{\"Code\":-1,\"Description\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8));
        }
        byte[] body = response.body == null ? new byte[0] : response.body;
        if (response.contentType != null) {
            ex.getResponseHeaders().set("Content-Type", response.contentType);
        }
        ex.sendResponseHeaders(response.status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        }
        ex.close();
    }

    private Response route(HttpExchange ex) throws Exception {
        String rawPath = ex.getRequestURI().getRawPath();
        String[] segs = split(rawPath);
        for (Route r : routes) {
            if (!r.method.equalsIgnoreCase(ex.getRequestMethod()) || r.parts.length != segs.length) {
                continue;
            }
            Map<String, String> params = new HashMap<String, String>();
            boolean match = true;
            for (int i = 0; i < segs.length && match; i++) {
                String seg = decode(segs[i]);
                String part = r.parts[i];
                if (part.startsWith("{") && part.endsWith("}")) {
                    params.put(part.substring(1, part.length() - 1).toLowerCase(Locale.ROOT), seg);
                } else {
                    match = part.equalsIgnoreCase(seg);
                }
            }
            if (!match) {
                continue;
            }
            Request req = new Request();
            req.exchange = ex;
            req.method = ex.getRequestMethod();
            req.path = rawPath;
            req.params = params;
            req.query = parseQuery(ex.getRequestURI().getRawQuery());
            req.bytes = readAll(ex.getRequestBody());
            req.token = ex.getRequestHeaders().getFirst("AccessToken");
            if (r.needsToken && req.userId() == null) {
                return json(401, new JSONObject().put("Code", 401).put("Description", "Unauthorized"));
            }
            Object out = r.handler.handle(req);
            if (out instanceof Response) {
                return (Response) out;
            }
            return json(200, out);
        }
        return json(404, new JSONObject().put("Code", 404).put("Description", "Not found: " + rawPath));
    }

    public static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        if (raw == null || raw.isEmpty()) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(decode(k).toLowerCase(Locale.ROOT), decode(v));
        }
        return q;
    }

    public static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** A JSON answer; value is a JSONObject, JSONArray or anything JSONObject can quote. */
    public static Response json(int status, Object value) {
        String text = value instanceof JSONObject || value instanceof JSONArray ? value.toString()
                : JSONObject.quote(String.valueOf(value));
        return new Response(status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public static Response html(String html) {
        return new Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    public static Response bytes(String contentType, byte[] body) {
        return new Response(200, contentType, body);
    }

    /** {"Code":0} */
    public static JSONObject ok() {
        try {
            return new JSONObject().put("Code", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new session for the user; returns its token. */
    public static String newSession(String userId) {
        String token = newId();
        SESSIONS.put(token, userId);
        return token;
    }

    /** A new id in the client's Guid text form: 32 lower-case hex digits. */
    public static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** An id in the client's text form (accepts hyphens and any case). */
    public static String id(String any) {
        return any == null ? null : any.replace("-", "").replace("{", "").replace("}", "").toLowerCase(Locale.ROOT);
    }

    /** The date text form of the client (UTC yyyy-MM-dd HH:mm:ss). */
    public static String date(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    public static String now() {
        return date(new Date());
    }

    /** Page `page` (1-based) of `size` items of the array. */
    public static JSONArray page(JSONArray all, int page, int size) {
        JSONArray out = new JSONArray();
        int from = Math.max(0, (page - 1) * size);
        for (int i = from; i < all.length() && i < from + size; i++) {
            out.put(all.opt(i));
        }
        return out;
    }

    /** stubs/seed.json, read once (a copy of one section for each caller). */
    public static synchronized JSONObject seed(String section) {
        try {
            if (seed == null) {
                seed = new JSONObject(new String(Files.readAllBytes(seedFile().toPath()), StandardCharsets.UTF_8));
            }
            return new JSONObject(seed.getJSONObject(section).toString());
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Where stubs/seed.json is (setting stubs.seed); the seeded images lie beside it. */
    static File seedFile() {
        return new File(System.getProperty("stubs.seed", "stubs/seed.json")).getAbsoluteFile();
    }

    public void stop() {
        server.stop(0);
    }
}
