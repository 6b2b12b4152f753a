// Stand-in for the short-video list module of the Aliyun little-video demo (com.aliyun.apsara.alivclittlevideo, not published): the members the app's copies call.
package com.aliyun.apsara.alivclittlevideo.view.video.videolist;

/** Where a video's source comes from. */
public enum VideoSourceType {
    TYPE_URL, TYPE_STS
}
