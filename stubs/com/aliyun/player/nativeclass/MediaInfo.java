// Stand-in for the Aliyun player SDK (com.aliyun.player, a player SDK not served here): the members the app calls.
package com.aliyun.player.nativeclass;

public class MediaInfo {
    private final String videoId;

    public MediaInfo(String videoId) {
        this.videoId = videoId;
    }

    /** The VOD video id; "" for a URL source. */
    public String getVideoId() {
        return videoId;
    }
}
