/*
 * Stands in for: the app's servers (the container server behind the co_* URL strings, the event
 * servers behind each event's sys_settei URLs, the name-card and paid-seminar servers, the memo
 * PDF service). Plays them on 127.0.0.1 with the JDK HTTP server, from the data in
 * stubs/server/data (server-contract.md). The tests and the start command run it in-process:
 *   StubServer.start();   // idempotent; port from -Dstub.server.port, default 18080
 *   StubServer.reset();   // back to the stored data (accounts, registrations, logs, ...)
 *   StubServer.store();   // what the app sent, and test-only changes such as markPurchased
 */
package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StubServer {

    public static final int DEFAULT_PORT = 18080;

    private static HttpServer server;
    private static HttpServer tlsServer;
    private static Store store;
    private static EventFiles files;
    private static Path dataDir;
    private static int port;
    private static java.nio.channels.FileLock portLock;

    private StubServer() {
    }

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            port = Integer.getInteger("stub.server.port", DEFAULT_PORT);
            dataDir = Paths.get(System.getProperty("stub.server.data", "stubs/server/data")).toAbsolutePath().normalize();
            files = new EventFiles(dataDir, Files.createTempDirectory("stubserver"), baseUrl());
            store = new Store(dataDir);
            // Test JVMs run side by side on one machine share the port: each waits for the last.
            portLock = java.nio.channels.FileChannel.open(
                    Paths.get(System.getProperty("java.io.tmpdir"), "stubserver-" + port + ".lock"),
                    java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.WRITE).lock();
            server = bind(() -> HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
            server.createContext("/", StubServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            startTls();
        } catch (IOException e) {
            server = null;
            throw new IllegalStateException("replacement server did not start on port " + port, e);
        }
    }

    /**
     * The hosts the app names in its code (stubs/server/hosts, given to the JVM as
     * jdk.net.hosts.file) are answered over TLS on port stub.server.tlsPort (default 443) with the
     * same handler, using stubs/server/tls.p12; the JVM trusts it through stubs/server/trust.p12.
     */
    private static void startTls() throws IOException {
        try {
            java.security.KeyStore keys = java.security.KeyStore.getInstance("PKCS12");
            try (java.io.InputStream in = Files.newInputStream(dataDir.resolveSibling("tls.p12"))) {
                keys.load(in, "stubpass".toCharArray());
            }
            javax.net.ssl.KeyManagerFactory kmf = javax.net.ssl.KeyManagerFactory.getInstance("SunX509");
            kmf.init(keys, "stubpass".toCharArray());
            javax.net.ssl.SSLContext ssl = javax.net.ssl.SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            com.sun.net.httpserver.HttpsServer https = bind(() -> com.sun.net.httpserver.HttpsServer.create(
                    new InetSocketAddress("127.0.0.1", Integer.getInteger("stub.server.tlsPort", 443)), 0));
            https.setHttpsConfigurator(new com.sun.net.httpserver.HttpsConfigurator(ssl));
            tlsServer = https;
            tlsServer.createContext("/", StubServer::handle);
            tlsServer.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server-tls");
                t.setDaemon(true);
                return t;
            }));
            tlsServer.start();
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private interface Bind<T> {
        T create() throws IOException;
    }

    /**
     * Binds a port the last JVM held: its closed connections keep the port for up to a minute
     * (TIME_WAIT) after it let the lock go.
     */
    private static <T> T bind(Bind<T> create) throws IOException {
        for (int second = 0; ; second++) {
            try {
                return create.create();
            } catch (java.net.BindException e) {
                if (second == 90) {
                    throw e;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException i) {
                    throw new IOException(i);
                }
            }
        }
    }

    public static synchronized void stop() {
        if (tlsServer != null) {
            tlsServer.stop(0);
            tlsServer = null;
        }
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Forgets everything the app sent and reloads the stored data. */
    public static synchronized void reset() {
        start();
        try {
            store = new Store(dataDir);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized Store store() {
        start();
        return store;
    }

    public static int port() {
        return port;
    }

    /** http://127.0.0.1:<port>, the {BASE} of the stored data. */
    public static String baseUrl() {
        return "http://127.0.0.1:" + port;
    }

    static EventFiles files() {
        return files;
    }

    // ---- HTTP plumbing

    /** One request: method, path, query and body (chunked bodies are read whole). */
    static final class Req {
        final HttpExchange ex;
        final String method;
        final String path;
        final Map<String, String> query;
        final String body;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            query = form(ex.getRequestURI().getRawQuery());
            try (InputStream in = ex.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }

        String q(String name) {
            String v = query.get(name);
            return v == null ? "" : v;
        }

        /** Path segments, decoded. */
        String[] seg() {
            List<String> l = new ArrayList<>();
            for (String s : path.split("/")) {
                if (!s.isEmpty()) {
                    l.add(URLDecoder.decode(s, StandardCharsets.UTF_8));
                }
            }
            return l.toArray(new String[0]);
        }

        /**
         * The JSON of a form post NAME=<json> (the JSON is not URL-encoded: split at the first
         * '='), or of a plain JSON body.
         */
        Map<String, Object> json() {
            String t = body.trim();
            if (!t.startsWith("{")) {
                int eq = t.indexOf('=');
                t = eq < 0 ? "" : t.substring(eq + 1);
            }
            try {
                return Json.object(t);
            } catch (RuntimeException e) {
                return null;
            }
        }

        /** The name before '=' of a form post. */
        String formName() {
            int eq = body.indexOf('=');
            return eq < 0 ? "" : body.substring(0, eq).trim();
        }

        String header(String name) {
            String v = ex.getRequestHeaders().getFirst(name);
            return v == null ? "" : v;
        }
    }

    static Map<String, String> form(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return m;
        }
        for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq);
            String v = eq < 0 ? "" : kv.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    static String enc(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Sends a response; a HEAD request gets the headers (with the length) only. */
    static void send(Req r, int code, String type, byte[] body) throws IOException {
        HttpExchange ex = r.ex;
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(r.method)) {
            exactHeader(ex.getResponseHeaders(), "Content-Length", Integer.toString(body.length));
            ex.sendResponseHeaders(code, -1);
        } else {
            ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            try (OutputStream o = ex.getResponseBody()) {
                o.write(body);
            }
        }
        ex.close();
    }

    /**
     * Sets a response header spelt exactly as given. Headers would send "Content-length", and the
     * app looks the package size up as "Content-Length" in getHeaderFields(), a case-sensitive map
     * under the JVM's HttpURLConnection; so the name goes into the header map as web servers spell
     * it (through sun.misc.Unsafe, as the map is private), or the usual way if that is not possible.
     */
    @SuppressWarnings("unchecked")
    static void exactHeader(Headers h, String name, String value) {
        try {
            Field theUnsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            Object u = theUnsafe.get(null);
            long off = (Long) u.getClass().getMethod("objectFieldOffset", Field.class)
                    .invoke(u, Headers.class.getDeclaredField("map"));
            Map<String, List<String>> map = (Map<String, List<String>>) u.getClass()
                    .getMethod("getObject", Object.class, long.class).invoke(u, h, off);
            map.put(name, new ArrayList<>(List.of(value)));
        } catch (ReflectiveOperationException | RuntimeException e) {
            h.set(name, value);
        }
    }

    static void text(Req r, int code, String type, String body) throws IOException {
        send(r, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void json(Req r, Object body) throws IOException {
        text(r, 200, "application/json; charset=UTF-8", Json.write(body));
    }

    /** The container/event API envelope. */
    static Map<String, Object> envelope(int result, String message) {
        return Json.obj("web_result", result, "web_message", message);
    }

    static void page(Req r, String title, String bodyHtml) throws IOException {
        text(r, 200, "text/html; charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"UTF-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + html(title) + "</title></head><body>"
                + (title.isEmpty() ? "" : "<h1>" + html(title) + "</h1>") + bodyHtml + "</body></html>");
    }

    /** A page that goes on to an app scheme URL (the WebView client catches it). */
    static void redirectPage(Req r, String title, String appUrl, String text) throws IOException {
        page(r, title, "<meta http-equiv=\"refresh\" content=\"0;url=" + html(appUrl) + "\"><p>" + html(text)
                + "</p><p><a id=\"next\" href=\"" + html(appUrl) + "\">OK</a></p>");
    }

    static void notFound(Req r) throws IOException {
        text(r, 404, "text/plain; charset=UTF-8", "Not Found: " + r.path);
    }

    static boolean ja(String lang) {
        return !"en".equalsIgnoreCase(lang);
    }

    private static void handle(HttpExchange ex) throws IOException {
        Req r = null;
        try {
            r = new Req(ex);
            Store s = store;
            s.request(r.method + " " + ex.getRequestURI());
            if (!(Container.handle(r, s) || EventApi.handle(r, s, files))) {
                notFound(r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (r != null) {
                try {
                    text(r, 500, "text/plain; charset=UTF-8", "Server Error: " + e);
                } catch (IOException ignored) {
                    // the exchange is already gone
                }
            }
        } finally {
            ex.close();
        }
    }

    /** A data file's text with {BASE} set, or null. */
    static String dataText(String rel) throws IOException {
        Path p = dataDir.resolve(rel);
        return Files.isRegularFile(p) ? Files.readString(p, StandardCharsets.UTF_8).replace("{BASE}", baseUrl()) : null;
    }

    static Path dataDir() {
        return dataDir;
    }

    static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) {
            return "image/png";
        } else if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (n.endsWith(".html")) {
            return "text/html; charset=UTF-8";
        } else if (n.endsWith(".css")) {
            return "text/css; charset=UTF-8";
        } else if (n.endsWith(".pdf")) {
            return "application/pdf";
        } else if (n.endsWith(".zip")) {
            return "application/zip";
        } else if (n.endsWith(".json")) {
            return "application/json; charset=UTF-8";
        }
        return "text/plain; charset=UTF-8";
    }

    /** Sends a stored file (text files with {BASE} set), or 404. */
    static void file(Req r, Path p) throws IOException {
        if (p == null || !Files.isRegularFile(p) || !p.normalize().startsWith(dataDir)) {
            notFound(r);
            return;
        }
        String type = contentType(p.getFileName().toString());
        if (type.startsWith("text/") || type.startsWith("application/json")) {
            text(r, 200, type, Files.readString(p, StandardCharsets.UTF_8).replace("{BASE}", baseUrl()));
        } else {
            send(r, 200, type, Files.readAllBytes(p));
        }
    }
}
