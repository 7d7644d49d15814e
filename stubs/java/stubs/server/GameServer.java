// Stand-in for the original game servers, which can't be had: https://api.retro-host.example,
// https://panic.retro-host.example, https://upload.retro-host.example, https://api.weixin.qq.com (WeChat OAuth),
// https://panic.emuhub.example (the libraries) and http://{img,static,panic,api}.emuhub.example. It listens on loopback
// (127.0.0.1) ports 443 and 80 and answers the endpoints the app calls from the data files in stubs/server/ (see
// stubs/server/README.md); any other file under stubs/server/files/ is served by its URL path on every host. The app
// reaches it by its own host names through -Djdk.net.hosts.file=stubs/hosts and trusts its certificate
// (stubs/mkcert.sh) via -Djavax.net.ssl.trustStore.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class GameServer {
    private static final String JSON = "application/json";
    private static final Pattern CHEATS = Pattern.compile("/api/(cheats|cheat_request)/(\\d+)");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private static HttpServer http;
    private static HttpsServer https;
    private static ExecutorService executor;

    private GameServer() {
    }

    /** Data directory: system property stub.server.dir, default stubs/server (relative to the project root). */
    static File dataDir() {
        return new File(System.getProperty("stub.server.dir", "stubs/server"));
    }

    /**
     * Starts both servers. Does nothing if they already run in this JVM, or if another instance already holds the
     * ports.
     */
    public static synchronized void start() {
        if (http != null) {
            return;
        }
        HttpServer plain;
        HttpsServer secure;
        try {
            InetAddress loopback = InetAddress.getByName("127.0.0.1");
            try {
                plain = HttpServer.create(new InetSocketAddress(loopback,
                        Integer.getInteger("stub.server.http.port", 80)), 0);
            } catch (BindException e) {
                return; // another instance serves
            }
            try {
                secure = HttpsServer.create(new InetSocketAddress(loopback,
                        Integer.getInteger("stub.server.https.port", 443)), 0);
                secure.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            } catch (IOException e) {
                plain.stop(0);
                if (e instanceof BindException) {
                    return;
                }
                throw e;
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "game-server");
            t.setDaemon(true);
            return t;
        });
        plain.createContext("/", GameServer::handle);
        secure.createContext("/", GameServer::handle);
        plain.setExecutor(executor);
        secure.setExecutor(executor);
        plain.start();
        secure.start();
        http = plain;
        https = secure;
    }

    public static synchronized void stop() {
        if (http == null) {
            return;
        }
        http.stop(0);
        https.stop(0);
        executor.shutdownNow();
        http = null;
        https = null;
        executor = null;
    }

    public static void main(String[] args) throws Exception {
        start();
        if (http == null) {
            System.out.println("GameServer: ports already in use, another instance is serving");
            return;
        }
        System.out.println("GameServer: serving " + dataDir().getAbsolutePath() + " on 127.0.0.1:"
                + http.getAddress().getPort() + " (http) and :" + https.getAddress().getPort() + " (https)");
        Thread.currentThread().join();
    }

    private static SSLContext sslContext() throws IOException {
        String path = System.getProperty("stub.keystore", "target/stub-keystore.p12");
        char[] password = System.getProperty("stub.keystore.password", "changeit").toCharArray();
        try (InputStream in = new FileInputStream(path)) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (IOException e) {
            throw new IOException("GameServer: no keystore at " + path + " (run stubs/mkcert.sh)", e);
        } catch (Exception e) {
            throw new IOException("GameServer: bad keystore " + path, e);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            if (Boolean.getBoolean("stub.server.log")) {
                System.err.println("GameServer: " + method + " " + host + ex.getRequestURI());
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            if (!route(ex, host, method, path, query, body) && !serveFile(ex, method, path)) {
                send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            // the client went away (a cancelled download)
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The JSON endpoints of the Retrofit interfaces (app/sync/GameApi, PanicApi, UploadApi, WechatApi). */
    private static boolean route(HttpExchange ex, String host, String method, String path,
                                 Map<String, String> query, byte[] body) throws IOException {
        Matcher cheats = CHEATS.matcher(path);
        switch (host) {
            case "api.retro-host.example":
                if ("GET".equals(method)) {
                    switch (path) {
                        case "/api/games":
                            return json(ex, "games.json");
                        case "/api/donates":
                            return json(ex, "donates.json");
                        case "/api/button_style":
                            return json(ex, "button_style.json");
                    }
                    if (cheats.matches() && "cheats".equals(cheats.group(1))) {
                        if (json(ex, "cheats/" + cheats.group(2) + ".json")) {
                            return true;
                        }
                        return sendJson(ex, "{\"game_id\":" + cheats.group(2) + ",\"cheats\":[]}");
                    }
                }
                return false;
            case "panic.retro-host.example":
                switch (method + " " + path) {
                    case "POST /api/boot":
                        return json(ex, "boot.json");
                    case "GET /api/goods":
                        return json(ex, "goods.json");
                    case "GET /api/upgrade":
                        return json(ex, "upgrade.json");
                    case "DELETE /api/users/me":
                        return json(ex, "users_me.json");
                    case "PUT /api/user/bindvip":
                        return json(ex, "bindvip.json");
                    case "POST /api/pay/wepay/order":
                        return json(ex, "order_wepay.json");
                    case "POST /api/pay/alipay/order":
                        return json(ex, "order_alipay.json");
                    case "GET /api/user/login/wechat":
                        if (isEmpty(query.get("code"))) {
                            return sendJson(ex, 400, "{\"success\":false}");
                        }
                        return json(ex, "login_wechat.json");
                }
                if ("POST".equals(method) && cheats.matches() && "cheat_request".equals(cheats.group(1))) {
                    return json(ex, "cheat_request.json");
                }
                return false;
            case "upload.retro-host.example":
                if ("POST".equals(method) && "/api/games".equals(path)) {
                    return keepUpload(ex, body) ? json(ex, "upload.json") : sendJson(ex, 400, "{\"success\":false}");
                }
                return false;
            case "api.weixin.qq.com":
                return wechat(ex, method, path, query);
            default:
                return false;
        }
    }

    /** WeChat OAuth: only the refresh token that login_wechat.json hands out is honoured. */
    private static boolean wechat(HttpExchange ex, String method, String path, Map<String, String> query)
            throws IOException {
        if (!"GET".equals(method)) {
            return false;
        }
        String login = read("login_wechat.json");
        String accessToken = read("wechat_access_token.json");
        switch (path) {
            // Unlike WeChat's OAuth, no token is issued or expires here. A refresh_token passes
            // when it appears quoted anywhere in login_wechat.json, and the answer is
            // wechat_access_token.json as it stands. appid and grant_type are not checked.
            case "/sns/oauth2/refresh_token":
                if (login != null && accessToken != null && !isEmpty(query.get("refresh_token"))
                        && login.contains("\"" + query.get("refresh_token") + "\"")) {
                    return sendJson(ex, accessToken);
                }
                return sendJson(ex, "{\"errcode\":40030,\"errmsg\":\"invalid refresh_token\"}");
            case "/sns/userinfo":
                // Likewise, any access_token found quoted in wechat_access_token.json passes, and
                // openid is never compared, whereas WeChat ties the token to one user.
                if (accessToken != null && !isEmpty(query.get("access_token"))
                        && accessToken.contains("\"" + query.get("access_token") + "\"")) {
                    return json(ex, "wechat_userinfo.json");
                }
                return sendJson(ex, "{\"errcode\":40001,\"errmsg\":\"invalid credential\"}");
            default:
                return false;
        }
    }

    /**
     * Any file under files/ by its URL path. /api/roms/{id} answers files/api/roms/{id}.json as the segment list
     * (Content-Type exactly application/json) when it exists, else the file files/api/roms/{id} itself.
     */
    private static boolean serveFile(HttpExchange ex, String method, String path) throws IOException {
        if (!"GET".equals(method) && !"HEAD".equals(method)) {
            return false;
        }
        File root = new File(dataDir(), "files");
        if (!new File(root, path).exists() && !new File(root, path + ".json").exists()) {
            root = new File(System.getProperty("stub.files", "target/stub-files")); // made by stubs/files.py
        }
        File file = new File(root, path);
        if (!file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
            return false;
        }
        String type = "application/octet-stream";
        File segments = new File(file.getPath() + ".json");
        if (path.startsWith("/api/roms/") && segments.isFile()) {
            file = segments;
            type = JSON;
        } else if (path.endsWith(".html")) {
            type = "text/html; charset=utf-8";
        } else if (path.endsWith(".json")) {
            type = JSON;
        }
        if (!file.isFile()) {
            return false;
        }
        long length = file.length();
        long start = 0;
        long end = length - 1;
        int code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m != null && m.matches() && length > 0 && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            if (m.group(1).isEmpty()) {
                start = Math.max(0, length - Long.parseLong(m.group(2)));
            } else {
                start = Long.parseLong(m.group(1));
                if (!m.group(2).isEmpty()) {
                    end = Math.min(end, Long.parseLong(m.group(2)));
                }
            }
            if (start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                ex.sendResponseHeaders(416, -1);
                return true;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        long count = end - start + 1;
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("ETag", "\"" + Long.toHexString(file.lastModified()) + "-" + length + "\"");
        if ("HEAD".equals(method)) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(count));
            ex.sendResponseHeaders(code, -1);
            return true;
        }
        ex.sendResponseHeaders(code, count > 0 ? count : -1);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(start);
            byte[] buffer = new byte[64 * 1024];
            while (count > 0) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, count));
                if (n < 0) {
                    break;
                }
                out.write(buffer, 0, n);
                count -= n;
            }
        }
        return true;
    }

    private static boolean json(HttpExchange ex, String name) throws IOException {
        String body = read(name);
        return body != null && sendJson(ex, body);
    }

    private static String read(String name) throws IOException {
        File file = new File(dataDir(), name);
        return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
    }

    private static boolean sendJson(HttpExchange ex, String body) throws IOException {
        return sendJson(ex, 200, body);
    }

    private static boolean sendJson(HttpExchange ex, int code, String body) throws IOException {
        send(ex, code, JSON, body.getBytes(StandardCharsets.UTF_8));
        return true;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length > 0 ? body.length : -1);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /**
     * Keeps the file part of a multipart body as stub.uploads/<its file name> (default target/stub-uploads). False when
     * no file part with bytes arrived.
     */
    private static boolean keepUpload(HttpExchange ex, byte[] body) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return false;
        }
        String boundary = "--" + type.substring(at + "boundary=".length()).split(";")[0].replace("\"", "");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n"); // the part's bytes follow, up to the CRLF before the next boundary
            Matcher name = FILENAME.matcher(head < 0 ? "" : part.substring(0, head));
            if (name.find() && part.length() - 2 > head + 4) {
                File file = new File(System.getProperty("stub.uploads", "target/stub-uploads"),
                        new File(name.group(1)).getName());
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
                return true;
            }
        }
        return false;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
