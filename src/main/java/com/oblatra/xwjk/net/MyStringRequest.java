/*
 * StringRequest subclass that decodes every reply as UTF-8, whatever charset the headers name.
 */
package com.oblatra.xwjk.net;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.StandardCharsets;

/**
 * 文本请求；回应按 UTF-8 读（服务器不一定写明字符集）
 */
public class MyStringRequest extends StringRequest {

    public MyStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // StringRequest would otherwise take the header charset and fall back to ISO-8859-1, which
        // garbles Chinese text. Cache headers are still parsed, so caching works as before.
        return Response.success(new String(response.data, StandardCharsets.UTF_8), HttpHeaderParser.parseCacheHeaders(response));
    }
}
