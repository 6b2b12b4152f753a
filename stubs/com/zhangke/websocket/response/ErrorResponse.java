// Stand-in for the WebSocket client (com.zhangke.websocket, not served here), handing on to Java-WebSocket (served).
package com.zhangke.websocket.response;

/** Why a send failed. */
public class ErrorResponse {
    private final Throwable cause;

    public ErrorResponse(Throwable cause) {
        this.cause = cause;
    }

    public Throwable getCause() {
        return cause;
    }
}
