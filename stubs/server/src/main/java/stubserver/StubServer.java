// Stand-in for the app's REST server (the real one can't be had here). It listens on 127.0.0.1,
// serves every path of IRemoteDBProtocols and ITestingService under /api/ from the state loaded
// out of stubs/server/seed.json, and serves its own placeholder media under /media/.
//
// Start: java -cp <classes>:<gson-2.11.0.jar> stubserver.StubServer [port]   (port 8080 if none;
// it prints its base URL http://127.0.0.1:PORT/api/). Tests: StubServer.start(0), port(), reset(),
// lastResetCode(email), grantVip(email, courseId), stop().
//
// YouTube streams (for the app's YouTube extractor stand-in): GET /api/youtube/streams?v=<video id>
// (no token needed) answers {"status":{"code":200,"message":"Thành công"},"data":{"id":"<video id>",
// "title":"<video title>","streams":[{"itag":18,"height":360,"audio_bitrate":96,"url":"<360p URL>"},
// {"itag":22,"height":720,"audio_bitrate":192,"url":"<720p URL>"}]}}: one muxed audio+video stream per
// quality, keyed by YouTube's itag, with the picture height and the audio bitrate, its URL pointing
// at a placeholder HLS playlist on this server. An id the seed doesn't hold answers status code 404
// with "data":null. The video ids are the last path segment of the YouTube links in the answers
// (http://127.0.0.1:PORT/media/youtube/embed/<video id>), i.e. the v= of the watch URL.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    private static HttpServer server;
    private static ExecutorService pool;
    private static volatile Api api;
    private static JsonObject seed;
    private static boolean verbose;

    private StubServer() {
    }

    public static void main(String[] args) throws IOException {
        verbose = true;
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(baseUrl());
    }

    /** Starts the server on 127.0.0.1 (port 0 = any free port) and returns its port; a no-op when running. */
    public static synchronized int start(int port) throws IOException {
        if (server == null) {
            seed = loadSeed();
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            server.createContext("/", StubServer::serve);
            pool = Executors.newFixedThreadPool(4);
            server.setExecutor(pool);
            server.start();
            // A restart on the same port keeps the data, as a real server's database outlives an outage.
            if (api == null) {
                reset();
            }
        }
        return port();
    }

    public static synchronized int port() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    /** The base URL the app takes as its key_api_url, e.g. http://127.0.0.1:8080/api/. */
    public static String baseUrl() {
        return "http://127.0.0.1:" + port() + "/api/";
    }

    /** Drops every change (accounts, tokens, progress, comments, results, uploads) and reloads the seed. */
    public static synchronized void reset() {
        api = new Api(seed.deepCopy(), "http://127.0.0.1:" + port() + "/media/");
    }

    /** The last password-reset code sent to this e-mail, or null. */
    public static String lastResetCode(String email) {
        return api.lastResetCode(email);
    }

    /** For tests only: makes the account VIP for the course (and its phases) for a year. */
    public static void grantVip(String email, int courseId) {
        api.grantVip(email, courseId);
    }

    /** For tests only: the Android version the server announces, as after a new release. */
    public static void publishAndroidVersion(String version) {
        api.publishAndroidVersion(version);
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
        }
    }

    private static JsonObject loadSeed() throws IOException {
        String given = System.getProperty("stubserver.seed");
        File file = new File(given != null ? given : "stubs/server/seed.json");
        InputStream in = file.isFile() ? Files.newInputStream(file.toPath()) : StubServer.class.getResourceAsStream(
                "/seed.json");
        if (in == null) {
            throw new IOException("seed.json not found (run from the repository root or set -Dstubserver.seed)");
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try (InputStream in = exchange.getRequestBody()) {
            String path = exchange.getRequestURI().getPath();
            byte[] body = in.readAllBytes();
            if (path.startsWith("/media/")) {
                String name = path.substring(7);
                Object[] file = api.uploads.containsKey(name) ? new Object[]{name.endsWith(".png") ? "image/png" : "image/jpeg", api.uploads.get(name)}
                        : Media.file(name);
                if (file == null) {
                    code = 404;
                    out = new byte[0];
                } else {
                    type = (String) file[0];
                    out = (byte[]) file[1];
                }
            } else {
                Map<String, String> headers = new HashMap<>();
                exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), String.join(",", v)));
                String route = path.startsWith("/api/") ? path.substring(5).replaceAll("/+$", "") : "";
                String query = exchange.getRequestURI().getRawQuery();
                Map<String, String> params = new HashMap<>();
                form(query == null ? "" : query).entrySet().forEach(e -> params.put(e.getKey(), e.getValue()
                        .getAsString()));
                Object[] answer = api.handle(exchange.getRequestMethod(), route, params, headers, body);
                code = (Integer) answer[0];
                out = Api.GSON.toJson(answer[1]).getBytes(StandardCharsets.UTF_8);
            }
            if (verbose) {
                System.out.println("[stub-server] " + exchange.getRequestMethod() + " " + exchange.getRequestURI()
                        + " -> " + code);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            out = Api.GSON.toJson(Api.fail(500, "Lỗi máy chủ.")).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** Parses a query string or a form body into a JSON object of strings. */
    static JsonObject form(String text) {
        JsonObject o = new JsonObject();
        for (String pair : text.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                o.addProperty(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return o;
    }

    /** The first file part of a multipart body as {file name, bytes}, or null. */
    static Object[] multipartFile(String contentType, byte[] body) {
        int at = contentType.indexOf("boundary=");
        if (!contentType.startsWith("multipart/") || at < 0) {
            return null;
        }
        String boundary = "--" + contentType.substring(at + 9).replace("\"", "").split(";")[0].trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                String content = part.substring(split + 4).replaceAll("\r\n$", "");
                return new Object[]{name.group(1), content.getBytes(StandardCharsets.ISO_8859_1)};
            }
        }
        return null;
    }
}
