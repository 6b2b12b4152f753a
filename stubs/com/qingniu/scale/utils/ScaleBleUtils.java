// Stand-in for the Qingniu/Yolanda scale SDK (com.qingniu.*, a device SDK not served here): the members that the copies of com.yolanda.health.qnblesdk and the app call.
package com.qingniu.scale.utils;

import com.qingniu.qnble.scanner.ScanRecord;

public class ScaleBleUtils {

    /** The scale's internal model id from its advertisement ("" when it has none). */
    public static String decodeInternalModel(ScanRecord scanRecord) {
        String model = scanRecord == null ? null : scanRecord.getInternalModel();
        return model == null ? "" : model;
    }

    /** Whether the scale's screen is on, from its advertisement. */
    public static boolean decodeState(ScanRecord scanRecord) {
        return scanRecord != null && scanRecord.isScreenOn();
    }
}
