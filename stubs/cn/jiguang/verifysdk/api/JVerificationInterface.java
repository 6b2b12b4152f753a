// Stand-in for JVerification (cn.jiguang.verifysdk, a one-tap sign-in SDK not served here): the members the app calls.
package cn.jiguang.verifysdk.api;

import android.content.Context;

/**
 * One-tap sign-in needs the carrier's network SDK, which is not here: checkVerifyEnable answers false and
 * loginAuth answers failure code {@value #CODE_NOT_AVAILABLE} with a message. No auth page is ever shown.
 */
public class JVerificationInterface {
    static final int CODE_NOT_AVAILABLE = 2016;
    static final String MSG_NOT_AVAILABLE = "one-tap sign-in is not available here";

    private static JVerifyUIConfig uiConfig;

    public static void setCustomUIWithConfig(JVerifyUIConfig config) {
        uiConfig = config;
    }

    public static boolean checkVerifyEnable(Context context) {
        return false;
    }

    public static void loginAuth(Context context, VerifyListener listener) {
        if (listener != null) {
            listener.onResult(CODE_NOT_AVAILABLE, MSG_NOT_AVAILABLE, null);
        }
    }

    /** There is no auth page to close; the callback is told so at once. */
    public static void dismissLoginAuthActivity(boolean needCloseAnim, RequestCallback<String> callback) {
        if (callback != null) {
            callback.onResult(0, "no auth page open");
        }
    }
}
