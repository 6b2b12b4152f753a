/*
 * Keeps the list of bonded scale MACs as one comma-joined string and each scale's latest
 * DeviceInfo as JSON under its own key, both in one private SharedPreferences file. Every method
 * checks the static sp, so until init runs the list is empty and writes do nothing.
 */
package com.oblatra.xwjk.mine;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lifesense.android.ble.core.valueobject.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 乐心体脂秤的绑定记录：已绑定秤的 MAC（交给 BleDeviceManager.init，绑定过的秤再次连接）和每台秤最后的
 * DeviceInfo（JSON）。存在 SharedPreferences 里，使用前先 init。
 */
public class PreferenceStorage {

    private static final String PREFS_NAME = "lifesense_device";
    private static final String KEY_BONDED_MAC = "bonded_mac";
    private static final String KEY_DEVICE_PREFIX = "device_";

    /**
     * Set once by init from the application context, so it holds no Activity; it is null until
     * then.
     */
    private static SharedPreferences sp;

    public static void init(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 已绑定秤的 MAC，按绑定先后；未 init 时为空。
     */
    public static List<String> getBondedMac() {
        List<String> macs = new ArrayList<>();
        if (sp == null) {
            return macs;
        }
        // An empty saved value splits into one empty item, which the emptiness check drops, so no
        // MACs yields an empty list; "A,B" yields [A, B] in that order.
        String saved = sp.getString(KEY_BONDED_MAC, "");
        for (String mac : saved.split(",")) {
            if (!TextUtils.isEmpty(mac)) {
                macs.add(mac);
            }
        }
        return macs;
    }

    /**
     * 记下一台绑定成功的秤；同一 MAC（不分大小写）只记一次。
     */
    public static void addBondDevice(String mac) {
        if (sp == null || TextUtils.isEmpty(mac)) {
            return;
        }
        // The duplicate check ignores case, so adding "aa:bb" after "AA:BB" changes nothing; the
        // first spelling stored is the one kept.
        List<String> macs = getBondedMac();
        for (String bonded : macs) {
            if (bonded.equalsIgnoreCase(mac)) {
                return;
            }
        }
        macs.add(mac);
        sp.edit().putString(KEY_BONDED_MAC, TextUtils.join(",", macs)).apply();
    }

    public static void cacheDeviceInfo(String mac, DeviceInfo deviceInfo) {
        if (sp == null || TextUtils.isEmpty(mac) || deviceInfo == null) {
            return;
        }
        // The key uses the upper-cased MAC, so both spellings share one entry, and each call
        // overwrites the previous JSON.
        sp.edit().putString(KEY_DEVICE_PREFIX + mac.toUpperCase(), JSON.toJSONString(deviceInfo)).apply();
    }
}
