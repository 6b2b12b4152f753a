// Stand-in for the Aliyun player demo's vodplayerview module (com.aliyun.vodplayerview, not served here): the members the app calls.
package com.aliyun.vodplayerview.utils;

import android.content.Context;

public class ScreenUtils {
    /** The screen's width in pixels. */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
