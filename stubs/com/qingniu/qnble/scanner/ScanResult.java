// Stand-in for the Qingniu/Yolanda scale SDK (com.qingniu.*, a device SDK not served here): the members that the copies of com.yolanda.health.qnblesdk and the app call.
package com.qingniu.qnble.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

/** One advertisement seen by a scan: the device, its local name, signal strength and record. */
public class ScanResult implements Parcelable {

    private final String mac;
    private final String localName;
    private final int rssi;
    private final ScanRecord scanRecord;

    public ScanResult(String mac, String localName, int rssi, ScanRecord scanRecord) {
        this.mac = mac;
        this.localName = localName;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    protected ScanResult(Parcel in) {
        mac = in.readString();
        localName = in.readString();
        rssi = in.readInt();
        scanRecord = in.readParcelable(ScanRecord.class.getClassLoader());
    }

    public static final Creator<ScanResult> CREATOR = new Creator<ScanResult>() {
        @Override
        public ScanResult createFromParcel(Parcel in) {
            return new ScanResult(in);
        }

        @Override
        public ScanResult[] newArray(int size) {
            return new ScanResult[size];
        }
    };

    public String getMac() {
        return mac;
    }

    /** The system device for the MAC (null without a Bluetooth adapter). */
    public BluetoothDevice getDevice() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null ? null : adapter.getRemoteDevice(mac);
    }

    public int getRssi() {
        return rssi;
    }

    /** The name in the advertisement itself. */
    public String getTruthLocalName() {
        return localName;
    }

    public ScanRecord getScanRecord() {
        return scanRecord;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mac);
        dest.writeString(localName);
        dest.writeInt(rssi);
        dest.writeParcelable(scanRecord, flags);
    }

    @Override
    public String toString() {
        return "ScanResult{mac=" + mac + ", name=" + localName + ", rssi=" + rssi + "}";
    }
}
