/*
 * Keeps login details, per-screen histories and one-time flags in a private SharedPreferences file
 * named xwjk, behind a lazily created singleton. Each setter writes one key with apply. Each
 * getter returns a fixed default when its key is absent.
 */
package com.oblatra.xwjk.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的用户信息和开关
 */
public class MyPreferences {
    /**
     * Held for the life of the process. It is built from the application context, so no activity
     * is retained.
     */
    private static MyPreferences instance;
    private final SharedPreferences sp;

    private MyPreferences(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("xwjk", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. Only the first
     * caller's context is used; later contexts are ignored.
     */
    public static synchronized MyPreferences getInstance(Context context) {
        if (instance == null)
            instance = new MyPreferences(context);
        return instance;
    }

    public void clear() {
        // Removes every key, including login data and first-run flags, which then read back as
        // their defaults.
        sp.edit().clear().apply();
    }

    public String getUserId() {
        // A missing value reads as "" rather than null, so callers test for emptiness.
        return sp.getString("UserId", "");
    }

    public void setUserId(String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right afterwards already sees the new value.
        sp.edit().putString("UserId", value).apply();
    }

    public String getToken() {
        return sp.getString("Token", "");
    }

    public void setToken(String value) {
        // The key strings are the storage format. Renaming one strands any values already saved
        // under the old key.
        sp.edit().putString("Token", value).apply();
    }

    public String getECSUserId() {
        return sp.getString("ECSUserId", "");
    }

    public void setECSUserId(String value) {
        sp.edit().putString("ECSUserId", value).apply();
    }

    public String getECUid() {
        return sp.getString("ECUid", "");
    }

    public void setECUid(String value) {
        sp.edit().putString("ECUid", value).apply();
    }

    public String getRole() {
        return sp.getString("Role", "");
    }

    public void setRole(String value) {
        sp.edit().putString("Role", value).apply();
    }

    public String getPhone() {
        return sp.getString("Phone", "");
    }

    public void setPhone(String value) {
        sp.edit().putString("Phone", value).apply();
    }

    public String getName() {
        return sp.getString("Name", "");
    }

    public void setName(String value) {
        sp.edit().putString("Name", value).apply();
    }

    public String getHead() {
        return sp.getString("Head", "");
    }

    public void setHead(String value) {
        sp.edit().putString("Head", value).apply();
    }

    public String getHead_sign() {
        return sp.getString("Head_sign", "");
    }

    public String getDeviceSelect() {
        return sp.getString("DeviceSelect", "");
    }

    public void setDeviceSelect(String value) {
        sp.edit().putString("DeviceSelect", value).apply();
    }

    public void setGyhUserId(String value) {
        sp.edit().putString("GyhUserId", value).apply();
    }

    public String getShowDelete() {
        return sp.getString("ShowDelete", "");
    }

    public void setShowDelete(String value) {
        sp.edit().putString("ShowDelete", value).apply();
    }

    public String getTopicHistory() {
        // Each history is kept as a single string; how its entries are joined is up to the
        // callers.
        return sp.getString("TopicHistory", "");
    }

    public void setTopicHistory(String value) {
        sp.edit().putString("TopicHistory", value).apply();
    }

    public String getAskHistory() {
        return sp.getString("AskHistory", "");
    }

    public void setAskHistory(String value) {
        sp.edit().putString("AskHistory", value).apply();
    }

    public String getHomeHistory() {
        return sp.getString("HomeHistory", "");
    }

    public void setHomeHistory(String value) {
        sp.edit().putString("HomeHistory", value).apply();
    }

    public String getAppointmentHistory() {
        return sp.getString("AppointmentHistory", "");
    }

    public void setAppointmentHistory(String value) {
        sp.edit().putString("AppointmentHistory", value).apply();
    }

    public void setIsGou(boolean value) {
        sp.edit().putBoolean("IsGou", value).apply();
    }

    /**
     * Boolean flags default to false unless a getter states otherwise.
     */
    public boolean getAd() {
        return sp.getBoolean("Ad", false);
    }

    public void setAd(boolean value) {
        sp.edit().putBoolean("Ad", value).apply();
    }

    public boolean getRule() {
        return sp.getBoolean("Rule", false);
    }

    public void setRule(boolean value) {
        sp.edit().putBoolean("Rule", value).apply();
    }

    public boolean getGuide() {
        return sp.getBoolean("Guide", false);
    }

    public void setGuide(boolean value) {
        sp.edit().putBoolean("Guide", value).apply();
    }

    public boolean getNotice() {
        return sp.getBoolean("Notice", false);
    }

    public void setNotice(boolean value) {
        sp.edit().putBoolean("Notice", value).apply();
    }

    public boolean getShowUpdate() {
        // Defaults to true, so this reads as on until it is set to false.
        return sp.getBoolean("ShowUpdate", true);
    }

    public void setShowUpdate(boolean value) {
        sp.edit().putBoolean("ShowUpdate", value).apply();
    }

    public boolean getSign() {
        return sp.getBoolean("Sign", false);
    }

    public void setSign(boolean value) {
        sp.edit().putBoolean("Sign", value).apply();
    }

    public boolean getShowLoginRight() {
        // Also defaults to true when never set.
        return sp.getBoolean("ShowLoginRight", true);
    }

    public void setShowLoginRight(boolean value) {
        sp.edit().putBoolean("ShowLoginRight", value).apply();
    }

    public boolean getShowRuleRight() {
        return sp.getBoolean("ShowRuleRight", false);
    }

    public void setShowRuleRight(boolean value) {
        sp.edit().putBoolean("ShowRuleRight", value).apply();
    }

    public boolean getFirst() {
        // Defaults to true, so a fresh install, or a read after clear(), counts as first launch.
        return sp.getBoolean("First", true);
    }

    public void setFirst(boolean value) {
        sp.edit().putBoolean("First", value).apply();
    }
}
