// Stand-in for the BabyAlbum app's server (test/dev use only): HTTP front end, image hosting, public API.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

/**
 * A small working stand-in for the server the BabyAlbum app talks to.
 *
 * <p>Every API call is an HTTP POST of multipart/form-data to its path (a leading "//" is
 * accepted); the reply is one JSON object with "code" (1 success, 0 failure) and "message".
 * Pictures and the update file are served by GET under /img/ and /download/. All data lives in
 * memory and starts from the seed file (see seed.json next to this directory).
 */
public final class StandInServer {

    private final HttpServer http;
    private final ExecutorService pool;
    private final Api api;
    private final String baseUrl;
    private final Map<String, byte[]> images = new HashMap<>();
    private final AtomicLong imageCounter = new AtomicLong();
    private final String imagePrefix = Long.toString(System.currentTimeMillis(), 36);
    private volatile byte[] updateFile = new byte[0];
    private volatile String updateName = "update.apk";
    private final File seedDir;
    private final Map<String, String> seedPictures = new HashMap<>();
    /** Run first on each request, with its path (tests: a check of the caller); what it throws answers 500. */
    public volatile Consumer<String> onRequest;

    private StandInServer(int port, File seedFile) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        JSONObject seed;
        try {
            seed = new JSONObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
        } catch (org.json.JSONException e) {
            http.stop(0);
            throw new IOException("bad seed file " + seedFile + ": " + e.getMessage(), e);
        }
        seedDir = seedFile.getAbsoluteFile().getParentFile();
        api = new Api(this, seed);
        JSONObject version = seed.optJSONObject("version");
        if (version != null && !version.optString("file").isEmpty()) {
            File f = new File(seedFile.getAbsoluteFile().getParentFile(), version.optString("file"));
            updateFile = Files.readAllBytes(f.toPath());
            updateName = f.getName();
        }
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1 (port 0 = any free port) with the data of the seed file. */
    public static StandInServer start(int port, File seedFile) throws IOException {
        StandInServer s = new StandInServer(port, seedFile);
        s.http.start();
        System.out.println("[stand-in] BabyAlbum stand-in server at " + s.baseUrl);
        return s;
    }

    /** "http://127.0.0.1:&lt;port&gt;", no trailing slash. */
    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code issued for that mobile (still unused), or null. */
    public String lastCode(String mobile) {
        return api.lastCode(mobile);
    }

    /** For running by hand: java standin.StandInServer [port] [seed file]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File seed = new File(args.length > 1 ? args[1] : "stubs/server/seed.json");
        start(port, seed);
    }

    // ---- pictures ----

    /** Stores picture bytes under a new unique name and returns its absolute URL. */
    String storeImage(byte[] bytes) {
        String name = "i" + imagePrefix + "_" + imageCounter.incrementAndGet() + ".jpg";
        synchronized (images) {
            images.put(name, bytes);
        }
        return baseUrl + "/img/" + name;
    }

    /**
     * A picture named in the seed: an http(s) URL is kept; a file name (relative to the seed file)
     * is hosted here once and its URL returned. "" (or an unreadable file) gives "".
     */
    String seedPicture(String name) {
        if (name.isEmpty() || name.matches("(?i)https?://.*")) return name;
        synchronized (seedPictures) {
            String url = seedPictures.get(name);
            if (url == null) {
                try {
                    url = storeImage(Files.readAllBytes(new File(seedDir, name).toPath()));
                } catch (IOException e) {
                    System.out.println("[stand-in] seed picture not readable: " + name);
                    url = "";
                }
                seedPictures.put(name, url);
            }
            return url;
        }
    }

    String updateUrl() {
        return baseUrl + "/download/" + updateName;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            // The raw target: URI.getPath() would read "//user/login" as host "user" + "/login".
            String path = ex.getRequestURI().toString().replaceFirst("^[a-zA-Z]+://[^/]*", "");
            int q = path.indexOf('?');
            if (q >= 0) path = path.substring(0, q);
            path = path.replaceAll("/{2,}", "/");
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            if (onRequest != null) onRequest.accept(path);
            String method = ex.getRequestMethod();
            if ("GET".equals(method) || "HEAD".equals(method)) {
                byte[] data = null;
                String type = "application/octet-stream";
                if (path.startsWith("/img/")) {
                    synchronized (images) {
                        data = images.get(path.substring(5));
                    }
                    type = data != null && data.length > 3 && data[0] == (byte) 0x89 && data[1] == 'P' ? "image/png" : "image/jpeg";
                } else if (path.equals("/download/" + updateName)) {
                    data = updateFile;
                    type = "application/vnd.android.package-archive";
                }
                if (data == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, type, "HEAD".equals(method) ? null : data);
                }
                return;
            }
            if (!"POST".equals(method)) {
                send(ex, 405, "text/plain; charset=utf-8", "POST only".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Multipart req = Multipart.parse(ex.getRequestHeaders().getFirst("Content-Type"), readAll(ex.getRequestBody()));
            JSONObject reply = api.call(path, req);
            send(ex, 200, "application/json; charset=utf-8", asciiJson(reply.toString()).getBytes(StandardCharsets.US_ASCII));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (body == null) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length);   // sets Content-Length
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Escapes every non-ASCII character as \\uXXXX (they only occur inside JSON strings). */
    static String asciiJson(String json) {
        StringBuilder sb = new StringBuilder(json.length() + 16);
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c < 0x80) sb.append(c);
            else sb.append(String.format("\\u%04x", (int) c));
        }
        return sb.toString();
    }
}
