// Stand-in for the Drasalor scale SDK (cn.com.drasalor.scalelib, a device SDK not served here; its BLE part has the FastBle API): the members the app calls.
package cn.com.drasalor.scalelib.data;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/** A BLE device: its advertised name and MAC, and the system device when there is one. */
public class BleDevice {

    private final String name;
    private final String mac;
    private BluetoothDevice device;

    public BleDevice(BluetoothDevice device) {
        this.device = device;
        this.mac = device == null ? null : device.getAddress();
        String n = null;
        try {
            n = device == null ? null : device.getName();
        } catch (SecurityException e) {
            // no Bluetooth permission: the name stays unknown
        }
        this.name = n;
    }

    public BleDevice(String name, String mac) {
        this.name = name;
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public String getMacAddress() {
        return mac;
    }

    /** The system device for this MAC, or null when there is no Bluetooth adapter. */
    public BluetoothDevice getDevice() {
        if (device == null && mac != null) {
            try {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                device = adapter == null ? null : adapter.getRemoteDevice(mac);
            } catch (IllegalArgumentException e) {
                device = null;
            }
        }
        return device;
    }
}
