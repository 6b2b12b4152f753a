// Stand-in for ToastUtils of the Aliyun short-video demo's common module (com.aliyun.svideo.common, not published): the members the app calls.
package com.aliyun.svideo.common.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtils {

    /** Shows the text in a short toast; nothing for an empty text. */
    public static void show(Context context, String text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        Toast.makeText(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                text, Toast.LENGTH_SHORT).show();
    }
}
