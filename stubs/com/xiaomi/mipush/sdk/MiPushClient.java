// Stand-in for Xiaomi push (com.xiaomi.mipush.sdk, a vendor push SDK not served here): the members the app calls.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    /** No Xiaomi push service here, so never registered: null. */
    public static String getRegId(Context context) {
        return null;
    }
}
