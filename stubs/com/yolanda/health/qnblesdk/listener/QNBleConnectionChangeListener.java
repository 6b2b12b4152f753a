// Stand-in for the Qingniu/Yolanda scale SDK (com.yolanda.health.qnblesdk, a device SDK not served here): the members that its copies in the tree and the app call.
package com.yolanda.health.qnblesdk.listener;

import com.yolanda.health.qnblesdk.out.QNBleDevice;

public interface QNBleConnectionChangeListener {

    void onConnecting(QNBleDevice device);

    void onConnected(QNBleDevice device);

    void onServiceSearchComplete(QNBleDevice device);

    void onDisconnecting(QNBleDevice device);

    void onDisconnected(QNBleDevice device);

    void onConnectError(QNBleDevice device, int errorCode);

    void onScaleStateChange(QNBleDevice device, int scaleState);
}
