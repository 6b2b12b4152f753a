/*
 * Sends pings and payloads through the socket manager's websocket, silently dropping both while
 * the manager has no websocket.
 */
package com.oblatra.xwjk.socket;

import com.zenmenix.ystar.lib_socket.ISocketmes;
import com.zenmenix.ystar.lib_socket.YstarSocketManger;

public class ChatSocketMessage implements ISocketmes {

    @Override
    public void sendPing() {
        if (YstarSocketManger.getInstance().getWebSocketManager() != null) {
            // The ping is the literal text "ping".
            YstarSocketManger.getInstance().getWebSocketManager().send("ping");
        }
    }

    @Override
    public void sendMessage(String msg) {
        if (YstarSocketManger.getInstance().getWebSocketManager() != null) {
            YstarSocketManger.getInstance().getWebSocketManager().send(msg);
        }
    }
}
