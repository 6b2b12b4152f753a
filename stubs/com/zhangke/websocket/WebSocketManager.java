// Stand-in for the WebSocket client (com.zhangke.websocket, not served here), handing on to Java-WebSocket (served).
package com.zhangke.websocket;

import android.os.Handler;
import android.os.Looper;

import com.zhangke.websocket.response.ErrorResponse;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** One socket: connects to the setting's URL, tells its listeners on the main thread, reconnects after a loss. */
public class WebSocketManager {
    final WebSocketSetting setting;
    private final List<SocketListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private WebSocketClient client;
    private boolean stopped;

    WebSocketManager(WebSocketSetting setting) {
        this.setting = setting;
    }

    public void addListener(SocketListener listener) {
        listeners.add(listener);
    }

    public void removeListener(SocketListener listener) {
        listeners.remove(listener);
    }

    public synchronized void start() {
        stopped = false;
        // setting.connectTimeout is never passed to the client, so the connect timeout is
        // Java-WebSocket's own default rather than the configured value.
        client = new WebSocketClient(URI.create(setting.connectUrl)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                main.post(() -> {
                    for (SocketListener l : listeners) l.onConnected();
                });
            }

            @Override
            public void onMessage(String message) {
                main.post(() -> {
                    for (SocketListener l : listeners) l.onMessage(message, null);
                });
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                main.post(() -> {
                    for (SocketListener l : listeners) l.onMessage(bytes, null);
                });
            }

            @Override
            public void onWebsocketPing(org.java_websocket.WebSocket conn, Framedata f) {
                super.onWebsocketPing(conn, f);
                main.post(() -> {
                    for (SocketListener l : listeners) l.onPing(f);
                });
            }

            @Override
            public void onWebsocketPong(org.java_websocket.WebSocket conn, Framedata f) {
                main.post(() -> {
                    for (SocketListener l : listeners) l.onPong(f);
                });
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                main.post(() -> {
                    for (SocketListener l : listeners) l.onDisconnect();
                });
                retry();
            }

            @Override
            public void onError(Exception e) {
                if (!isOpen())
                    main.post(() -> {
                        for (SocketListener l : listeners) l.onConnectFailed(e);
                    });
            }
        };
        client.setConnectionLostTimeout(setting.connectionLostTimeout);
        client.connect();
    }

    private void retry() {
        // reconnectFrequency is used here as the delay in milliseconds before each try, and the
        // tries never run out; in the WebSocket library this setting is the number of reconnect
        // attempts.
        if (!stopped && setting.reconnectFrequency > 0)
            main.postDelayed(() -> {
                if (!stopped && !isConnect())
                    reconnect();
            }, setting.reconnectFrequency);
    }

    public synchronized boolean isConnect() {
        return client != null && client.isOpen();
    }

    public synchronized void disConnect() {
        stopped = true;
        if (client != null)
            client.close();
    }

    public synchronized void reconnect() {
        if (client != null)
            client.close();
        start();
    }

    public synchronized void send(String text) {
        try {
            client.send(text);
        } catch (Exception e) {
            main.post(() -> {
                for (SocketListener l : listeners) l.onSendDataError(new ErrorResponse(e));
            });
        }
    }
}
