// Stand-in for vivo push (com.vivo.push, a vendor push SDK not served here): the members the app calls.
package com.vivo.push;

import android.content.Context;

public class PushClient {
    private static PushClient instance;

    private PushClient() {
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient();
        }
        return instance;
    }

    /** No vivo push service here, so never registered: null. */
    public String getRegId() {
        return null;
    }
}
