// Stand-in for the Qingniu/Yolanda scale SDK (com.yolanda.health.qnblesdk, a device SDK not served here): the members that its copies in the tree and the app call.
package com.yolanda.health.qnblesdk.config;

import android.text.TextUtils;

/** Settings of the vendor account. */
public class QNSettingConfig {

    /** 1: scales of other makers (named in DeviceReceiver's list) may be found too. */
    public static int canConnectOther = 0;

    /** Whether the model belongs to the account; the vendor's list is not known here, so any model id does. */
    public static boolean isSupportedModel(String model) {
        return !TextUtils.isEmpty(model);
    }
}
