// Server stand-in for the app's backend: HTTP on 127.0.0.1:port, the socket on port + 1, routing on the path.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The working replacement of the app's backend. Routes on the path alone: the
 * first segment is normalised ({@code xwjk-member}, {@code member-api}, ... → {@code member};
 * {@code xwjk-im} → {@code im}; {@code xwjk-pay} → {@code pay}; {@code feedapi} → {@code feed};
 * {@code .../base/version1.0/app} → {@code legacy}), and the feed and legacy APIs dispatch on
 * {@code action} too. Handlers are registered with {@link #on} under keys like
 * {@code /member/api/member/userinfo} or {@code /feed/api/v2/front/agyx?action=11001}.
 */
public final class StubServer {
    /** A handler returns the envelope's data (a JsonElement, any object Gson can write, or null
     *  for {}), or an {@link Api.Raw} answer; it throws {@link Api.Fail} for {code, msg}. */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    record Route(boolean login, Handler handler) {
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final Set<String> MEMBER = Set.of("xwjk-member", "member", "app-member", "member-service", "member-api");

    private final Map<String, Route> routes = new HashMap<>();
    private HttpServer http;
    private ChatSocket socket;
    private ExecutorService pool;
    private Store store;
    private int port;

    private StubServer() {
    }

    /** Starts on 127.0.0.1:port (HTTP) and port + 1 (socket); port 0 picks two free neighbouring ports. */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer();
        for (int attempt = 0; ; attempt++) {
            try {
                s.bind(port);
                break;
            } catch (BindException e) {
                s.stop();
                if (port != 0 || attempt >= 30)
                    throw e;
            }
        }
        s.store = new Store(s.base());
        s.socket.setStore(s.store);
        AccountHandlers.register(s);
        FileHandlers.register(s);
        HomeHandlers.register(s);
        FeedHandlers.register(s);
        PostHandlers.register(s);
        HealthHandlers.register(s);
        MineHandlers.register(s);
        ArticleHandlers.register(s);
        CourseHandlers.register(s);
        ScaleHandlers.register(s);
        ProfileHandlers.register(s);
        MidHandlers.register(s);
        MessageHandlers.register(s);
        ChatHandlers.register(s);
        LegacyHandlers.register(s);
        LegacyStartHandlers.register(s);
        LegacyCircleHandlers.register(s);
        LegacyMineHandlers.register(s);
        LegacyAppointmentHandlers.register(s);
        LegacyAskHandlers.register(s);
        LegacyRoomHandlers.register(s);
        s.http.start();
        return s;
    }

    private void bind(int wanted) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), wanted), 64);
        port = http.getAddress().getPort();
        if (port + 1 > 65535)
            throw new BindException("no room for the socket port");
        socket = new ChatSocket(port + 1);
        try {
            if (!socket.startAndWait())
                throw new BindException("socket port " + (port + 1) + " is taken");
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
    }

    public int port() {
        return port;
    }

    public String base() {
        return "http://127.0.0.1:" + port;
    }

    public Store store() {
        return store;
    }

    /** The last SMS code issued for the mobile, or null. */
    public String smsCode(String mobile) {
        return store.lastCode(mobile);
    }

    /** Sends a JSON text frame to every socket of the user. */
    public void push(String userId, String json) {
        socket.push(userId, json);
    }

    /** Registers a handler under a normalised path (with {@code ?action=N} for feed/legacy actions). */
    public void on(String key, boolean needsLogin, Handler handler) {
        routes.put(key, new Route(needsLogin, handler));
    }

    public void stop() {
        if (http != null)
            http.stop(0);
        if (socket != null) {
            try {
                socket.stop(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (pool != null)
            pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[server] " + s.base() + " (socket ws://127.0.0.1:" + (s.port() + 1) + ")");
        Thread.currentThread().join();
    }

    // ---- dispatch -----------------------------------------------------------------------------

    /** Sets r.path and r.action from the raw path and parameters. */
    static void normalise(Req r) {
        String p = r.rawPath.replaceAll("/+", "/");
        if (p.length() > 1 && p.endsWith("/"))
            p = p.substring(0, p.length() - 1);
        int legacy = p.indexOf("/base/version1.0/app");
        if (legacy >= 0) {
            r.path = "/legacy";
            r.action = r.blank("action") ? r.firstToken : r.str("action");
            return;
        }
        if (p.startsWith("/api/v2/front"))
            p = "/feed" + p;
        int slash = p.indexOf('/', 1);
        String first = slash < 0 ? p.substring(1) : p.substring(1, slash), rest = slash < 0 ? "" : p.substring(slash);
        if (MEMBER.contains(first))
            first = "member";
        else if (first.equals("xwjk-im"))
            first = "im";
        else if (first.equals("xwjk-pay"))
            first = "pay";
        else if (first.equals("feedapi"))
            first = "feed";
        r.path = "/" + first + rest;
        if (first.equals("feed") && !r.blank("action"))
            r.action = r.str("action");
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String raw = ex.getRequestURI().getPath();
            if (raw.startsWith("/files/")) {
                byte[] bytes;
                synchronized (store) {
                    bytes = store.file(raw.substring(7));
                }
                if (bytes == null)
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else
                    send(ex, 200, FileHandlers.contentType(raw), bytes);
                return;
            }
            String lower = raw.toLowerCase();
            if (lower.endsWith(".html") || lower.endsWith(".htm") || lower.endsWith(".jsp")) {
                Api.Raw page = Api.html(placeholderPage(raw));
                send(ex, page.status(), page.contentType(), page.body());
                return;
            }
            Req r = new Req(this, ex);
            normalise(r);
            Object answer = answer(r);
            if (answer instanceof Api.Raw rawAnswer)
                send(ex, rawAnswer.status(), rawAnswer.contentType(), rawAnswer.body());
            else
                sendJson(ex, (JsonElement) answer);
        } catch (Throwable t) {
            t.printStackTrace();
            sendJson(ex, Api.error("500", "服务器开小差啦"));
        } finally {
            ex.close();
        }
    }

    /** Runs the route under the store's lock; the result is an {@link Api.Raw} or the whole JSON answer. */
    private Object answer(Req r) {
        String key = r.action != null ? r.path + "?action=" + r.action : r.path;
        Route route = routes.get(key);
        if (route == null && r.action != null)
            route = routes.get(r.path);
        if (route == null) // a last path segment that is an id, e.g. /pay/api/classroom/trade/{orderSn}
            route = routes.get(r.path.replaceAll("/[^/]+$", "/*"));
        if (Boolean.getBoolean("server.verbose"))
            System.out.println("[server] " + r.method + " " + key);
        if (route == null) {
            System.out.println("[server] unhandled " + key);
            return Api.ok(new JsonObject());
        }
        synchronized (store) {
            try {
                r.token = r.tokenSent();
                r.user = store.userByToken(r.token);
                if (route.login() && r.user == null)
                    throw Api.notLoggedIn();
                Object data = route.handler().handle(r);
                if (data instanceof Api.Raw)
                    return data;
                return Api.ok(data == null ? new JsonObject()
                        : data instanceof JsonElement e ? e : GSON.toJsonTree(data));
            } catch (Api.Fail f) {
                return Api.error(f.code, f.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                return Api.error("500", "服务器开小差啦");
            }
        }
    }

    /** JSON text with every non-ASCII character escaped, so any client charset reads it right. */
    static String toJson(JsonElement e) {
        String s = GSON.toJson(e);
        StringBuilder b = new StringBuilder(s.length() + 16);
        for (char c : s.toCharArray()) {
            if (c < 0x80)
                b.append(c);
            else
                b.append(String.format("\\u%04x", (int) c));
        }
        return b.toString();
    }

    private static void sendJson(HttpExchange ex, JsonElement e) throws IOException {
        send(ex, 200, "application/json;charset=utf-8", toJson(e).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // no kept-alive connection outlives its server: the next run's server may get the same port
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static String placeholderPage(String path) {
        String t = path.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t + "</title></head>"
                + "<body><h3>" + t + "</h3></body></html>";
    }
}
