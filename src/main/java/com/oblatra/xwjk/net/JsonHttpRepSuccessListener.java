package com.oblatra.xwjk.net;

/**
 * 请求成功（code 为 "0"）和业务失败的回调。
 * data 是对象时 result 是按 clazz 解析的对象；是数组、字符串或整数时直接交给回调。
 */
public abstract class JsonHttpRepSuccessListener<T> {

    public abstract void onRequestSuccess(T result, String msg);

    public abstract void onRequestFail(String code, String msg);
}
