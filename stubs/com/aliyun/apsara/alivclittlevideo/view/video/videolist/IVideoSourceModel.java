// Stand-in for the short-video list module of the Aliyun little-video demo (com.aliyun.apsara.alivclittlevideo, not published): the members the app's copies call.
package com.aliyun.apsara.alivclittlevideo.view.video.videolist;

import com.aliyun.player.source.UrlSource;
import com.aliyun.player.source.VidSts;

/** A video of the list: its source and first frame. */
public interface IVideoSourceModel {
    VideoSourceType getSourceType();

    UrlSource getUrlSource();

    VidSts getVidStsSource();

    String getFirstFrame();

    String getUUID();
}
