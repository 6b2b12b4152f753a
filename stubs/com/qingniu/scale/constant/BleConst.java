// Stand-in for the Qingniu/Yolanda scale SDK (com.qingniu.*, a device SDK not served here): the members that the copies of com.yolanda.health.qnblesdk and the app call.
package com.qingniu.scale.constant;

import java.util.UUID;

/**
 * The advertised services that mark a Qingniu scale. The vendor's values are not known here:
 * these are 16-bit ids on the Bluetooth base UUID, and the scales handed to QNBleApi advertise them.
 */
public class BleConst {

    public static final UUID UUID_IBT_SERVICES = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_IBT_SERVICES_1 = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
}
