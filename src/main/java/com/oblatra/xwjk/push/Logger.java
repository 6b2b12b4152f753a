/*
 * Wraps android.util.Log for push logging; Log rejects a null message, so null is logged as empty
 * text.
 */
package com.oblatra.xwjk.push;

import android.util.Log;

/**
 * 推送接收的日志
 */
public class Logger {

    public static void i(String tag, String msg) {
        Log.i(tag, msg == null ? "" : msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg == null ? "" : msg);
    }
}
