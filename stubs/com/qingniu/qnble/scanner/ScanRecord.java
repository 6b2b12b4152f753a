// Stand-in for the Qingniu/Yolanda scale SDK (com.qingniu.*, a device SDK not served here): the members that the copies of com.yolanda.health.qnblesdk and the app call.
package com.qingniu.qnble.scanner;

import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * What a scale advertises, already decoded: its service UUIDs, its internal model id and whether
 * its screen is on (read by ScaleBleUtils).
 */
public class ScanRecord implements Parcelable {

    private final List<ParcelUuid> serviceUuids;
    private final String internalModel;
    private final boolean screenOn;

    public ScanRecord(List<ParcelUuid> serviceUuids, String internalModel, boolean screenOn) {
        this.serviceUuids = serviceUuids == null ? null : new ArrayList<>(serviceUuids);
        this.internalModel = internalModel;
        this.screenOn = screenOn;
    }

    protected ScanRecord(Parcel in) {
        serviceUuids = in.createTypedArrayList(ParcelUuid.CREATOR);
        internalModel = in.readString();
        screenOn = in.readByte() != 0;
    }

    public static final Creator<ScanRecord> CREATOR = new Creator<ScanRecord>() {
        @Override
        public ScanRecord createFromParcel(Parcel in) {
            return new ScanRecord(in);
        }

        @Override
        public ScanRecord[] newArray(int size) {
            return new ScanRecord[size];
        }
    };

    public List<ParcelUuid> getServiceUuids() {
        return serviceUuids;
    }

    public String getInternalModel() {
        return internalModel;
    }

    public boolean isScreenOn() {
        return screenOn;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(serviceUuids);
        dest.writeString(internalModel);
        dest.writeByte((byte) (screenOn ? 1 : 0));
    }
}
