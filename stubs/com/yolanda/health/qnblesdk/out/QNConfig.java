// Stand-in for the Qingniu/Yolanda scale SDK (com.yolanda.health.qnblesdk, a device SDK not served here): the members that its copies in the tree and the app call.
package com.yolanda.health.qnblesdk.out;

/** Scan settings read by DeviceReceiver: duplicates off and screen-off scales reported, by default. */
public class QNConfig {

    private boolean allowDuplicates;
    private boolean onlyScreenOn;

    public boolean isAllowDuplicates() {
        return allowDuplicates;
    }

    public boolean isOnlyScreenOn() {
        return onlyScreenOn;
    }

    @Override
    public String toString() {
        return "QNConfig{allowDuplicates=" + allowDuplicates + ", onlyScreenOn=" + onlyScreenOn + "}";
    }
}
