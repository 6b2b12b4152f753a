package com.oblatra.xwjk.net;

import java.util.Map;

/**
 * 网络错误的回调
 */
public interface JsonHttpRepFailListener {

    /**
     * @param isNoNet        没有网络（没有收到服务器的回应）
     * @param httpStatusCode HTTP 状态码，没有网络时为 -1
     * @param rawData        服务器返回的内容
     * @param headers        服务器返回的头
     */
    void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> headers);
}
