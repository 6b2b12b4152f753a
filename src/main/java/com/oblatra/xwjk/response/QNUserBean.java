/*
 * Parcelable user record with id, height, gender and birth date that can be passed between Android
 * components. writeToParcel and the Parcel constructor must read and write in the same order:
 * userId, height, gender, then the birth date as epoch milliseconds. The getters and setters hold
 * no logic.
 */
package com.oblatra.xwjk.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

//上传用户信息实体类
public class QNUserBean implements Parcelable {

    /**
     * 设备用户ID 用户之间唯一
     */
    private String userId;

    /**
     * 身高
     */
    private int height;

    /**
     * 性别 用于bmi计算
     */
    private String gender;

    /**
     * 生日 用于bmi计算
     */
    private Date birthDay;

    public QNUserBean() {

    }

    protected QNUserBean(Parcel in) {
        userId = in.readString();
        height = in.readInt();
        gender = in.readString();
        long tmpBirthDay = in.readLong();
        // The -1 sentinel written for a null birthDay is mapped back to null here.
        birthDay = tmpBirthDay == -1 ? null : new Date(tmpBirthDay);
    }

    /**
     * The Parcelable contract requires this CREATOR field; the platform uses it to rebuild single
     * instances and arrays from a Parcel.
     */
    public static final Creator<QNUserBean> CREATOR = new Creator<QNUserBean>() {
        @Override
        public QNUserBean createFromParcel(Parcel in) {
            return new QNUserBean(in);
        }

        @Override
        public QNUserBean[] newArray(int size) {
            return new QNUserBean[size];
        }
    };

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public Date getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(Date birthDay) {
        this.birthDay = birthDay;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeInt(height);
        dest.writeString(gender);
        // A null birthDay is written as -1 so the reader can restore null; any change to this
        // order or sentinel must be mirrored in the Parcel constructor.
        dest.writeLong(birthDay != null ? birthDay.getTime() : -1);
    }
}
