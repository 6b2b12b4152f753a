// Server stand-in for the app's backend: the /ws/websocket/{userId} socket (chat push and red dot).
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Answers the text {@code ping} with {@code pong}. A JSON chat message is passed on to the {@code to}
 * user, or to the chat's other members (table {@code chats}: {@code chatId}, {@code members}), or,
 * when the chat is unknown, to every other connected user, as
 * {@code {"chatType":"chat","chatId":..,"sessionId":..,"msgId":..}} ("withdraw" stays "withdraw").
 */
final class ChatSocket extends WebSocketServer {
    /** Per connection: the user of the path and a session id the server hands out. */
    private record Conn(String userId, String sessionId) {
    }

    private volatile Store store;
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception startError;

    ChatSocket(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
    }

    void setStore(Store store) {
        this.store = store;
    }

    /** Starts and waits until it listens; false if it could not bind. */
    boolean startAndWait() throws InterruptedException {
        start();
        return started.await(5, TimeUnit.SECONDS) && startError == null;
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            startError = ex;
            started.countDown();
        } else {
            System.out.println("[server] socket error: " + ex);
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String path = handshake.getResourceDescriptor();
        int q = path.indexOf('?');
        if (q >= 0)
            path = path.substring(0, q);
        String userId = path.substring(path.lastIndexOf('/') + 1);
        conn.setAttachment(new Conn(userId, UUID.randomUUID().toString().replace("-", "")));
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        String text = message.trim();
        if (text.equals("ping")) {
            conn.send("pong");
            return;
        }
        if (!text.startsWith("{"))
            return;
        JsonObject msg;
        try {
            msg = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        Conn from = conn.getAttachment();
        String chatId = Store.text(msg, "chatId"), to = Store.text(msg, "to");
        List<String> members = new ArrayList<>();
        if (!to.isEmpty()) {
            members.add(to);
        } else {
            JsonObject chat = store == null ? null : store.find("chats", "chatId", chatId);
            if (chat != null && chat.has("members"))
                chat.getAsJsonArray("members").forEach(m -> members.add(m.getAsString()));
        }
        for (WebSocket other : getConnections()) {
            Conn c = other.getAttachment();
            if (other == conn || c == null || c.userId().equals(from.userId()))
                continue;
            if (members.isEmpty() || members.contains(c.userId()))
                other.send(notice(msg, chatId, c.sessionId()));
        }
    }

    private static String notice(JsonObject msg, String chatId, String sessionId) {
        JsonObject out = new JsonObject();
        out.addProperty("chatType", "withdraw".equals(Store.text(msg, "chatType")) ? "withdraw" : "chat");
        out.addProperty("chatId", chatId);
        out.addProperty("sessionId", sessionId);
        out.addProperty("msgId", Store.text(msg, "msgId"));
        return out.toString();
    }

    /** Sends the JSON text to every connection of the user; returns how many got it. */
    int push(String userId, String json) {
        int n = 0;
        for (WebSocket ws : getConnections()) {
            Conn c = ws.getAttachment();
            if (c != null && c.userId().equals(userId) && ws.isOpen()) {
                ws.send(json);
                n++;
            }
        }
        return n;
    }
}
