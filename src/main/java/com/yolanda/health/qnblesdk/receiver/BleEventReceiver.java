/*
 * Turns connection broadcasts into callbacks on one connection-change listener for the currently
 * bound device, and records a small numeric state that callers read through getState. The device
 * can be swapped with setDevice, and every broadcast is dropped while no device is bound. The
 * state is reset on each handled broadcast and then set by the action and, for connection
 * broadcasts, by the connection code.
 */
package com.yolanda.health.qnblesdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qingniu.qnble.utils.QNLogUtils;
import com.yolanda.health.qnblesdk.listener.QNBleConnectionChangeListener;
import com.yolanda.health.qnblesdk.out.QNBleDevice;

public class BleEventReceiver extends BroadcastReceiver {

    private QNBleConnectionChangeListener listener;

    private QNBleDevice device;

    /**
     * Holds 0 to 3, as assigned in onReceive from the most recent broadcast.
     */
    private int state;

    public BleEventReceiver(QNBleConnectionChangeListener connectionChangeListener, QNBleDevice curDevice) {
        listener = connectionChangeListener;
        device = curDevice;
    }

    public int getState() {
        return state;
    }

    /**
     * Later callbacks report this device; passing null makes onReceive ignore broadcasts until a
     * device is set again.
     */
    public void setDevice(QNBleDevice device) {
        this.device = device;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if (device == null) {
            QNLogUtils.logAndWrite("BleEventReceiver", "当前绑定的设备为null");
            return;
        }
        // Resetting first means an action with no matching case, or an unlisted connection code
        // such as 4, leaves state at 0 and fires no callback.
        state = 0;
        String action = intent.getAction();
        switch (action) {
            case "com.qingniu.ble.BROADCAST_CONNECTION_STATE":
                // A missing extra defaults to 0, which is handled as onDisconnected.
                int connectState = intent.getIntExtra("com.qingniu.ble.EXTRA_CONNECTION_STATE", 0);
                switch (connectState) {
                    // Codes -1 and 3 both call onDisconnecting, but -1 stores state 0 while 3
                    // stores state 3.
                    case -1:
                        state = 0;
                        listener.onDisconnecting(device);
                        break;
                    case 0:
                        state = 0;
                        listener.onDisconnected(device);
                        break;
                    case 1:
                        state = 1;
                        listener.onConnected(device);
                        break;
                    case 2:
                        state = 2;
                        listener.onConnecting(device);
                        break;
                    case 3:
                        state = 3;
                        listener.onDisconnecting(device);
                        break;
                    // Codes 5 to 10 keep state at 1 and pass the raw code on, so code 7 gives
                    // state 1 and onScaleStateChange(device, 7).
                    case 5:
                        state = 1;
                        listener.onScaleStateChange(device, 5);
                        break;
                    case 6:
                        state = 1;
                        listener.onScaleStateChange(device, 6);
                        break;
                    case 7:
                        state = 1;
                        listener.onScaleStateChange(device, 7);
                        break;
                    case 8:
                        state = 1;
                        listener.onScaleStateChange(device, 8);
                        break;
                    case 9:
                        state = 1;
                        listener.onScaleStateChange(device, 9);
                        break;
                    case 10:
                        state = 1;
                        listener.onScaleStateChange(device, 10);
                        break;
                }
                break;
            case "com.qingniu.ble.DEVICE_READY":
                // Only the state changes here; the listener is not called.
                state = 1;
                break;
            case "com.qingniu.ble.BROADCAST_ERROR":
                // The error code defaults to 0 when the extra is absent, and the message is only
                // logged, not passed to the listener.
                state = 3;
                int errorCode = intent.getIntExtra("com.qingniu.ble.EXTRA_ERROR_CODE", 0);
                String msg = intent.getStringExtra("com.qingniu.ble.EXTRA_ERROR_MESSAGE");
                QNLogUtils.log("BleEventReceiver", "出现蓝牙错误: " + errorCode + ";msg:" + msg);
                listener.onConnectError(device, errorCode);
                break;
            case "com.qingniu.ble.BROADCAST_SERVICES_DISCOVERED":
                // Stores the same state value as connection code 2.
                state = 2;
                listener.onServiceSearchComplete(device);
                break;
        }
    }
}
