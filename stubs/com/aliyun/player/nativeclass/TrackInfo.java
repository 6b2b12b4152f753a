// Stand-in for the Aliyun player SDK (com.aliyun.player, a player SDK not served here): the members the app calls.
package com.aliyun.player.nativeclass;

/** A stream track; the app only names the type (track changes never happen here). */
public class TrackInfo {
}
