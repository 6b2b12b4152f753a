// Stand-in for the Qingniu/Yolanda scale SDK (com.yolanda.health.qnblesdk, a device SDK not served here): the members that its copies in the tree and the app call.
package com.yolanda.health.qnblesdk.out;

import com.qingniu.scale.model.BleScaleData;

/** A measurement the scale stored while no phone was connected; it belongs to no user yet. */
public class QNScaleStoreData {

    private BleScaleData data;
    private QNBleDevice device;

    public QNScaleStoreData getStoreData(BleScaleData data, QNBleDevice device) {
        this.data = data;
        this.device = device;
        return this;
    }

    /** The measurement without a user (so without BMI). */
    public QNScaleData generateScaleData() {
        return new QNScaleData().convertData(device, data, null);
    }
}
