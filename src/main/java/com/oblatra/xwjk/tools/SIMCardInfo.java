/*
 * Reads phone details through the TelephonyManager obtained from the given context: the line
 * number, a device identifier and the network operator name; the context is also kept for the
 * identifier lookup on newer Android versions.
 */
package com.oblatra.xwjk.tools;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 获取手机设备信息
 */
public class SIMCardInfo {

    private final TelephonyManager telephonyManager;

    private final Context context;

    public SIMCardInfo(Context context) {

        telephonyManager= (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.context = context;
    }

    /**
     * 获取用户手机号
     */
    public String getPhoneNumber(){

        String phoneNumber="";

        // getLine1Number can return null or an empty string when the SIM does not expose the
        // number, and that value is passed back unchanged.
        phoneNumber=telephonyManager.getLine1Number();

        return phoneNumber;

    }

    /**
     * 获取手机设备唯一识别码
     */
    public String getDeviceId(){

        String deviceId="";

        // Above API 28 the value is read from settings under the ANDROID_ID key; on 28 and below
        // it comes from TelephonyManager.getDeviceId, which needs phone-state permission.
        if(Build.VERSION.SDK_INT>28){ //如果运行的安卓版本高于28
            deviceId= Settings.System.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID); //使用此方法获取设备id
        }else {
            deviceId=telephonyManager.getDeviceId();
        }

        return deviceId;
    }

    public String getNetworkOperatorName(){
        return telephonyManager.getNetworkOperatorName();
    }

}
