// Stand-in for the app's backend server (the real one cannot be had): a small HTTP server on the
// JDK's com.sun.net.httpserver that answers every path in ApiUrls (plus rest/app/merchant/submitError)
// from the seed data in stubs/backend-data, and serves the html pages, pictures and update package.
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Serves the app's REST calls over a loopback HttpServer with a daemon pool of four threads,
 * building Api from seed.json in a data folder found through -Dbackend.data, the working directory
 * or the folders above the compiled classes. Each request becomes a Req holding its query,
 * url-encoded or multipart parameters, and is routed by path prefix: rest/app/ to Api, and pic/ to
 * an uploaded file or else a solid-colour PNG drawn from the name. Html pages and package names
 * come from the data folder, and any thrown exception becomes a JSON 500. lastCode, adViews and
 * submitted read Api through the hook that start stores, so start must run first in the same JVM.
 */
public class Backend {

    private static HttpServer server;
    private static Api api;
    private static int port;

    /** Starts the server on 127.0.0.1:port once; later calls do nothing. */
    public static synchronized void start(int port) {
        if (server != null) {
            return;
        }
        try {
            Path data = dataDir();
            api = new Api(new String(Files.readAllBytes(data.resolve("seed.json")), StandardCharsets.UTF_8), data);
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
            s.createContext("/", Backend::handle);
            s.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }));
            Backend.port = port;
            s.start();
            server = s;
            System.getProperties().put("backend.hook", (BiFunction<String, String, Object>) Backend::answerHook);
            System.out.println("[backend] listening on http://127.0.0.1:" + port + "/ (data " + data.toAbsolutePath() + ")");
        } catch (IOException e) {
            throw new IllegalStateException("backend cannot start on port " + port, e);
        }
    }

    public static void main(String[] args) {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
    }

    /** The last SMS code "sent" to this phone, or null when none was sent. */
    public static String lastCode(String phone) {
        return (String) ask("lastCode", phone);
    }

    /** How many views of ad/banner id were reported through cost/add with this type ("1" banner, "7" start page). */
    public static int adViews(String type, String id) {
        return (Integer) ask("adViews", type + ":" + id);
    }

    /** What was submitted: kind "suggestion", "submitError", "submitNew" or "tvLogin". */
    public static List<JsonObject> submitted(String kind) {
        List<JsonObject> list = new ArrayList<>();
        for (Object json : (List<?>) ask("submitted", kind)) {
            list.add(new JsonParser().parse((String) json).getAsJsonObject());
        }
        return list;
    }

    /**
     * Robolectric loads the tests' copy of this class anew in its sandbox, where no server runs: every
     * copy asks the running server's data through a hook of JDK types kept in the system properties.
     */
    @SuppressWarnings("unchecked")
    private static Object ask(String what, String arg) {
        return ((BiFunction<String, String, Object>) System.getProperties().get("backend.hook")).apply(what, arg);
    }

    private static Object answerHook(String what, String arg) {
        switch (what) {
            case "lastCode":
                return api.lastCode(arg);
            case "adViews":
                return api.count(arg);
            default:
                List<String> list = new ArrayList<>();
                for (JsonObject o : api.submitted(arg)) {
                    list.add(o.toString());
                }
                return list;
        }
    }

    private static Path dataDir() {
        String prop = System.getProperty("backend.data");
        if (prop != null) {
            return Paths.get(prop);
        }
        Path here = Paths.get("stubs/backend-data");
        if (Files.isDirectory(here)) {
            return here;
        }
        try {
            // upwards from the compiled classes (target/test-classes)
            for (Path d = Paths.get(Backend.class.getProtectionDomain().getCodeSource().getLocation().toURI()); d != null; d = d.getParent()) {
                if (Files.isDirectory(d.resolve("stubs/backend-data"))) {
                    return d.resolve("stubs/backend-data");
                }
            }
        } catch (Exception ignored) {
        }
        return Paths.get("stubs/backend-data");
    }

    /** One request: its path (no leading slash), parameters from query, form or multipart body, and uploads. */
    static class Req {
        String path;
        String base;
        Map<String, String> params = new HashMap<>();
        Map<String, Upload> files = new HashMap<>();

        String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }
    }

    static class Upload {
        final String name;
        final byte[] bytes;

        Upload(String name, byte[] bytes) {
            this.name = name;
            this.bytes = bytes;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            r.path = ex.getRequestURI().getPath().replaceAll("^/+", "");
            String host = ex.getRequestHeaders().getFirst("Host");
            r.base = "http://" + (host != null ? host : "127.0.0.1:" + port) + "/";
            form(ex.getRequestURI().getRawQuery(), r.params);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                multipart(body, type, r);
            } else if (body.length > 0) {
                form(new String(body, StandardCharsets.UTF_8), r.params);
            }
            if (r.path.startsWith("rest/app/")) {
                send(ex, HttpURLConnection.HTTP_OK, "application/json; charset=utf-8", api.answer(r).getBytes(StandardCharsets.UTF_8));
            } else if (r.path.startsWith("pic/")) {
                byte[] up = api.upload(r.path.substring(4));
                if (up != null) {
                    send(ex, HttpURLConnection.HTTP_OK, guessType(r.path), up);
                } else if (r.path.matches("pic/[\\w-]+\\.png")) {
                    send(ex, HttpURLConnection.HTTP_OK, "image/png", png(r.path));
                } else {
                    send(ex, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", "no such picture".getBytes(StandardCharsets.UTF_8));
                }
            } else if (r.path.matches("[\\w-]+\\.html") && Files.exists(api.dataDir.resolve("html").resolve(r.path))) {
                send(ex, HttpURLConnection.HTTP_OK, "text/html; charset=utf-8", Files.readAllBytes(api.dataDir.resolve("html").resolve(r.path)));
            } else if (r.path.startsWith("apk/") && api.hasPackage(r.path.substring(4))) {
                send(ex, HttpURLConnection.HTTP_OK, "application/vnd.android.package-archive",
                        ("stand-in update package " + r.path.substring(4) + "\n").getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, HttpURLConnection.HTTP_NOT_FOUND, "application/json; charset=utf-8",
                        "{\"code\":\"404\",\"msg\":\"no such path\"}".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            JsonObject o = new JsonObject();
            o.addProperty("code", "500");
            o.addProperty("msg", "服务器错误: " + e);
            send(ex, HttpURLConnection.HTTP_INTERNAL_ERROR, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** a=1&b=2 (URL-encoded UTF-8) into the map. */
    static void form(String s, Map<String, String> into) {
        if (s == null) {
            return;
        }
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) {
                continue;
            }
            int i = kv.indexOf('=');
            into.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static final Pattern NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

    /** Parts of a multipart/form-data body: text parts into params, file parts into files. */
    static void multipart(byte[] body, String contentType, Req r) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!b.find()) {
            return;
        }
        byte[] delim = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
                break;
            }
            start += 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            Matcher n = NAME.matcher(head);
            Matcher f = FILENAME.matcher(head);
            if (n.find()) {
                if (f.find()) {
                    r.files.put(n.group(1), new Upload(f.group(1), data));
                } else {
                    r.params.put(n.group(1), new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static String guessType(String name) {
        String n = name.toLowerCase();
        return n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                : n.endsWith(".gif") ? "image/gif" : "application/octet-stream";
    }

    private static final int[] PALETTE = {0xE57373, 0x81C784, 0x64B5F6, 0xFFB74D, 0xBA68C8, 0x4DB6AC, 0xF06292, 0xA1887F};

    /** A small PNG of one solid colour taken from the picture's name, so each named picture looks alike every time. */
    static byte[] png(String name) throws IOException {
        int w = 160, h = 100;
        int c = PALETTE[Math.floorMod(name.hashCode(), PALETTE.length)];
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (c >> 16);
                raw[i++] = (byte) (c >> 8);
                raw[i++] = (byte) c;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) {
            compressed.write(buf, 0, d.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", compressed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        out.write(new byte[]{(byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length});
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long v = crc.getValue();
        out.write(new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v});
    }
}
