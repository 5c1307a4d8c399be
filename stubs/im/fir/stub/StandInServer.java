/*
 * Stand-in for the app-distribution service's API and the SDK's report/version service, which cannot be
 * had here. Plain JDK HTTP server over an in-memory store, bound to loopback (127.0.0.1) only.
 */
package im.fir.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {
    private static final class Account { String email, password, name, token; boolean confirmed; }
    private static final class App { String id, type, name, shortName, bundleId, iconUrl; long genreId, createdAt; }
    private static final class Version { int code; String name, changelog, url; }

    private static final Pattern REQUEST_ID = Pattern.compile("\"request_id\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern OAUTH = Pattern.compile("/api/v2/oauth/(sina|qq|github)/callback");
    private static final Pattern ICON = Pattern.compile("/icons/([\\w.-]+)\\.png");
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Map<String, Account> accounts = new LinkedHashMap<>();   // email -> account
    private final Map<String, String> tokens = new HashMap<>();            // access token -> email
    private final Map<String, String> sessions = new HashMap<>();          // cookie value -> email
    private final Map<String, List<App>> apps = new HashMap<>();           // owner email -> apps
    private final Map<String, Version> versions = new HashMap<>();         // app id -> latest version
    private final List<String[]> feedback = new ArrayList<>();             // {email, content, info}
    private final Map<String, String> reports = new HashMap<>();           // request_id -> body
    private HttpServer server;

    public static StandInServer start(int port, File seed) throws IOException {
        StandInServer s = new StandInServer();
        if (seed != null) s.loadSeed(seed);
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    public synchronized int feedbackCount() { return feedback.size(); }

    public synchronized boolean hasReport(String requestId) { return reports.containsKey(requestId); }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : manifestPort();
        File seed = new File(args.length > 1 ? args[1] : "stubs/seed.txt");
        StandInServer s = start(port, seed);
        System.out.println("stand-in server on http://127.0.0.1:" + s.port());
    }

    private static int manifestPort() {
        try {
            String xml = new String(Files.readAllBytes(new File("src/main/AndroidManifest.xml").toPath()), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("<meta-data[^>]*>").matcher(xml);
            while (m.find()) {
                String tag = m.group();
                if (!tag.contains("android:name=\"FIR_API_BASE\"")) continue;
                Matcher v = Pattern.compile("android:value\\s*=\\s*\"http://127\\.0\\.0\\.1:(\\d+)").matcher(tag);
                if (v.find()) return Integer.parseInt(v.group(1));
            }
        } catch (IOException | RuntimeException ignored) { }
        return 18080;
    }

    private synchronized void loadSeed(File f) throws IOException {
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) continue;
            String[] p = line.split("\t", -1);
            if (p[0].equals("account") && p.length >= 4) {
                newAccount(p[1], p[2], p[3], true);
            } else if (p[0].equals("app") && p.length >= 10) {
                App a = new App();
                a.id = p[2]; a.type = p[3]; a.name = p[4]; a.shortName = p[5]; a.bundleId = p[6];
                a.genreId = Long.parseLong(p[7].trim()); a.createdAt = Long.parseLong(p[8].trim());
                a.iconUrl = p[9].isEmpty() ? null : p[9];
                apps.computeIfAbsent(p[1], k -> new ArrayList<>()).add(a);
            } else if (p[0].equals("version") && p.length >= 6) {
                Version v = new Version();
                v.code = Integer.parseInt(p[2].trim()); v.name = p[3]; v.changelog = p[4]; v.url = p[5];
                versions.put(p[1], v);
            } else {
                throw new IOException("bad seed line: " + line);
            }
        }
    }

    private Account newAccount(String email, String password, String name, boolean confirmed) {
        Account a = new Account();
        a.email = email; a.password = password; a.name = name; a.confirmed = confirmed; a.token = randomHex(16);
        accounts.put(email, a);
        tokens.put(a.token, email);
        return a;
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    // ---- request handling ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            Matcher icon = ICON.matcher(ex.getRequestURI().getPath());
            if (ex.getRequestMethod().equals("GET") && icon.matches()) {
                sendIcon(ex, icon.group(1));
                return;
            }
            String[] r;
            synchronized (this) { r = route(ex); }
            send(ex, Integer.parseInt(r[0]), r[1]);
        } catch (RuntimeException e) {
            send(ex, 500, "{\"errors\":" + q(String.valueOf(e)) + "}");
        } finally {
            ex.close();
        }
    }

    /** Returns {status, jsonBody}; body null means no body. */
    private String[] route(HttpExchange ex) throws IOException {
        String m = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
        boolean get = m.equals("GET"), post = m.equals("POST");
        Matcher oauth = OAUTH.matcher(path);
        if (post && path.equals("/login")) {
            Map<String, String> f = parseForm(body(ex));
            Account a = accounts.get(f.getOrDefault("email", ""));
            String pw = f.getOrDefault("password", "");
            if (a == null) return res(400, "{\"code\":31,\"message\":\"user not found\"}");
            if (pw.isEmpty()) return res(400, "{\"code\":32,\"message\":\"password required\"}");
            if (!pw.equals(a.password)) return res(400, "{\"code\":10,\"message\":\"password mismatch\"}");
            newSession(ex, a);
            return res(200, loginBody(a));
        } else if (post && path.equals("/signup")) {
            Map<String, String> f = parseForm(body(ex));
            String email = f.getOrDefault("email", "").trim(), pw = f.getOrDefault("password", "");
            if (email.isEmpty() || pw.trim().isEmpty()) return res(400, "{\"code\":1,\"message\":\"email and password required\"}");
            if (accounts.containsKey(email)) return res(400, "{\"code\":61,\"message\":\"email registered\"}");
            String name = f.getOrDefault("name", "").trim();
            if (name.isEmpty()) name = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
            Account a = newAccount(email, pw, name, false);
            newSession(ex, a);
            return res(200, loginBody(a));
        } else if (get && (path.equals("/user") || path.equals("/user/info"))) {
            Account a = sessionAccount(ex);
            if (a == null) return res(401, "{\"message\":\"not signed in\"}");
            return res(200, "{\"access_token\":" + q(a.token) + "," + userFields(a) + "}");
        } else if (get && oauth.matches()) {
            String provider = oauth.group(1);
            String grant = query.getOrDefault("code", "");
            if (grant.isEmpty()) grant = query.getOrDefault("access_token", "");
            if (grant.isEmpty()) return res(400, "{\"message\":\"authorization denied\"}");
            String email = provider + "_" + grant + "@oauth.local";
            Account a = accounts.get(email);
            if (a == null) a = newAccount(email, randomHex(16), provider + " user", false);
            newSession(ex, a);
            ex.getResponseHeaders().set("Location", "/user/info");
            return res(302, null);
        } else if (get && path.equals("/apps")) {
            String email = tokens.get(query.getOrDefault("access_token", ""));
            if (email == null) return res(401, "{\"errors\":\"Authentication failed\"}");
            StringBuilder sb = new StringBuilder("[");
            for (App a : apps.getOrDefault(email, new ArrayList<>())) {
                if (sb.length() > 1) sb.append(',');
                sb.append("{\"id\":").append(q(a.id)).append(",\"type\":").append(q(a.type))
                  .append(",\"name\":").append(q(a.name)).append(",\"short\":").append(q(a.shortName))
                  .append(",\"bundle_id\":").append(q(a.bundleId)).append(",\"genre_id\":").append(a.genreId)
                  .append(",\"is_opened\":false,\"has_combo\":false,\"created_at\":").append(a.createdAt)
                  .append(",\"icon_url\":").append(q(a.iconUrl)).append('}');
            }
            return res(200, sb.append(']').toString());
        } else if (post && path.equals("/feedback")) {
            Map<String, String> f = parseForm(body(ex));
            String email = f.getOrDefault("email", "").trim(), content = f.getOrDefault("content", "");
            if (!EMAIL.matcher(email).matches() || content.trim().isEmpty()) return res(400, "{\"message\":\"invalid feedback\"}");
            feedback.add(new String[] {email, content, f.getOrDefault("info", "")});
            return res(200, "{\"status\":\"ok\"}");
        } else if (post && (path.equals("/sdk/init") || path.equals("/sdk/crash"))) {
            String b = body(ex);
            Matcher rid = REQUEST_ID.matcher(b);
            if (!rid.find()) return res(400, "{\"errors\":\"request_id missing\"}");
            String id = rid.group(1);
            if (reports.containsKey(id)) return res(200, "{\"errors\":\"request_id repeated\"}");
            reports.put(id, b);
            return res(200, "{\"status\":\"ok\"}");
        } else if (get && path.startsWith("/sdk/version/")) {
            Version v = versions.get(path.substring("/sdk/version/".length()));
            if (v == null) return res(404, "{\"errors\":\"app not found\"}");
            return res(200, "{\"version\":" + q(String.valueOf(v.code)) + ",\"versionShort\":" + q(v.name)
                    + ",\"changelog\":" + q(v.changelog) + ",\"installUrl\":" + q(v.url) + "}");
        } else if (get && path.startsWith("/sdk/app/")) {
            Version v = versions.get(path.substring("/sdk/app/".length()));
            if (v == null) return res(404, "{\"errors\":\"app not found\"}");
            return res(200, "{\"app\":{\"changelog\":" + q(v.changelog) + ",\"latestApk\":{\"versionName\":" + q(v.name)
                    + ",\"versionCode\":" + v.code + ",\"downloadUrl\":{\"url\":" + q(v.url) + "}}}}");
        }
        return res(404, "{\"errors\":\"not found\"}");
    }

    private static String[] res(int status, String body) { return new String[] {String.valueOf(status), body}; }

    private String loginBody(Account a) {
        return "{\"access_token\":" + q(a.token) + ",\"user\":{" + userFields(a) + "}}";
    }

    private static String userFields(Account a) {
        return "\"gravatar\":\"\",\"email\":" + q(a.email) + ",\"name\":" + q(a.name) + ",\"is_confirmed\":" + a.confirmed;
    }

    private void newSession(HttpExchange ex, Account a) {
        String sid = randomHex(16);
        sessions.put(sid, a.email);
        // The dashed date form, which both the app's HTTP client and the web view's cookie manager read.
        String expires = java.time.format.DateTimeFormatter.ofPattern("EEE, dd-MMM-yyyy HH:mm:ss 'GMT'", java.util.Locale.US)
                .format(java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).plusDays(30));
        ex.getResponseHeaders().add("Set-Cookie", "fir_session=" + sid + "; Path=/; Expires=" + expires);
    }

    private Account sessionAccount(HttpExchange ex) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers == null) return null;
        for (String h : headers) {
            for (String pair : h.split(";")) {
                int eq = pair.indexOf('=');
                if (eq < 0 || !pair.substring(0, eq).trim().equals("fir_session")) continue;
                String email = sessions.get(pair.substring(eq + 1).trim());
                if (email != null) return accounts.get(email);
            }
        }
        return null;
    }

    private static String body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> out = new HashMap<>();
        if (s == null || s.isEmpty()) return out;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                out.putIfAbsent(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                out.putIfAbsent(k, v);
            }
        }
        return out;
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        if (body == null) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        send(ex, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(b); }
    }

    /** A 48x48 placeholder icon in one solid colour taken from its name, so apps' icons differ. */
    private static void sendIcon(HttpExchange ex, String name) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(48, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int rgb = java.awt.Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int y = 0; y < 48; y++) for (int x = 0; x < 48; x++) image.setRGB(x, y, rgb);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        send(ex, 200, "image/png", png.toByteArray());
    }

    /** JSON string literal, or null. */
    static String q(String s) {
        if (s == null) return "null";
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        return sb.append('"').toString();
    }
}
