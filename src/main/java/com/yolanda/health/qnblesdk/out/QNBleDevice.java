/*
 * Holds one scanned scale's details as a Parcelable so they can be passed between Android
 * components. getBleDevice fills the fields from a scan result: the model id is decoded from the
 * scan record, and name and method are then looked up through b.a using that id.
 */
package com.yolanda.health.qnblesdk.out;

import android.os.Parcel;
import android.os.Parcelable;

import com.qingniu.qnble.scanner.ScanResult;
import com.qingniu.scale.utils.ScaleBleUtils;
import com.yolanda.health.qnblesdk.d.b;

public class QNBleDevice implements Parcelable {

    private String mac;
    private String name = "Scale";
    private String bluetoothName;
    private String modeId = "0000";
    private int rssi;
    private int method;
    private boolean isScreenOn;

    public QNBleDevice() {

    }

    /**
     * Reads fields in the exact order writeToParcel writes them (mac, name, bluetoothName, rssi,
     * screen byte, modeId, method); reordering only one side shifts every later value.
     */
    protected QNBleDevice(Parcel in) {
        mac = in.readString();
        name = in.readString();
        bluetoothName = in.readString();
        rssi = in.readInt();
        // Screen state travels as a single byte, and any nonzero value reads as on.
        isScreenOn = in.readByte() != 0x00;
        modeId = in.readString();
        method = in.readInt();
    }

    public static final Creator<QNBleDevice> CREATOR = new Creator<QNBleDevice>() {
        @Override
        public QNBleDevice createFromParcel(Parcel in) {
            return new QNBleDevice(in);
        }

        @Override
        public QNBleDevice[] newArray(int size) {
            return new QNBleDevice[size];
        }
    };

    /**
     * Overwrites this instance in place and returns it, replacing the "Scale" and "0000" defaults;
     * modeId is decoded first because name and method depend on it.
     */
    public QNBleDevice getBleDevice(ScanResult device) {
        this.mac = device.getMac();
        this.modeId = ScaleBleUtils.decodeInternalModel(device.getScanRecord());
        this.name = b.a(modeId).a();
        String localName = device.getDevice().getName();
        // Falls back to getTruthLocalName when the system device reports no name.
        this.bluetoothName = localName == null ? device.getTruthLocalName() : localName;
        this.rssi = device.getRssi();
        this.isScreenOn = ScaleBleUtils.decodeState(device.getScanRecord());
        this.method = b.a(modeId).b();
        return this;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public String getMac() {
        return mac;
    }

    int getMethod() {
        return method;
    }

    public String getModeId() {
        return modeId;
    }

    public String getName() {
        return name;
    }

    public int getRssi() {
        return rssi;
    }

    public boolean isScreenOn() {
        return isScreenOn;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mac);
        dest.writeString(name);
        dest.writeString(bluetoothName);
        dest.writeInt(rssi);
        dest.writeByte((byte) (isScreenOn ? 0x01 : 0x00));
        dest.writeString(modeId);
        dest.writeInt(method);
    }
}
