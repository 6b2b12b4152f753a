// Stand-in for the WebSocket client (com.zhangke.websocket, not served here), handing on to Java-WebSocket (served).
package com.zhangke.websocket;

/** Where and how a WebSocketManager connects. */
public class WebSocketSetting {
    String connectUrl;
    int connectTimeout;
    int connectionLostTimeout;
    int reconnectFrequency;
    boolean reconnectWithNetworkChanged;

    public void setConnectUrl(String connectUrl) {
        this.connectUrl = connectUrl;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setConnectionLostTimeout(int connectionLostTimeout) {
        this.connectionLostTimeout = connectionLostTimeout;
    }

    /** Milliseconds between reconnect tries after the connection is lost; 0 = no reconnect. */
    public void setReconnectFrequency(int reconnectFrequency) {
        this.reconnectFrequency = reconnectFrequency;
    }

    public void setReconnectWithNetworkChanged(boolean reconnectWithNetworkChanged) {
        this.reconnectWithNetworkChanged = reconnectWithNetworkChanged;
    }
}
