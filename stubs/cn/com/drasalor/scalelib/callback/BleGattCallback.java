// Stand-in for the Drasalor scale SDK (cn.com.drasalor.scalelib, a device SDK not served here; its BLE part has the FastBle API): the members the app calls.
package cn.com.drasalor.scalelib.callback;

import android.bluetooth.BluetoothGatt;

import cn.com.drasalor.scalelib.data.BleDevice;
import cn.com.drasalor.scalelib.exception.BleException;

/** Connection callbacks. The stand-in has no GATT link, so {@code gatt} is null. */
public abstract class BleGattCallback {

    public abstract void onStartConnect();

    public abstract void onConnectFail(BleException exception);

    public abstract void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status);

    public abstract void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status);
}
