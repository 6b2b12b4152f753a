/*
 * Fallback failure handler that shows a toast: one text when no response arrived, another with the
 * HTTP status otherwise, e.g. "服务器繁忙（500）". The raw body and headers are ignored.
 */
package com.oblatra.xwjk.net;

import android.content.Context;

import com.oblatra.xwjk.tools.Utils;

import java.util.Map;

/**
 * 没有传自定义错误回调时的公共错误处理：提示用户
 */
public class DefaultHttpRepErrorListener implements JsonHttpRepFailListener {
    private final Context context;

    public DefaultHttpRepErrorListener(Context context) {
        this.context = context;
    }

    @Override
    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> headers) {
        if (isNoNet)
            Utils.showToast(context, "网络连接失败，请检查网络");
        else
            Utils.showToast(context, "服务器繁忙（" + httpStatusCode + "），请稍后再试");
    }
}
