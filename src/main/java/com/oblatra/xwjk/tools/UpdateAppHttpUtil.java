/*
 * Runs the update checker's GET requests with OkHttp. The path is resolved through Const.url, the
 * params map becomes query parameters, and the call runs on OkHttp's background threads. Every
 * outcome (a bad address, a network failure, a non-2xx status or the body text) reaches the
 * caller's callback through the main-thread handler, so the callback can touch the UI directly.
 */
package com.oblatra.xwjk.tools;

import android.os.Handler;
import android.os.Looper;

import com.oblatra.xwjk.net.Const;
import com.vector.update_app.HttpManager;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 检查更新的网络请求（OkHttp），结果回到主线程
 */
public class UpdateAppHttpUtil implements HttpManager {
    /**
     * One client is shared by all instances, so its connection pool and threads are reused.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void asyncGet(String url, Map<String, String> params, final Callback callBack) {
        HttpUrl httpUrl = HttpUrl.parse(Const.url(url));
        if (httpUrl == null) {
            callBack.onError("地址错误");
            return;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        for (Map.Entry<String, String> e : params.entrySet())
            builder.addQueryParameter(e.getKey(), e.getValue());
        client.newCall(new Request.Builder().url(builder.build()).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(() -> callBack.onError(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    final int code = response.code();
                    // The response is closed before posting because its body is never read on this
                    // path.
                    response.close();
                    handler.post(() -> callBack.onError("HTTP " + code));
                    return;
                }
                // string() reads the whole body and closes it on the background thread, so only
                // the finished text crosses to the main thread.
                final String body = response.body() == null ? "" : response.body().string();
                handler.post(() -> callBack.onResponse(body));
            }
        });
    }
}
