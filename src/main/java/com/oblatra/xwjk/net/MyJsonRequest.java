/*
 * Thin JsonObjectRequest subclass that passes every argument through unchanged.
 */
package com.oblatra.xwjk.net;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * JSON 请求（请求头由调用处给出）
 */
public class MyJsonRequest extends JsonObjectRequest {

    /**
     * The URL is used as given; it is rewritten only if the queue it joins does so, as
     * RequestQueueFactory's queue does.
     */
    public MyJsonRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }
}
