// Stand-in for the rest of the ystar socket module (com.zenmenix.ystar.lib_socket, a vendor module not served here).
package com.zenmenix.ystar.lib_socket;

/** What a socket user hears from YstarSocketManger. */
public interface SocketCallBack {
    void onConnected();

    void onConnectFailed();

    void onDisconnect();

    void onSendDataError();

    void onMessage(String msg);
}
