// Stand-in for the Aliyun player SDK (com.aliyun.player, a player SDK not served here): the members the app calls.
package com.aliyun.player.bean;

public enum ErrorCode {
    /** The stand-in's own failure: prepare() without a data source. */
    ERROR_DATASOURCE_EMPTY(1),
    /** A VOD server error the callers check for (never raised here: no VOD server). */
    ERROR_SERVER_POP_UNKNOWN(2);

    private final int value;

    ErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
