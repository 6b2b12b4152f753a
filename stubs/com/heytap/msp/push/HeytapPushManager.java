// Stand-in for OPPO/HeyTap push (com.heytap.msp.push, a vendor push SDK not served here): the members the app calls.
package com.heytap.msp.push;

public class HeytapPushManager {
    /** No HeyTap push service here, so never registered: null. */
    public static String getRegisterID() {
        return null;
    }
}
