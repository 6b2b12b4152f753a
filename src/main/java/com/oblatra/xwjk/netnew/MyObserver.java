/*
 * Consumes an RxJava stream of raw OkHttp response bodies, parses each one as JSON with fastjson,
 * and routes it by the integer code field. Code 0 goes to the subclass's onSuccesss, any other
 * code goes to onFaild, and parse or callback exceptions go to onError. The value handed to
 * onSuccesss depends on the class that TUtil.getClass(this, 0) returns. The failure paths only
 * show toasts through the application instance.
 */
package com.oblatra.xwjk.netnew;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.svideo.common.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.oblatra.xwjk.DemoApplication;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import okhttp3.ResponseBody;

public abstract class MyObserver<T> implements Observer<ResponseBody> {

    private boolean isShowProgress = false;

    public MyObserver() {
    }

    public MyObserver(boolean isShowProgress) {
        this.isShowProgress = isShowProgress;
    }

    public abstract void onSuccesss(T t);

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(ResponseBody value) {
        try {
            // string() reads the whole body once, and the same text is reused later for the String
            // case.
            String s1 = value.string();
            Log.e("===", "=======s1+++" + s1);
            JSONObject jsonObject = JSONObject.parseObject(s1);
            int code = jsonObject.getIntValue("code");
            String msg = jsonObject.getString("msg");
            // When msg is empty, the data field becomes the message passed to onFaild.
            if (TextUtils.isEmpty(msg)) {
                msg = jsonObject.getString("data");
            }
            if (code == 0) {
                // A null class or the JSONObject class gets the fastjson object itself, and String
                // gets the raw text.
                if (TUtil.getClass(this, 0) != null && (TUtil.getClass(this, 0) != JSONObject.class)) {
                    if (TUtil.getClass(this, 0) == String.class) {
                        onSuccesss((T) s1);
                    } else {
                        // Gson maps the entire response, including code and msg, not just the data
                        // field.
                        T data = new Gson().fromJson(jsonObject.toString(), TUtil.getClass(this, 0));
                        onSuccesss(data);
                    }
                } else {
                    onSuccesss((T) jsonObject);
                }
            } else {
                onFaild(code, msg);
            }
        } catch (Exception e) {
            // Parse and callback exceptions end here and are passed on to onError; Gson syntax
            // errors also show a toast.
            Log.i("===", "=======e1+++" + e.toString());
            if (e instanceof JsonSyntaxException) {
                ToastUtils.show(DemoApplication.getInstance(), "网络数据异常");
            } else {
                e.printStackTrace();
            }
            onError(e);
        }
    }

    @Override
    public void onError(Throwable e) {
        Log.i("===", "=======e2+++" + e.toString());
        // The checks run in order on e.toString(), so a message containing both "timed out" and
        // "connection" gets the timeout toast.
        if (e.toString().contains("timed out")) {
            ToastUtils.show(DemoApplication.getInstance(), "网络访问超时，请稍后再试");
        } else if (e.toString().contains("connection")) {
            ToastUtils.show(DemoApplication.getInstance(), "网络连接异常，请检查网络后再试");
        } else {
            ToastUtils.show(DemoApplication.getInstance(), "网络数据异常，请稍后再试");
        }
    }

    @Override
    public void onComplete() {
    }

    /**
     * 接口返回非0状态码时调用
     */
    protected void onFaild(int state, String msg) {
        // Code -2 gets the login-expired toast, and every other non-zero code gets the generic
        // data-error toast.
        if (state == -2) {
            ToastUtils.show(DemoApplication.getInstance(), "登录失效了，请重新登录");
        } else {
            ToastUtils.show(DemoApplication.getInstance(), "网络数据异常，请稍后再试");
        }
    }
}
