/*
 * Lazily creates one Volley queue for the whole app on first use. Its HurlStack passes each URL
 * through Const.url just before the connection opens, so requests added here need no rewriting of
 * their own.
 */
package com.oblatra.xwjk.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * 全应用共用一个请求队列；请求地址经 Const.url 改写
 */
public class RequestQueueFactory {
    private static RequestQueueFactory instance;
    private final RequestQueue requestQueue;

    private RequestQueueFactory(Context context) {
        // Holding the application context keeps the queue from pinning any Activity; contexts
        // passed on later calls are ignored.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                return Const.url(originalUrl);
            }
        }));
    }

    public static synchronized RequestQueueFactory getInstance(Context context) {
        if (instance == null)
            instance = new RequestQueueFactory(context);
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
