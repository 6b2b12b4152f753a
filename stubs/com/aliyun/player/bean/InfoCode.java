// Stand-in for the Aliyun player SDK (com.aliyun.player, a player SDK not served here): the members the app calls.
package com.aliyun.player.bean;

public enum InfoCode {
    /** The play position; the extra value is in milliseconds. */
    CurrentPosition
}
