// Stand-in for the Lifesense BLE SDK (com.lifesense.android.ble.core, a device SDK not served here): the members the app calls.
package com.lifesense.android.ble.core.valueobject;

/** A scale seen by a search. The device id is set when the app answers the SDK's device-id request. */
public class DeviceInfo {

    private final String mac;
    private final String deviceName;
    private final int rssi;
    private String deviceId;

    public DeviceInfo(String mac, String deviceName, int rssi) {
        this.mac = mac;
        this.deviceName = deviceName;
        this.rssi = rssi;
    }

    public String getMac() {
        return mac;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getRSSI() {
        return rssi;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
