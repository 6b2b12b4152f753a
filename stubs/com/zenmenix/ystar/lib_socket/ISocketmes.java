// Stand-in for the rest of the ystar socket module (com.zenmenix.ystar.lib_socket, a vendor module not served here).
package com.zenmenix.ystar.lib_socket;

/** Sends on the socket. */
public interface ISocketmes {
    void sendPing();

    void sendMessage(String msg);
}
