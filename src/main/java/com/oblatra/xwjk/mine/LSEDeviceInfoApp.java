/*
 * Holds one scale found by a scan: MAC, name, signal strength and the BLE SDK's DeviceInfo. Only
 * the MAC can be read back through this class; the other fields have setters only.
 */
package com.oblatra.xwjk.mine;

import com.lifesense.android.ble.core.valueobject.DeviceInfo;

/**
 * 搜索到的一台乐心体脂秤（体脂秤页面的设备列表项）：MAC、名称、信号强度和 SDK 的 DeviceInfo。
 */
public class LSEDeviceInfoApp {

    private String macAddress;
    private String deviceName;
    private int rssi;
    private DeviceInfo lseDeviceInfo;

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setLSEDeviceInfo(DeviceInfo lseDeviceInfo) {
        this.lseDeviceInfo = lseDeviceInfo;
    }
}
