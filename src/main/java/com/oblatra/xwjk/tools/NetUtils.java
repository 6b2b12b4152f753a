/*
 * Fetches the device's public IP from the same lookup service, asking for only the query field.
 */
package com.oblatra.xwjk.tools;

import org.json.JSONObject;

/**
 * 外网 IP：要联网，不能在主线程调用
 */
public class NetUtils {

    /**
     * 查询失败时返回 ""
     */
    public static String getNetIp() {
        JSONObject json = LocationUtils.getJson("https://ip.service.example/json/?fields=query");
        return json.optString("query");
    }
}
