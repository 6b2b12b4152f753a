// Stand-in for the Qingniu/Yolanda scale SDK (com.qingniu.*, a device SDK not served here): the members that the copies of com.yolanda.health.qnblesdk and the app call.
package com.qingniu.scale.model;

import android.os.Parcel;
import android.os.Parcelable;

/** One weighing as the scale sends it: weight in kg, body resistance in ohms (0: none), time. */
public class BleScaleData implements Parcelable {

    private final double weight;
    private final int resistance;
    private final long measureTime;

    public BleScaleData(double weight, int resistance, long measureTime) {
        this.weight = weight;
        this.resistance = resistance;
        this.measureTime = measureTime;
    }

    protected BleScaleData(Parcel in) {
        weight = in.readDouble();
        resistance = in.readInt();
        measureTime = in.readLong();
    }

    public static final Creator<BleScaleData> CREATOR = new Creator<BleScaleData>() {
        @Override
        public BleScaleData createFromParcel(Parcel in) {
            return new BleScaleData(in);
        }

        @Override
        public BleScaleData[] newArray(int size) {
            return new BleScaleData[size];
        }
    };

    public double getWeight() {
        return weight;
    }

    public int getResistance() {
        return resistance;
    }

    public long getMeasureTime() {
        return measureTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(weight);
        dest.writeInt(resistance);
        dest.writeLong(measureTime);
    }
}
