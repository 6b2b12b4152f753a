// Stand-in for the WebSocket client (com.zhangke.websocket, not served here), handing on to Java-WebSocket (served).
package com.zhangke.websocket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.HashMap;
import java.util.Map;

/** Keeps the sockets by key; when the network comes back, reconnects those that ask for it. */
public class WebSocketHandler {
    private static final Map<String, WebSocketManager> managers = new HashMap<>();
    private static boolean registered;

    public static synchronized void registerNetworkChangedReceiver(Context context) {
        if (registered)
            return;
        registered = true;
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false))
                    return;
                synchronized (WebSocketHandler.class) {
                    for (WebSocketManager m : managers.values())
                        if (m.setting.reconnectWithNetworkChanged && !m.isConnect())
                            m.reconnect();
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static synchronized WebSocketManager initGeneralWebSocket(String key, WebSocketSetting setting) {
        WebSocketManager manager = new WebSocketManager(setting);
        managers.put(key, manager);
        return manager;
    }

    public static synchronized void removeWebSocket(String key) {
        WebSocketManager manager = managers.remove(key);
        if (manager != null)
            manager.disConnect();
    }
}
