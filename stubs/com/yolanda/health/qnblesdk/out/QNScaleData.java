// Stand-in for the Qingniu/Yolanda scale SDK (com.yolanda.health.qnblesdk, a device SDK not served here): the members that its copies in the tree and the app call.
package com.yolanda.health.qnblesdk.out;

import com.qingniu.scale.model.BleScaleData;

import java.util.ArrayList;
import java.util.List;

/**
 * A measurement for a user: the weight and resistance the scale sent, and the BMI from the weight
 * and the user's height. Body-composition values need the vendor's algorithm and are not given.
 */
public class QNScaleData {

    private final List<QNScaleItemData> items = new ArrayList<>();
    private QNBleDevice device;
    private long measureTime;

    public QNScaleData convertData(QNBleDevice device, BleScaleData data, QNUser user) {
        this.device = device;
        this.measureTime = data.getMeasureTime();
        items.clear();
        items.add(new QNScaleItemData("weight", data.getWeight()));
        if (user != null && user.getHeight() > 0) {
            double metres = user.getHeight() / 100.0;
            items.add(new QNScaleItemData("bmi", Math.round(data.getWeight() / (metres * metres) * 10) / 10.0));
        }
        if (data.getResistance() > 0) {
            items.add(new QNScaleItemData("resistance", data.getResistance()));
        }
        return this;
    }

    public List<QNScaleItemData> getAllItem() {
        return new ArrayList<>(items);
    }

    @Override
    public String toString() {
        return "QNScaleData{mac=" + (device == null ? null : device.getMac()) + ", time=" + measureTime + ", items=" + items + "}";
    }
}
