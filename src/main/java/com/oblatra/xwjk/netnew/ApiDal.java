/*
 * Builds one OkHttp client shared by two Retrofit services with different base URLs. Its
 * interceptor runs for every call: it rewrites the address through Const.url and sets the token
 * header from preferences read at that moment, so a new login applies without rebuilding the
 * client.
 */
package com.oblatra.xwjk.netnew;

import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.net.Const;
import com.oblatra.xwjk.tools.MyPreferences;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Retrofit 接口：UserService（社区 feedapi）、UserService2（会员 xwjk-member）。
 * 每个请求带上 token 头，地址经 Const.url 改写。
 */
public class ApiDal {
    private static ApiDal instance;
    private final UserService userService;
    private final UserService2 userService2;

    private ApiDal() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    String token = MyPreferences.getInstance(DemoApplication.getInstance()).getToken();
                    return chain.proceed(request.newBuilder()
                            .url(Const.url(request.url().toString()))
                            .header("token", token == null ? "" : token)
                            .build());
                })
                .build();
        // Retrofit requires base URLs to end with "/", as both do; relative paths in the service
        // interfaces resolve against them.
        userService = build(client, "https://wx.app.example/feedapi/").create(UserService.class);
        userService2 = build(client, "https://apis.chatapp.example/xwjk-member/api/").create(UserService2.class);
    }

    private static Retrofit build(OkHttpClient client, String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public static synchronized ApiDal getInstance() {
        if (instance == null)
            instance = new ApiDal();
        return instance;
    }

    public UserService getUserService() {
        return userService;
    }

    public UserService2 getUserService2() {
        return userService2;
    }
}
