// Stand-in for the app's backend server (the HTTP API of net/ApiService.kt and the library's net/service/*.kt).
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A small HTTP server on 127.0.0.1 that answers the app's endpoints in the HttpResult shape
 * ({code, msg, data}) from an in-memory store seeded by seed.json beside this file. Writes are kept
 * in the store, so the next read shows them; an upload's bytes are kept in memory and served back
 * under the "media/" URL it answered. Paths are matched with or without the Retrofit base
 * path ("/app/"), and the "sign" parameter is ignored.
 *
 * Start: `java -cp <classes>:<fastjson> server.StubServer [port] [robotPort]`, or in-process
 * `StubServer.start(port)` ... `stop()`.
 */
public final class StubServer {
    public static final int DEFAULT_PORT = 18080;
    /** Port of the classroom robot stand-in, given in robot answers as "127.0.0.1:port". */
    public static final int DEFAULT_ROBOT_PORT = 18090;

    /** The store: one JSONArray of records per collection (plus a few objects), seeded, then written. */
    public final JSONObject db;
    /** Every call received, oldest first: {path, params}. */
    public final List<JSONObject> calls = Collections.synchronizedList(new ArrayList<>());
    /** Uploaded files' bytes by their "key", served under media/. */
    private final Map<String, byte[]> media = new ConcurrentHashMap<>();
    public final int port;
    public final int robotPort;
    private final HttpServer http;
    private final Map<String, Routes.H> routes = Routes.all();

    private StubServer(int port, int robotPort) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.port = http.getAddress().getPort();
        this.robotPort = robotPort;
        db = loadSeed();
        resolve(db);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on the port (0 picks a free one) with the default robot port. */
    public static StubServer start(int port) {
        return start(port, DEFAULT_ROBOT_PORT);
    }

    public static StubServer start(int port, int robotPort) {
        try {
            return new StubServer(port, robotPort);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** What the app's saved host (NetConfig) must hold to reach this server. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT,
                args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_ROBOT_PORT);
        System.out.println("server stand-in at " + s.baseUrl());
    }

    /** Thrown by a handler to answer with an error code and message instead of data. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    // a 1x1 PNG served for every /media/ path no upload holds (seeded ones), so pictures in answers load
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        JSONObject logged = null;
        if (path.startsWith("media/")) {
            out = media.getOrDefault(path.substring("media/".length()), PNG);
            type = "image/png";
        } else {
            if (!routes.containsKey(path) && path.contains("/")) path = path.substring(path.indexOf('/') + 1);
            JSONObject res = new JSONObject(true);
            JSONObject p = null;
            try {
                p = params(ex);
                Routes.H h = routes.get(path);
                if (h == null) throw new Fail(404, "没有这个接口: " + path);
                Object data;
                synchronized (db) {
                    data = h.run(new Routes.Req(this, p));
                }
                res.fluentPut("code", 0).fluentPut("msg", "成功").fluentPut("data", data);
            } catch (Fail f) {
                if (f.code == 404) status = 404;
                res.fluentPut("code", f.code).fluentPut("msg", f.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                res.fluentPut("code", 1000).fluentPut("msg", "服务器错误: " + e);
            }
            if (p != null) logged = new JSONObject(true).fluentPut("path", path).fluentPut("params", p);
            out = JSON.toJSONString(res, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
        // logged once answered, so a test that sees the call also sees what it stored
        if (logged != null) calls.add(logged);
    }

    /** Query parameters, then form fields or a JSON body, in one object; "sign" dropped. */
    private JSONObject params(HttpExchange ex) throws IOException {
        JSONObject p = new JSONObject(true);
        decode(ex.getRequestURI().getRawQuery(), p);
        byte[] raw = ex.getRequestBody().readAllBytes();
        String body = new String(raw, StandardCharsets.UTF_8);
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (ct.contains("json") || body.trim().startsWith("{")) {
            if (!body.isBlank()) p.putAll(JSON.parseObject(body));
        } else if (ct.contains("multipart")) {
            // an upload: its "key" field, and its "file" part's bytes kept under that key
            Matcher m = Pattern.compile("name=\"key\"\r\n(?:.+\r\n)*\r\n(.*?)\r\n").matcher(body);
            if (m.find()) p.put("key", m.group(1));
            Matcher f = Pattern.compile("name=\"file\".*?\r\n\r\n(.*?)\r\n--" + Pattern.quote(ct.replaceFirst(".*boundary=", "")), Pattern.DOTALL)
                    .matcher(new String(raw, StandardCharsets.ISO_8859_1));
            if (p.containsKey("key") && f.find()) media.put(p.getString("key"), f.group(1).getBytes(StandardCharsets.ISO_8859_1));
        } else {
            decode(body, p);
        }
        p.remove("sign");
        return p;
    }

    private static void decode(String s, JSONObject into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            into.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    /**
     * Reads the seed from the system property "stub.seed" or from stubs/server/seed.json found by
     * walking up from the working directory (the project root under `mvn test` and the README).
     */
    private static JSONObject loadSeed() throws IOException {
        String prop = System.getProperty("stub.seed");
        if (prop != null) return JSON.parseObject(Files.readString(Paths.get(prop)));
        for (Path d = Paths.get("").toAbsolutePath(); d != null; d = d.getParent()) {
            Path f = d.resolve("stubs/server/seed.json");
            if (Files.exists(f)) return JSON.parseObject(Files.readString(f));
        }
        throw new IOException("stubs/server/seed.json not found from " + Paths.get("").toAbsolutePath());
    }

    private static final Pattern REL = Pattern.compile("^@([dstm])(-?\\d+)$");

    /**
     * Fills the seed's placeholders: "${base}" (this server, for media URLs), "${robot}" (robot
     * address), and dates relative to today: "@d-1" yyyy-MM-dd, "@s0" yyyy/MM/dd, "@m0" yyyy-MM,
     * "@t-2" epoch millis at 09:00 of that day.
     */
    private void resolve(Object node) {
        if (node instanceof JSONObject) {
            JSONObject o = (JSONObject) node;
            for (Map.Entry<String, Object> e : o.entrySet()) {
                if (e.getValue() instanceof String) e.setValue(fill((String) e.getValue()));
                else resolve(e.getValue());
            }
        } else if (node instanceof JSONArray) {
            JSONArray a = (JSONArray) node;
            for (int i = 0; i < a.size(); i++) {
                if (a.get(i) instanceof String) a.set(i, fill((String) a.get(i)));
                else resolve(a.get(i));
            }
        }
    }

    private Object fill(String s) {
        Matcher m = REL.matcher(s);
        if (m.matches()) {
            LocalDate d = LocalDate.now().plusDays(Long.parseLong(m.group(2)));
            switch (m.group(1)) {
                case "d": return d.toString();
                case "s": return d.format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
                case "m": return LocalDate.now().plusMonths(Long.parseLong(m.group(2))).toString().substring(0, 7);
                default: return d.atTime(9, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            }
        }
        return s.replace("${base}", baseUrl()).replace("${robot}", "127.0.0.1:" + robotPort);
    }
}
