/*
 * Strips top-level keys from a JSONObject in place when their value is empty, JSON null, or the
 * text "null". Nested objects and arrays are not examined.
 */
package com.oblatra.xwjk.tools;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 去掉请求参数中的空值
 */
public class JSONRemoveNullUtil {

    public static void removeNullEntry(JSONObject json) {
        // Keys are collected first and removed afterwards, since removing while keys() is walking
        // would change the map under the iterator.
        List<String> keys = new ArrayList<>();
        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            String key = it.next();
            Object value = json.opt(key);
            if (value == null || value == JSONObject.NULL || "".equals(value.toString()) || "null".equals(value.toString()))
                keys.add(key);
        }
        for (String key : keys)
            json.remove(key);
    }
}
