// Stand-in for the Qingniu/Yolanda scale SDK (com.yolanda.health.qnblesdk, a device SDK not served here): the members that its copies in the tree and the app call.
package com.yolanda.health.qnblesdk.d;

/**
 * The SDK's (obfuscated) model table: a model id's display name {@link #a()} and connection method
 * {@link #b()}. The vendor's table is not known here, so every model shows as "Scale" and uses
 * method 0.
 */
public class b {

    private final String modeId;

    private b(String modeId) {
        this.modeId = modeId;
    }

    /** The entry for a model id. */
    public static b a(String modeId) {
        return new b(modeId);
    }

    /** Display name of the model. */
    public String a() {
        return "Scale";
    }

    /** Connection method of the model. */
    public int b() {
        return 0;
    }

    @Override
    public String toString() {
        return "model " + modeId;
    }
}
