/*
 * Turns measurement broadcasts into data-listener callbacks for the bound device and user. It
 * handles three actions: a full real-time measurement, an unsteady weight, and a batch of stored
 * records. Every broadcast is ignored until both device and user are non-null, and the setters may
 * replace either between broadcasts. The listener may be null, in which case data is still
 * converted but no callback fires.
 */
package com.yolanda.health.qnblesdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qingniu.qnble.utils.QNLogUtils;
import com.qingniu.scale.model.BleScaleData;
import com.yolanda.health.qnblesdk.listener.QNDataListener;
import com.yolanda.health.qnblesdk.out.QNBleDevice;
import com.yolanda.health.qnblesdk.out.QNScaleData;
import com.yolanda.health.qnblesdk.out.QNScaleStoreData;
import com.yolanda.health.qnblesdk.out.QNUser;

import java.util.ArrayList;
import java.util.List;

public class DataEventReceiver extends BroadcastReceiver {

    private QNDataListener listener;

    private QNBleDevice device;

    /**
     * Used only when converting real-time measurements; stored records are converted from the
     * device and raw data alone.
     */
    private QNUser user;

    public DataEventReceiver(QNBleDevice device, QNUser qnUser, QNDataListener qnDataListener) {
        this.device = device;
        this.user = qnUser;
        this.listener = qnDataListener;
    }

    public void setDevice(QNBleDevice device) {
        this.device = device;
    }

    public void setUser(QNUser user) {
        this.user = user;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if (device == null) {
            QNLogUtils.logAndWrite("DataEventReceiver", "当前绑定的设备为null");
            return;
        }
        if (user == null) {
            QNLogUtils.logAndWrite("DataEventReceiver", "当前绑定的用户为null");
            return;
        }
        String action = intent.getAction();
        switch (action) {
            case "com.qingniu.ble.BROADCAST_GET_REAL_TIME_DATA":
                BleScaleData scaleData = intent.getParcelableExtra("com.qingniu.ble.EXTRA_MEASURED_DATA");
                String curDeviceMac = intent.getStringExtra("com.qingniu.ble.EXTRA_DEVICE_ADDRESS");
                // A broadcast without payload or sender MAC is dropped silently, with no log.
                if (scaleData == null || curDeviceMac == null) {
                    return;
                }
                // Only data from the bound device is forwarded. The MAC check is exact,
                // case-sensitive string equality, so any other sender is logged and dropped.
                if (!device.getMac().equals(curDeviceMac)) {
                    QNLogUtils.logAndWrite("DataEventReceiver", "获取数据的当前设备和传递绑定的设备不同:" + curDeviceMac + ";mCurDevice:" + device.getMac());
                    return;
                }
                // Builds the public measurement from the bound device, the raw scale data and the
                // bound user together.
                QNScaleData xmscaleData = new QNScaleData().convertData(device, scaleData, user);
                if (null != listener) {
                    listener.onGetScaleData(device, xmscaleData);
                }
                break;
            case "com.qingniu.ble.BROADCAST_GET_REAL_TIME_WEIGHT":
                // Defaults to 0 when the extra is absent, and the value is forwarded as is with no
                // range check.
                double weightKg_unstable = intent.getDoubleExtra("com.qingniu.ble.EXTRA_WEIGHT", 0);
                if (null != listener) {
                    listener.onGetUnsteadyWeight(device, weightKg_unstable);
                }
                break;
            case "com.qingniu.ble.BROADCAST_GET_STORE_DATA":
                List<BleScaleData> dataList = intent.getParcelableArrayListExtra("com.qingniu.ble.EXTRA_STORE_DATA");
                // A null or empty list produces no callback at all. Otherwise each raw record is
                // converted in order, so the reported list matches the input in size and order.
                if (dataList != null && !dataList.isEmpty()) {
                    List<QNScaleStoreData> xDataList = new ArrayList<>();
                    for (BleScaleData scaleStoreData : dataList) {
                        xDataList.add(new QNScaleStoreData().getStoreData(scaleStoreData, device));
                    }
                    if (null != listener) {
                        listener.onGetStoredScale(device, xDataList);
                    }
                }
                break;
        }
    }
}
