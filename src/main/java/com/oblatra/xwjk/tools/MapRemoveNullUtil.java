/*
 * Removes map entries in place when the value is null, empty text, or the text "null".
 */
package com.oblatra.xwjk.tools;

import java.util.Iterator;
import java.util.Map;

/**
 * 去掉请求参数中的空值
 */
public class MapRemoveNullUtil {

    public static void removeNullEntry(Map<String, ?> map) {
        // Deletes through the iterator so the walk stays valid; an unmodifiable map would throw
        // here.
        Iterator<? extends Map.Entry<String, ?>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Object value = it.next().getValue();
            if (value == null || "".equals(value.toString()) || "null".equals(value.toString()))
                it.remove();
        }
    }
}
