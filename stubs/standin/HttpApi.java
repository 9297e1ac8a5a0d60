/*
 * Stand-in backend (the app's servers can't be reached here): one HTTP server for every path the
 * app calls. It reads the form body and the common headers, checks the sign the app computes,
 * finds the user of the login token, and hands the call to the path's endpoint; paths under
 * api/third/ need a live login, but for those routed as open (market data the app reads before a
 * login).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class HttpApi {
    static final String SIGN_SALT = "SIGN_SALT_PLACEHOLDER";
    static final String[] COMMON_HEADERS = {"system", "version", "stampTime", "token", "payToken"};

    private final Map<String, Endpoint> routes = new ConcurrentHashMap<>();
    private final Map<String, Page> pages = new ConcurrentHashMap<>();
    private final Map<String, Files> files = new ConcurrentHashMap<>();
    private final Set<String> open = ConcurrentHashMap.newKeySet();
    /** Paths of the other version's API: it signs inside its params, so its endpoints check. */
    private final Set<String> ownChecks = ConcurrentHashMap.newKeySet();
    private HttpServer server;

    public void route(String path, Endpoint endpoint) {
        routes.put(path, endpoint);
    }

    public void routeOpen(String path, Endpoint endpoint) {
        open.add(path);
        route(path, endpoint);
    }

    public void routeOwnChecks(String path, Endpoint endpoint) {
        ownChecks.add(path);
        routes.put(path, endpoint);
    }

    /** A web page the app opens in a WebView: no sign, HTML out; query and form fields in. */
    public interface Page {
        String render(Map<String, String> params) throws Exception;
    }

    public void page(String path, Page page) {
        pages.put(path, page);
    }

    /** Files the app loads by URL, such as images: the path after the prefix names one. */
    public interface Files {
        byte[] read(String name) throws Exception;
    }

    public void files(String prefix, Files source) {
        files.put(prefix, source);
    }

    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        return server.getAddress().getPort();
    }

    public static JSONObject ok() {
        return reply(true, 0, "success");
    }

    public static JSONObject fail(int code, String message) {
        return reply(false, code, message);
    }

    private static JSONObject reply(boolean success, int code, String message) {
        try {
            return new JSONObject().put("is_success", success).put("code", code).put("message", message);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        if (pages.containsKey(path)) {
            servePage(exchange, pages.get(path));
            return;
        }
        for (Map.Entry<String, Files> source : files.entrySet()) {
            if (path.startsWith(source.getKey())) {
                serveFile(exchange, source.getValue(), path.substring(source.getKey().length()));
                return;
            }
        }
        JSONObject reply;
        try {
            Map<String, String> params = parseForm(read(exchange.getRequestBody()));
            Map<String, String> headers = new HashMap<>();
            for (String name : COMMON_HEADERS) {
                String value = exchange.getRequestHeaders().getFirst(name);
                if (value != null) {
                    headers.put(name, value);
                }
            }
            Endpoint endpoint = routes.get(path);
            User user = Backend.STATE.userByToken(headers.get("token"));
            if (!ownChecks.contains(path) && !sign(params, headers).equals(exchange.getRequestHeaders().getFirst("sign"))) {
                reply = fail(400, "签名错误");
            } else if (path.startsWith("api/third/") && user == null && !open.contains(path)) {
                reply = fail(1000000, "登录信息已过期，请重新登录");
            } else if (endpoint == null) {
                reply = fail(404, "接口不存在");
            } else {
                reply = endpoint.handle(new Call(path, params, headers, user));
            }
        } catch (Exception e) {
            reply = fail(500, "服务器错误: " + e);
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void serveFile(HttpExchange exchange, Files source, String name) throws IOException {
        byte[] body = null;
        try {
            body = source.read(name);
        } catch (Exception e) {
            // answered as not found
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    private void servePage(HttpExchange exchange, Page page) throws IOException {
        String html;
        try {
            String query = exchange.getRequestURI().getRawQuery();
            Map<String, String> params = parseForm(query == null ? "" : query);
            params.putAll(parseForm(read(exchange.getRequestBody())));
            html = page.render(params);
        } catch (Exception e) {
            html = "<p>服务器错误: " + e + "</p>";
        }
        byte[] body = html.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The app's sign: MD5 of the sorted non-empty params and common headers, then the salt. */
    static String sign(Map<String, String> params, Map<String, String> headers) throws Exception {
        Map<String, String> all = new HashMap<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!e.getValue().isEmpty() && !e.getKey().equalsIgnoreCase("sign")
                    && !e.getKey().equalsIgnoreCase("sign_type")) {
                all.put(e.getKey(), e.getValue());
            }
        }
        all.putAll(headers);
        List<String> names = new ArrayList<>(all.keySet());
        Collections.sort(names);
        StringBuilder text = new StringBuilder();
        for (String name : names) {
            text.append(text.length() == 0 ? "" : "&").append(name).append('=').append(all.get(name));
        }
        text.append(SIGN_SALT);
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    static Map<String, String> parseForm(String body) throws Exception {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
