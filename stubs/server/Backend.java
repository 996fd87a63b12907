// Stand-in for the app's backend: a plain HTTP server that answers the app's hosts, reached through the JVM proxy setting.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend {
    public final State state;
    final Api api;
    final HttpServer http;
    final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend");
        t.setDaemon(true);
        return t;
    });
    byte[] png;
    /** While set, every request is answered 503, as when the network or the server is down. */
    public volatile boolean down;

    Backend(HttpServer http) {
        this.http = http;
        state = State.load();
        api = new Api(state);
    }

    public static Backend start(int port) {
        try {
            Backend b = new Backend(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50));
            b.http.createContext("/", b::handle);
            b.http.setExecutor(b.pool);
            b.http.start();
            return b;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend stand-in on port " + b.port());
        Thread.currentThread().join();
    }

    // proxy-form requests carry the host in the URI; plain ones in the Host header
    void handle(HttpExchange ex) throws IOException {
        try {
            URI u = ex.getRequestURI();
            String host = u.getHost(), path = u.getPath();
            if (host == null) {
                String h = ex.getRequestHeaders().getFirst("Host");
                host = h == null ? "" : h.replaceFirst(":\\d+$", "");
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            if (down) {
                send(ex, 503, "text/plain", "down".getBytes(UTF_8));
                return;
            }
            Map<String, String> q = query(u.getRawQuery());
            if (host.contains("qiniu") || host.contains("qbox")) upload(ex, path, body);
            else if (host.equals("version.updates.example")) version(ex, path, q);
            else if (host.equals("img.shop.example")) image(ex, path);
            else if (host.equals("web.shop.example") || host.startsWith("static.")) send(ex, 200, "text/html;charset=utf-8", page(host + path));
            else if (host.equals("api.shop.example") || host.equals("127.0.0.1") || host.equals("localhost")) api(ex, path, q, body);
            else send(ex, 404, "text/plain", ("unknown host " + host).getBytes(UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    // POST bodies are {"data":"<payload JSON>"}; a bare JSON object is taken as the payload too
    void api(HttpExchange ex, String path, Map<String, String> q, byte[] body) throws IOException {
        JSONObject p = new JSONObject();
        p.putAll(q);
        try {
            if (body.length > 0) {
                JSONObject b = JSON.parseObject(new String(body, UTF_8));
                Object d = b.get("data");
                if (!(d instanceof String)) p.putAll(b);
                else if (!Api.empty((String) d)) p.putAll(JSON.parseObject((String) d));
            }
        } catch (RuntimeException e) {
            json(ex, Api.err("500", "请求格式错误"));
            return;
        }
        String token = ex.getRequestHeaders().getFirst("token");
        if (Api.empty(token)) token = q.get("token");
        json(ex, path.startsWith("/v4200/") ? api.call(path.substring(6), p, token) : Api.err("404", "接口不存在"));
    }

    void version(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        State.Version v = state.version;
        if (path.equals("/api/versionsPlus")) {
            if (!"partner".equals(q.get("appClientsType"))) json(ex, Api.err("500", "参数错误"));
            else json(ex, Api.o("success", true, "code", "200", "message", "成功", "data", Api.o("versionCode", v.versionCode,
                    "versionName", v.versionName, "forceUpdate", v.forceUpdate, "updateTime", v.updateTime, "fileSize", v.fileSize,
                    "updateMsg", v.updateMsg, "appClientsType", "partner", "url", "http://version.updates.example/download/partner-" + v.versionName + ".apk")));
        } else if (path.startsWith("/download/")) {
            // The download is filler bytes counting up modulo 256, exactly fileSize long, not a
            // real APK; an APK is a ZIP archive, so this body will not open or install as a
            // package.
            byte[] b = new byte[(int) v.fileSize];
            for (int i = 0; i < b.length; i++) b[i] = (byte) i;
            send(ex, 200, "application/vnd.android.package-archive", b);
        } else send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
    }

    void image(HttpExchange ex, String path) throws IOException {
        byte[] f;
        synchronized (state) { f = state.files.get(path.substring(1)); }
        if (f == null) send(ex, 200, "image/png", png());
        else {
            String type = URLConnection.guessContentTypeFromStream(new java.io.ByteArrayInputStream(f));
            send(ex, 200, type == null ? "application/octet-stream" : type, f);
        }
    }

    synchronized byte[] png() throws IOException {
        if (png == null) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, 0xdddddd);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            png = out.toByteArray();
        }
        return png;
    }

    static byte[] page(String where) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>页面</title><script>function hideBack(){}function mobileCallBack(s){}</script>"
                + "</head><body><p>" + where.replace("<", "&lt;") + "</p></body></html>").getBytes(UTF_8);
    }

    // the upload service: zone query, then multipart form with fields token, key (optional) and file
    void upload(HttpExchange ex, String path, byte[] body) throws Exception {
        if (path.endsWith("/query")) {
            JSONObject up = new JSONObject();
            // Every zone key gets the same fixed upload hosts whatever bucket or access key the
            // query names, whereas the real upload service answers with the hosts of the bucket's
            // region.
            for (String k : new String[]{"acc", "old_acc", "src", "old_src"})
                up.put(k, Api.o("main", Collections.singletonList("upload.qiniup.com"), "backup", Collections.singletonList("up.qiniup.com")));
            json(ex, Api.o("ttl", 86400, "up", up));
            return;
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, byte[]> parts = type == null || !type.startsWith("multipart/form-data") ? new HashMap<>() : multipart(body, type);
        byte[] file = parts.get("file");
        // Only the presence of a token field is checked and its value is ignored; the real upload
        // service rejects a token whose signature or policy does not verify.
        if (!"POST".equals(ex.getRequestMethod()) || file == null || !parts.containsKey("token")) {
            send(ex, 400, "application/json", "{\"error\":\"file or token not specified\"}".getBytes(UTF_8));
            return;
        }
        StringBuilder hash = new StringBuilder();
        // The returned hash is the lowercase hex SHA-1 of the file, while the real upload service
        // reports its own ETag, a URL-safe Base64 value, so code that compares hashes with the
        // service's format will not match here.
        for (byte b : MessageDigest.getInstance("SHA-1").digest(file)) hash.append(String.format("%02x", b));
        String key = parts.containsKey("key") ? new String(parts.get("key"), UTF_8) : hash.toString();
        synchronized (state) { state.files.put(key, file); }
        ex.getResponseHeaders().set("X-Reqid", hash.toString());
        json(ex, Api.o("hash", hash.toString(), "key", key));
    }

    static Map<String, byte[]> multipart(byte[] body, String type) {
        Map<String, byte[]> parts = new HashMap<>();
        String boundary = "--" + type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
            if (!m.find()) continue;
            String content = part.substring(h + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            parts.put(m.group(1), content.getBytes(ISO_8859_1));
        }
        return parts;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        return q;
    }

    static void json(HttpExchange ex, JSONObject o) throws IOException {
        send(ex, 200, "application/json;charset=utf-8", JSON.toJSONString(o).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) ex.getResponseBody().write(b);
    }
}
