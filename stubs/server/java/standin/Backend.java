// Stand-in backend for the app's tests and runs (not the real service): HTTP server, envelope, request parsing and start/stop.
package standin;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loopback stand-in for the app's backend and its push socket: serves every path the app calls,
 * the /dev/ operator actions, and uploads and the seeded update package under /files/.
 * Answers {"code":0,"msg":"ok","data":{...},"datas":[...]}; business errors have code != 0.
 */
public class Backend {
    /** One request: GET query and POST form/multipart fields merged, uploaded files apart. */
    static class Req {
        String path, token;
        State.User user;
        final Map<String, String> p = new HashMap<>();
        final Map<String, Part> files = new HashMap<>();

        String s(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
        String need(String k, String what) { String v = s(k); if (v.isEmpty()) throw biz(what); return v; }
        boolean b(String k) { return "true".equalsIgnoreCase(s(k)) || "1".equals(s(k)); }
        int i(String k, int def) { try { return Integer.parseInt(s(k)); } catch (NumberFormatException e) { return def; } }
        long l(String k, long def) { try { return Long.parseLong(s(k)); } catch (NumberFormatException e) { return def; } }
    }

    static class Part { String name, filename; byte[] bytes; }

    /** What a handler answers; `after` runs once the lock is released (pushes). */
    static class Out {
        JsonObject data = new JsonObject();
        JsonArray datas = new JsonArray();
        JsonObject top = new JsonObject(); // extra top-level members (config's "ver")
        final List<Runnable> after = new ArrayList<>();
    }

    static class Biz extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Biz(int code, String msg) { super(msg); this.code = code; }
    }

    static Biz biz(String msg) { return new Biz(1, msg); }

    interface H { void handle(Req q, Out o) throws Exception; }

    private State state;
    private Push push;
    private HttpServer http;
    private ExecutorService exec;
    private Api api;

    public static Backend start(int httpPort, int tcpPort) {
        Backend b = new Backend();
        try {
            b.state = State.load(System.getProperty("standin.seed", "stubs/server/seed.json"));
            b.push = new Push(tcpPort, token -> {
                synchronized (b.state) {
                    State.User u = b.state.userByToken(token);
                    return u == null ? null : u.id;
                }
            });
            b.http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        } catch (IOException e) {
            if (b.push != null) b.push.close();
            throw new UncheckedIOException(e);
        }
        b.api = new Api(b.state, b.push, "http://127.0.0.1:" + b.http.getAddress().getPort());
        b.exec = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "standin-http"); t.setDaemon(true); return t; });
        b.http.setExecutor(b.exec);
        b.http.createContext("/", b::handle);
        // the dispatcher thread takes its daemon flag from the thread that starts it
        Thread t = daemon("standin-start", b.http::start);
        try { t.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        return b;
    }

    public void stop() {
        http.stop(0);
        push.close();
        exec.shutdownNow();
    }

    public int httpPort() { return http.getAddress().getPort(); }

    public int tcpPort() { return push.port(); }

    /** The last SMS code issued for a mobile, or null. */
    public String lastCode(String mob) {
        synchronized (state) { return state.lastCodes.get(mob); }
    }

    /** Push sockets open for the user with that mobile. */
    public int pushClients(String mob) {
        State.User u;
        synchronized (state) { u = state.userByMob(mob); }
        return u == null ? 0 : push.count(u.id);
    }

    public static void main(String[] args) throws InterruptedException {
        Backend b = start(Integer.getInteger("api.port", 18080), Integer.getInteger("tcp.port", 18081));
        System.out.println("stand-in backend: http://127.0.0.1:" + b.httpPort() + "  push: 127.0.0.1:" + b.tcpPort());
        new CountDownLatch(1).await();
    }

    static Thread daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
        return t;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
            if (path.startsWith("/files/")) {
                byte[] bytes;
                synchronized (state) { bytes = state.files.get(path.substring(7)); }
                if (bytes == null) reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else reply(ex, 200, contentType(path), bytes);
                return;
            }
            Req q = parse(ex);
            Out o = new Out();
            int code = 0;
            String msg = "ok";
            H h = api.routes.get(path);
            try {
                if (h == null) throw new Biz(404, "接口不存在: " + path);
                synchronized (state) {
                    if (!api.open.contains(path)) {
                        q.user = state.userByToken(q.token);
                        if (q.user == null) throw new Biz(401, "请先登录");
                    }
                    h.handle(q, o);
                }
            } catch (Biz e) {
                code = e.code;
                msg = e.getMessage();
                o = new Out();
            } catch (Exception e) {
                code = 500;
                msg = "服务器错误: " + e;
                o = new Out();
            }
            JsonObject env = new JsonObject();
            env.addProperty("code", code);
            env.addProperty("msg", msg);
            env.add("data", o.data);
            env.add("datas", o.datas);
            for (Map.Entry<String, JsonElement> e : o.top.entrySet()) env.add(e.getKey(), e.getValue());
            reply(ex, 200, "application/json; charset=utf-8", new GsonBuilder().disableHtmlEscaping().create().toJson(env).getBytes(StandardCharsets.UTF_8));
            for (Runnable r : o.after) r.run();
        } finally {
            ex.close();
        }
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".txt")) return "text/plain; charset=utf-8";
        return "application/octet-stream";
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req q = new Req();
        q.path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
        q.token = ex.getRequestHeaders().getFirst("token");
        form(ex.getRequestURI().getRawQuery(), q.p);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.startsWith("multipart/")) {
            multipart(body, type.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1"), q);
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), q.p);
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void form(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    /** multipart/form-data: text parts go to p, parts with a filename to files. */
    private static void multipart(byte[] body, String boundary, Req q) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            start += 2; // CRLF after the delimiter
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int end = next - 2; // CRLF before the next delimiter
            byte[] content = new byte[Math.max(0, end - (headEnd + 4))];
            System.arraycopy(body, headEnd + 4, content, 0, content.length);
            String name = headerParam(head, "name"), filename = headerParam(head, "filename");
            if (name != null) {
                if (filename != null) {
                    Part part = new Part();
                    part.name = name;
                    part.filename = filename;
                    part.bytes = content;
                    q.files.put(name, part);
                } else {
                    q.p.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerParam(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
