/*
 * Local stand-in for the network services the app talks to: the Instagram v1 API (OAuth authorize and
 * token exchange, media search, likes), Instagram's web logout page, the PhotoMap location endpoint
 * and the image URLs. It listens on 127.0.0.1:443 (TLS, key from a PKCS12 keystore) and 127.0.0.1:80;
 * the JVM maps the service host names to 127.0.0.1 with -Djdk.net.hosts.file=stubs/hosts. Photos,
 * users and caller addresses come from stubs/data/photos.json; codes, tokens and likes are kept in memory.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class StubServer {

    private static StubServer running;

    private static final int MAX_RESULTS = 20;
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private final SecureRandom random = new SecureRandom();
    private final long startSeconds = System.currentTimeMillis() / 1000L;
    private final JsonObject data;
    private final Map<String, JsonObject> photos = new LinkedHashMap<>();
    private final Map<String, Integer> likeCounts = new HashMap<>();
    private final Map<String, Set<String>> likers = new HashMap<>();          // media id -> user ids
    private final Map<String, String> codes = new ConcurrentHashMap<>();        // code -> redirect_uri
    private final Map<String, String> tokens = new ConcurrentHashMap<>();       // token -> user id
    private final Set<String> imagePaths = new HashSet<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final List<HttpServer> servers = new ArrayList<>();
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });

    /** Starts the server once per JVM (idempotent) and returns the running instance. */
    public static synchronized StubServer start() {
        if (running == null) {
            StubServer s = new StubServer(System.getProperty("stubs.data", "stubs/data/photos.json"));
            try {
                s.listen(Integer.getInteger("stubs.http.port", 80), Integer.getInteger("stubs.https.port", 443));
            } catch (Exception e) {
                s.stopServers();
                throw new IllegalStateException("stand-in server failed to start: " + e, e);
            }
            running = s;
        }
        return running;
    }

    /** Stops both listeners; a later start() creates a fresh instance. */
    public void stop() {
        synchronized (StubServer.class) {
            stopServers();
            if (running == this) running = null;
        }
    }

    private StubServer(String dataFile) {
        try (Reader r = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(r, JsonObject.class);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read stub data " + dataFile, e);
        }
        for (JsonElement e : data.getAsJsonArray("photos")) {
            JsonObject p = e.getAsJsonObject();
            String id = p.get("id").getAsString();
            photos.put(id, p);
            likeCounts.put(id, p.get("likes").getAsInt());
            likers.put(id, new HashSet<>());
            JsonObject img = p.getAsJsonObject("images");
            imagePaths.add(URI.create(img.get("low").getAsString()).getPath());
            imagePaths.add(URI.create(img.get("standard").getAsString()).getPath());
        }
        for (Map.Entry<String, JsonElement> u : data.getAsJsonObject("users").entrySet())
            imagePaths.add(URI.create(u.getValue().getAsJsonObject().get("profile_picture").getAsString()).getPath());
    }

    private void listen(int httpPort, int httpsPort) throws Exception {
        String ksPath = System.getProperty("stubs.keystore", "target/stubs/server.p12");
        char[] pass = System.getProperty("stubs.keystore.password", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ksPath)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        servers.add(https);
        servers.add(HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0));
        for (HttpServer s : servers) {
            // One handler serves both listeners, so the Instagram API paths answer over plain HTTP
            // as well as over TLS.
            s.createContext("/", this::handle);
            s.setExecutor(executor);
            s.start();
        }
    }

    private void stopServers() {
        for (HttpServer s : servers) s.stop(0);
        servers.clear();
        executor.shutdownNow();
    }

    // ---- test helpers ----

    /** Request lines received so far, "METHOD path?query", oldest first. */
    public List<String> requests() { return new ArrayList<>(requests); }

    public void clearRequests() { requests.clear(); }

    public synchronized int likeCount(String mediaId) {
        Integer n = likeCounts.get(mediaId);
        return n == null ? -1 : n;
    }

    public synchronized boolean isLikedBy(String mediaId, String token) {
        String user = token == null ? null : tokens.get(token);
        return user != null && likers.containsKey(mediaId) && likers.get(mediaId).contains(user);
    }

    /** Server start time in epoch seconds; photo created_time = this - age_minutes * 60. */
    public long startSeconds() { return startSeconds; }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod().toUpperCase();
            URI uri = ex.getRequestURI();
            String raw = uri.getRawQuery();
            requests.add(method + " " + uri.getRawPath() + (raw == null ? "" : "?" + raw));
            Map<String, String> q = parseForm(raw);
            String path = uri.getPath();
            String p = path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
            if (p.equals("/oauth/authorize") && method.equals("GET")) authorize(ex, q);
            else if (p.equals("/oauth/access_token") && method.equals("POST")) accessToken(ex, parseForm(body(ex)));
            else if (p.equals("/v1/media/search") && method.equals("GET")) search(ex, q);
            else if (p.matches("/v1/media/[^/]+/likes") && (method.equals("POST") || method.equals("DELETE"))) {
                if (method.equals("POST")) q.putAll(parseForm(body(ex)));
                like(ex, p.split("/")[3], q.get("access_token"), method.equals("POST"));
            } else if (p.equals("/accounts/logout") && method.equals("GET"))
                send(ex, 200, "text/html; charset=utf-8", "<html><body><p>You have been logged out.</p></body></html>"
                        .getBytes(StandardCharsets.UTF_8));
            else if (p.equals("/api/getlocation") && method.equals("GET")) location(ex, q);
            else if (path.startsWith("/images/") && method.equals("GET") && imagePaths.contains(path))
                send(ex, 200, "image/png", png(path));
            else error(ex, 404, "APINotFoundError", "no such endpoint: " + method + " " + path);
        } catch (RuntimeException e) {
            error(ex, 500, "APIError", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    // ---- OAuth ----

    private void authorize(HttpExchange ex, Map<String, String> q) throws IOException {
        String redirect = q.get("redirect_uri");
        if (isEmpty(q.get("client_id")) || isEmpty(redirect) || !"code".equals(q.get("response_type"))) {
            error(ex, 400, "OAuthException", "client_id, redirect_uri and response_type=code are required");
            return;
        }
        // Issues a code at once, with no login or consent page and no check that client_id names a
        // registered app, whereas Instagram's authorize endpoint shows a login page first.
        String code = randomHex(16);
        codes.put(code, redirect);
        ex.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code);
        send(ex, 302, "text/html", new byte[0]);
    }

    private void accessToken(HttpExchange ex, Map<String, String> f) throws IOException {
        // Only code and redirect_uri are read from the form; client_id, client_secret and
        // grant_type, which Instagram requires, are ignored, and every token issued belongs to the
        // data file's signed_in user.
        String code = f.get("code");
        String redirect = code == null ? null : codes.get(code);
        if (redirect == null) {
            error(ex, 400, "OAuthException", "No matching code found.");
            return;
        }
        // redirect_uri is compared only when it is sent, whereas Instagram requires it in the
        // token exchange.
        if (f.get("redirect_uri") != null && !redirect.equals(f.get("redirect_uri"))) {
            error(ex, 400, "OAuthException", "Redirect URI doesn't match original redirect URI");
            return;
        }
        if (codes.remove(code) == null) {                 // a concurrent exchange already used it
            error(ex, 400, "OAuthException", "No matching code found.");
            return;
        }
        JsonObject me = data.getAsJsonObject("signed_in");
        String token = me.get("id").getAsString() + "." + randomHex(20);
        tokens.put(token, me.get("id").getAsString());
        JsonObject user = new JsonObject();
        for (String k : new String[] {"id", "username", "full_name", "profile_picture"}) user.add(k, me.get(k));
        JsonObject out = new JsonObject();
        out.addProperty("access_token", token);
        out.add("user", user);
        json(ex, 200, out);
    }

    // ---- media ----

    private void search(HttpExchange ex, Map<String, String> q) throws IOException {
        String token = q.get("access_token");
        String userId = null;
        if (token != null) {
            userId = tokens.get(token);
            if (userId == null) {
                error(ex, 400, "OAuthAccessTokenException", "The access_token provided is invalid.");
                return;
            }
        } else if (isEmpty(q.get("client_id"))) {
            error(ex, 400, "OAuthParameterException", "Missing client_id or access_token URL parameter.");
            return;
        }
        double lat, lng, dist;
        long min, max;
        try {
            lat = Double.parseDouble(q.get("lat"));
            lng = Double.parseDouble(q.get("lng"));
            dist = q.containsKey("distance") ? Double.parseDouble(q.get("distance")) : 1000;
            min = q.containsKey("min_timestamp") ? Long.parseLong(q.get("min_timestamp")) : Long.MIN_VALUE;
            max = q.containsKey("max_timestamp") ? Long.parseLong(q.get("max_timestamp")) : Long.MAX_VALUE;
        } catch (RuntimeException e) {
            error(ex, 400, "APIInvalidParametersError", "lat, lng, distance and timestamps must be numbers");
            return;
        }
        int limit = MAX_RESULTS;
        if (q.containsKey("count")) try { limit = Math.max(1, Math.min(MAX_RESULTS, Integer.parseInt(q.get("count")))); }
        catch (NumberFormatException ignored) { }
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject p : photos.values()) {
            long t = createdTime(p);
            if (t >= min && t <= max && metres(lat, lng, p.get("latitude").getAsDouble(), p.get("longitude").getAsDouble()) <= dist)
                hits.add(p);
        }
        hits.sort((a, b) -> a.get("age_minutes").getAsLong() != b.get("age_minutes").getAsLong()
                ? Long.compare(a.get("age_minutes").getAsLong(), b.get("age_minutes").getAsLong())
                : a.get("id").getAsString().compareTo(b.get("id").getAsString()));
        JsonArray list = new JsonArray();
        for (JsonObject p : hits.subList(0, Math.min(limit, hits.size()))) list.add(media(p, userId));
        JsonObject out = new JsonObject();
        out.add("meta", meta200());
        out.add("data", list);
        json(ex, 200, out);
    }

    private synchronized JsonObject media(JsonObject p, String viewerId) {
        String id = p.get("id").getAsString();
        JsonObject m = new JsonObject();
        m.addProperty("id", id);
        // Every result is typed image, while Instagram's media search can also return videos.
        m.addProperty("type", "image");
        m.addProperty("created_time", Long.toString(createdTime(p)));
        JsonObject loc = new JsonObject();
        loc.add("latitude", p.get("latitude"));
        loc.add("longitude", p.get("longitude"));
        loc.add("name", p.get("place"));
        m.add("location", loc);
        JsonObject likes = new JsonObject();
        likes.addProperty("count", likeCounts.get(id));
        m.add("likes", likes);
        JsonArray comments = new JsonArray();
        for (JsonElement e : p.getAsJsonArray("comments")) {
            JsonObject c = new JsonObject();
            c.add("text", e.getAsJsonObject().get("text"));
            c.add("from", userJson(e.getAsJsonObject().get("from").getAsString()));
            comments.add(c);
        }
        JsonObject cs = new JsonObject();
        cs.addProperty("count", comments.size());
        cs.add("data", comments);
        m.add("comments", cs);
        JsonObject images = new JsonObject();
        // The reported sizes of 306 and 612 pixels do not match the 16x16 PNG that handle serves
        // for these image paths.
        images.add("low_resolution", image(p.getAsJsonObject("images").get("low").getAsString(), 306));
        images.add("standard_resolution", image(p.getAsJsonObject("images").get("standard").getAsString(), 612));
        m.add("images", images);
        JsonArray inPhoto = new JsonArray();
        for (JsonElement e : p.getAsJsonArray("users_in_photo")) {
            JsonObject u = e.getAsJsonObject(), pos = new JsonObject(), entry = new JsonObject();
            pos.add("x", u.get("x"));
            pos.add("y", u.get("y"));
            entry.add("position", pos);
            entry.add("user", userJson(u.get("username").getAsString()));
            inPhoto.add(entry);
        }
        m.add("users_in_photo", inPhoto);
        JsonArray tags = new JsonArray();
        for (JsonElement t : p.getAsJsonArray("tags")) tags.add(new JsonPrimitive(t.getAsString()));
        m.add("tags", tags);
        m.add("user", userJson(p.get("user").getAsString()));
        m.addProperty("user_has_liked", viewerId != null && likers.get(id).contains(viewerId));
        return m;
    }

    private void like(HttpExchange ex, String mediaId, String token, boolean add) throws IOException {
        String userId = token == null ? null : tokens.get(token);
        if (userId == null) {
            error(ex, 400, token == null ? "OAuthParameterException" : "OAuthAccessTokenException",
                    token == null ? "Missing access_token." : "The access_token provided is invalid.");
            return;
        }
        synchronized (this) {
            if (!photos.containsKey(mediaId)) {
                error(ex, 400, "APINotFoundError", "invalid media id");
                return;
            }
            boolean changed = add ? likers.get(mediaId).add(userId) : likers.get(mediaId).remove(userId);
            if (changed) likeCounts.put(mediaId, likeCounts.get(mediaId) + (add ? 1 : -1));
        }
        JsonObject out = new JsonObject();
        out.add("meta", meta200());
        out.add("data", null);
        json(ex, 200, out);
    }

    // ---- PhotoMap location ----

    private void location(HttpExchange ex, Map<String, String> q) throws IOException {
        if (isEmpty(q.get("key"))) {
            send(ex, 403, "application/json; charset=utf-8", "{\"error\":\"missing key\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonElement a = data.getAsJsonObject("addresses").get(ex.getRemoteAddress().getAddress().getHostAddress());
        if (a == null) {
            send(ex, 404, "application/json; charset=utf-8", "{\"error\":\"unknown address\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject out = new JsonObject();
        out.addProperty("latitude", a.getAsJsonObject().get("latitude").getAsString());
        out.addProperty("longitude", a.getAsJsonObject().get("longitude").getAsString());
        json(ex, 200, out);
    }

    // ---- helpers ----

    private long createdTime(JsonObject p) { return startSeconds - p.get("age_minutes").getAsLong() * 60L; }

    private JsonObject userJson(String username) {
        JsonObject u = new JsonObject();
        u.addProperty("username", username);
        JsonElement known = data.getAsJsonObject("users").get(username);
        if (known != null) {
            u.add("id", known.getAsJsonObject().get("id"));
            u.add("full_name", known.getAsJsonObject().get("full_name"));
            u.add("profile_picture", known.getAsJsonObject().get("profile_picture"));
        }
        return u;
    }

    private static JsonObject image(String url, int size) {
        JsonObject i = new JsonObject();
        i.addProperty("url", url);
        i.addProperty("width", size);
        i.addProperty("height", size);
        return i;
    }

    private static JsonObject meta200() {
        JsonObject meta = new JsonObject();
        meta.addProperty("code", 200);
        return meta;
    }

    /** Great-circle distance in metres (haversine, mean Earth radius). */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** A solid-colour PNG, 16x16 pixels, its colour derived from the image path. */
    static byte[] png(String name) throws IOException {
        // Every served image path, profile pictures included, gets this generated picture instead
        // of a photo; ORing in 0x404040 keeps each colour channel at 0x40 or above.
        int w = 16, h = 16, rgb = name.hashCode() & 0xFFFFFF | 0x404040;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < h; y++) {
                z.write(0);                                   // filter: none
                for (int x = 0; x < w; x++) { z.write(rgb >> 16); z.write(rgb >> 8); z.write(rgb); }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", new byte[] {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[] {(byte) (body.length >>> 24), (byte) (body.length >>> 16), (byte) (body.length >>> 8), (byte) body.length});
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        out.write(t);
        out.write(body);
        long c = crc.getValue();
        out.write(new byte[] {(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static boolean isEmpty(String s) { return s == null || s.isEmpty(); }

    private static String body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
            return b.toString("UTF-8");
        }
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            try {
                m.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                        i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            } catch (IOException | IllegalArgumentException ignored) { }
        }
        return m;
    }

    private static void error(HttpExchange ex, int status, String type, String message) throws IOException {
        JsonObject meta = new JsonObject();
        meta.addProperty("error_type", type);
        meta.addProperty("code", status);
        meta.addProperty("error_message", message);
        JsonObject out = new JsonObject();
        out.add("meta", meta);
        json(ex, status, out);
    }

    private static void json(HttpExchange ex, int status, JsonObject body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }
}
