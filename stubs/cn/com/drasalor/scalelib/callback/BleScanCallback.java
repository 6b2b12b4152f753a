// Stand-in for the Drasalor scale SDK (cn.com.drasalor.scalelib, a device SDK not served here; its BLE part has the FastBle API): the members the app calls.
package cn.com.drasalor.scalelib.callback;

import cn.com.drasalor.scalelib.data.BleDevice;

import java.util.List;

public abstract class BleScanCallback {

    public abstract void onScanStarted(boolean success);

    public abstract void onScanning(BleDevice bleDevice);

    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
