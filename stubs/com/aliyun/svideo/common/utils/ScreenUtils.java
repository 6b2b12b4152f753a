// Stand-in for ScreenUtils of the Aliyun short-video demo's common module (com.aliyun.svideo.common, not published): the members the app calls.
package com.aliyun.svideo.common.utils;

import android.content.Context;

public class ScreenUtils {

    /** The screen's width in pixels. */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
