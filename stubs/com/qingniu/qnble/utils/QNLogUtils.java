// Stand-in for the Qingniu/Yolanda scale SDK (com.qingniu.*, a device SDK not served here): the members that the copies of com.yolanda.health.qnblesdk and the app call.
package com.qingniu.qnble.utils;

import android.util.Log;

/** The SDK's log: everything goes to logcat (no log file here). */
public class QNLogUtils {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logAndWrite(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void companyLog(String tag, String msg) {
        Log.d(tag, msg);
    }
}
