// Stand-in for the Aliyun player demo's vodplayerview module (com.aliyun.vodplayerview, not served here): the members the app calls.
package com.aliyun.vodplayerview.utils;

import com.aliyun.player.source.VidSts;

/** Fetches STS credentials for a video id from the demo's STS service, which is not here: always onFail. */
public class VidStsUtil {
    public static VidSts getVidSts(String vid, OnStsResultListener listener) {
        if (listener != null) {
            listener.onFail();
        }
        return null;
    }

    public interface OnStsResultListener {
        void onSuccess(String vid, String akid, String akSecret, String token);

        void onFail();
    }
}
