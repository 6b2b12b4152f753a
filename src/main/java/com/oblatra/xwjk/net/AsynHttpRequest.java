/*
 * Sends the app's requests through a Volley queue and turns the server's JSON answer (code, msg,
 * data) into listener callbacks. Each request method adds timestamp, userid and token to the
 * parameters, usually drops null entries, signs what is left, can show a loading dialog, and
 * queues a request tagged with a fresh UUID that it returns for killRequset. When the code is "0",
 * data goes to the success listener, mapped by Gson into clazz when it is an object. A "-2" code
 * or some HTTP 401 errors sign the user out through reStart and exit, and other codes go to
 * onRequestFail. Transport and parsing failures go to the caller's error listener or, when that is
 * null, to DefaultHttpRepErrorListener, and two static checks look for emulator traits and a
 * missing light sensor.
 */
package com.oblatra.xwjk.net;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.activity.MainAc2;
import com.oblatra.xwjk.common.utils.PreferenceManager;
import com.oblatra.xwjk.tools.JSONRemoveNullUtil;
import com.oblatra.xwjk.tools.MapRemoveNullUtil;
import com.oblatra.xwjk.tools.MyPreferences;
import com.oblatra.xwjk.tools.Utils;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Only static members; the three request methods share the same answer handling, copied into each
 * one, and differ in how the parameters are sent.
 */
public class AsynHttpRequest {

    /**
     * Not written by the requests below. Each request creates and closes its own dialog.
     */
    private static LoadingDialog ld;

    /**
     * Signs the user out on this device. The saved user info and preferences are cleared first, so
     * the setShowUpdate(false) that follows clear() is kept. FLAG_ACTIVITY_NEW_TASK lets
     * startActivity work when context is not an Activity, such as an Application context.
     */
    private static void exit(Context context) {
        PreferenceManager.getInstance().removeCurrentUserInfo();
        MyPreferences.getInstance(context).clear();
        MyPreferences.getInstance(context).setShowUpdate(false);
        Const.lastIndex = 0;
        // Stops JPush delivery for the signed-out device before the app moves to MainAc2.
        JPushInterface.stopPush(context);
        Intent intent2 = new Intent(context, MainAc2.class);
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent2);
        DemoApplication.getInstance().exit();
    }

    /**
     * Shared sign-out path for a "-2" code and for some 401 errors: shows a toast saying the
     * account is signed in on another device, then runs exit.
     */
    private static void reStart(Context context) {
        Utils.showToast(context, "同一帐号已在其他设备登录");
        exit(context);
    }


    /**
     * 用于JSONObject网络请求
     *
     * @param showLoading   是否显示等待框
     * @param context       上下文
     * @param url           请求地址
     * @param reqBean       请求实体类
     * @param successListener 请求成功的回调
     * @param errorListener 自定义请求错误回调,当使用此参数时,公共错误处理就不会执行<br>不需要自定义错误回调,则传入null
     * @return 请求唯一ID
     */
    public static <T> String httpPost(final boolean showLoading, final Context context, final String url, JSONObject reqBean, final Class<T> clazz, final JsonHttpRepSuccessListener<T> successListener, final JsonHttpRepFailListener errorListener) {
        // This local dialog hides the static ld. It is always built but only shown, and later only
        // closed, when showLoading is true, which is why both callbacks test showLoading before
        // closing it.
        final LoadingDialog ld = new LoadingDialog(context);
        // A failure in this block is only logged; the request is still built and sent with
        // whatever fields were added before it.
        try {
            // The timestamp is in whole seconds (5,250 ms gives "5"). userid and token overwrite
            // any caller values that use the same keys.
            reqBean.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            reqBean.put("userid", MyPreferences.getInstance(context).getUserId());
            reqBean.put("token", MyPreferences.getInstance(context).getToken());
            // Nulls are removed before signing, so the signed fields match the sent fields. sign
            // is computed last and is not part of its own input.
            JSONRemoveNullUtil.removeNullEntry(reqBean);
            reqBean.put("sign", Utils.getSign3(reqBean));
            Utils.loge("REQUEST->" + url);
            ld.setInterceptBack(true)
                    .setLoadingText("加载中...")
                    .setLoadStyle(0);//设置加载动画
            if (showLoading) {
                ld.show();//开启 loading动画
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // RequestQueueFactory supplies the queue for this context, and every request method and
        // killRequset use it.
        RequestQueue requestQueue = RequestQueueFactory.getInstance(context).getRequestQueue();
        // reqBean is sent as the JSON body. The token also goes in a header through getHeaders
        // below.
        MyJsonRequest jsonObjectRequest = new MyJsonRequest(Request.Method.POST, url, reqBean, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject repJsonObj) {
                if (showLoading && ld != null)
                    ld.close();
                Utils.loge("RESPONSE->" + url + "---" + repJsonObj.toString());
                try {
                    Object repDataObj;
                    // data is read back as text and parsed again, so its JSON type picks the
                    // branch below. An object gives a JSONObject, an array a JSONArray, JSON null
                    // gives JSONObject.NULL, and a small whole number gives an Integer. A string
                    // that reads as a number, such as "12", also comes back as Integer 12. With no
                    // data key, the whole answer is used, so Gson maps it entirely into clazz.
                    if (repJsonObj.has("data")) {
                        String dataString = repJsonObj.optString("data");
                        repDataObj = new JSONTokener(dataString).nextValue();
                    } else
                        repDataObj = repJsonObj;
                    // optString turns a numeric code into text, so both 0 and "0" match the check
                    // below.
                    String code = repJsonObj.optString("code");
                    String msg = repJsonObj.optString("msg");
                    // With a null successListener the answer is ignored, including a "-2" that
                    // would otherwise sign the user out.
                    if (successListener != null) {
                        if ("0".equals(code)) {
                            // "data": null (JSONObject.NULL) means no data, as for the older screens' queries
                            if (repDataObj != null && repDataObj != JSONObject.NULL) {
                                if (repDataObj instanceof JSONObject) {
                                    Gson gson = new Gson();
                                    T t = gson.fromJson(repDataObj.toString().trim(), clazz);
                                    successListener.onRequestSuccess(t, msg);
                                } else if (repDataObj instanceof JSONArray) {
                                    JSONArray jsonArray = (JSONArray) repDataObj;
                                    // The cast to T is unchecked, so the caller's T must match the
                                    // shape of data. A mismatch only fails where the caller uses
                                    // the value.
                                    successListener.onRequestSuccess((T) jsonArray, msg);
                                } else if (repDataObj instanceof String) {
                                    String s = (String) repDataObj;
                                    successListener.onRequestSuccess((T) s, msg);
                                } else if (repDataObj instanceof Integer){
                                    Integer s = (Integer) repDataObj;
                                    successListener.onRequestSuccess((T) s, msg);
                                }else {
                                    Gson gson = new Gson();
                                    T t = gson.fromJson(repJsonObj.toString().trim(), clazz);
                                    successListener.onRequestSuccess(t, msg);
                                }
                            } else {
                                successListener.onRequestSuccess(null, msg);
                            }
                        } else if ("-2".equals(code) && !url.contains("member/logout")) {
                            reStart(context);
                            return;
                        } else {
                            // the older screens (action in the body) read the whole answer here, e.g. LoginActivity its data
                            successListener.onRequestFail(reqBean.has("action") ? repJsonObj.toString() : code, msg);
                        }
                    }
                } catch (Exception e) {
                    // Reached for an unparsable data text, a Gson mapping error, or an exception
                    // thrown inside a success listener. All of these are reported as status 200
                    // with the answer as bytes.
                    e.printStackTrace();
                    //JSON数据解析异常 调用错误接口
                    if (errorListener != null) {
                        errorListener.onError(false, 200, repJsonObj.toString().trim().getBytes(), null);
                    } else {
                        new DefaultHttpRepErrorListener(context).onError(false, 200, repJsonObj.toString().trim().getBytes(), null);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                // A 401 signs the user out only when a custom errorListener is given; without one,
                // a 401 goes to DefaultHttpRepErrorListener like any other status. true with -1
                // marks a failure with no HTTP response, such as a timeout or no connection.
                if (showLoading && ld != null)
                    ld.close();
                if (errorListener != null) {
                    if (e.networkResponse != null && e.networkResponse.statusCode == 401) {
                        reStart(context);
                    } else if (e.networkResponse != null) {
                        errorListener.onError(false, e.networkResponse.statusCode, e.networkResponse.data, e.networkResponse.headers);
                    } else {
                        errorListener.onError(true, -1, null, null);
                    }
                } else {
                    NetworkResponse networkResponse = e.networkResponse;
                    if (networkResponse != null) {
                        new DefaultHttpRepErrorListener(context).onError(false, networkResponse.statusCode, networkResponse.data, networkResponse.headers);
                    } else {
                        new DefaultHttpRepErrorListener(context).onError(true, -1, null, null);
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map headers = new HashMap();
                headers.put("token", MyPreferences.getInstance(context).getToken());
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        // This ID is set as the request's tag, so it can be passed to killRequset.
        String requestId = getUUID();
        jsonObjectRequest.setTag(requestId);
        // A 30-second timeout with no retries; the 2f backoff multiplier has no effect when the
        // retry count is 0. add returns the same request, so the policy is set on the queued
        // request.
        requestQueue.add(jsonObjectRequest).setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 2f));
        return requestId;
    }

    /**
     * 旧版接口（按 action 编号区分）：action 和参数一起放进 JSON 请求体，照上面的 JSON 请求发送
     */
    public static <T> String httpPost(final boolean showLoading, final Context context, final String url, String action, Map<String, ?> params, final Class<T> clazz, final JsonHttpRepSuccessListener<T> successListener, final JsonHttpRepFailListener errorListener) {
        // The params entries are copied into a new body, then action is put last, so it replaces
        // any action key in params. Because action is present, a failed answer later passes the
        // whole JSON text to onRequestFail instead of the code.
        JSONObject reqBean = new JSONObject();
        try {
            // A null params map throws here and is only logged, so the request goes out without
            // action.
            for (Map.Entry<String, ?> entry : params.entrySet())
                reqBean.put(entry.getKey(), entry.getValue());
            reqBean.put("action", action);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return httpPost(showLoading, context, url, reqBean, clazz, successListener, errorListener);
    }

    /**
     * 用于Map网络请求
     *
     * @param showLoading   是否显示等待框
     * @param context       上下文
     * @param url           请求地址
     * @param reqBean       请求实体类
     * @param successListener 请求成功的回调
     * @param errorListener 自定义请求错误回调,当使用此参数时,公共错误处理就不会执行<br>不需要自定义错误回调,则传入null
     * @return 请求唯一ID
     */
    public static <T> String httpPost2(final boolean showLoading, final Context context, final String url, Map<String, String> reqBean, final Class<T> clazz, final JsonHttpRepSuccessListener<T> successListener, final JsonHttpRepFailListener errorListener) {
        // Same flow as the JSON httpPost, but the signed parameters travel in the query string of
        // a POST with an empty JSON body.
        final LoadingDialog ld = new LoadingDialog(context);
        try {
            // reqBean is changed in place, so the caller's map ends up holding timestamp, userid,
            // token, sign and the URL-encoded values. It must be a mutable map.
            reqBean.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            reqBean.put("userid", MyPreferences.getInstance(context).getUserId());
            reqBean.put("token", MyPreferences.getInstance(context).getToken());
            MapRemoveNullUtil.removeNullEntry(reqBean);
            // getSign2 signs the map's raw values before the loop below encodes them. For example,
            // "a b" is signed as "a b" and sent as "a+b".
            reqBean.put("sign", Utils.getSign2(reqBean));
            // The values go in the query string, so they are URL-encoded after signing, as
            // httpGet does for keyword.
            for (Map.Entry<String, String> entry : reqBean.entrySet())
                entry.setValue(URLEncoder.encode(entry.getValue(), "utf-8"));
            Utils.loge("REQUEST->" + url);
            ld.setInterceptBack(true)
                    .setLoadingText("加载中...")
                    .setLoadStyle(0);//设置加载动画
            if (showLoading) {
                ld.show();//开启 loading动画
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = Utils.getParams(reqBean);
        RequestQueue requestQueue = RequestQueueFactory.getInstance(context).getRequestQueue();
        // The body is an empty JSON object; every parameter reaches the server only through url +
        // "?" + params.
        MyJsonRequest jsonObjectRequest = new MyJsonRequest(Request.Method.POST, url + "?" + params, new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject repJsonObj) {
                if (showLoading && ld != null)
                    ld.close();
                Utils.loge("RESPONSE->" + url + "---" + repJsonObj.toString());
                try {
                    Object repDataObj;
                    if (repJsonObj.has("data")) {
                        String dataString = repJsonObj.optString("data");
                        repDataObj = new JSONTokener(dataString).nextValue();
                    } else
                        repDataObj = repJsonObj;
                    String code = repJsonObj.optString("code");
                    String msg = repJsonObj.optString("msg");
                    if (successListener != null) {
                        if ("0".equals(code)) {
                            if (repDataObj != null && repDataObj != JSONObject.NULL) {
                                if (repDataObj instanceof JSONObject) {
                                    Gson gson = new Gson();
                                    T t = gson.fromJson(repDataObj.toString().trim(), clazz);
                                    successListener.onRequestSuccess(t, msg);
                                } else if (repDataObj instanceof JSONArray) {
                                    JSONArray jsonArray = (JSONArray) repDataObj;
                                    successListener.onRequestSuccess((T) jsonArray, msg);
                                } else if (repDataObj instanceof String) {
                                    String s = (String) repDataObj;
                                    successListener.onRequestSuccess((T) s, msg);
                                } else if (repDataObj instanceof Integer){
                                    Integer s = (Integer) repDataObj;
                                    successListener.onRequestSuccess((T) s, msg);
                                }else {
                                    Gson gson = new Gson();
                                    T t = gson.fromJson(repJsonObj.toString().trim(), clazz);
                                    successListener.onRequestSuccess(t, msg);
                                }
                            } else {
                                successListener.onRequestSuccess(null, msg);
                            }
                        } else if ("-2".equals(code) && !url.contains("member/logout")) {
                            reStart(context);
                            return;
                        } else {
                            // Unlike httpPost, this always passes the code, because this method
                            // never adds action.
                            successListener.onRequestFail(code, msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    //JSON数据解析异常 调用错误接口
                    if (errorListener != null) {
                        errorListener.onError(false, 200, repJsonObj.toString().trim().getBytes(), null);
                    } else {
                        new DefaultHttpRepErrorListener(context).onError(false, 200, repJsonObj.toString().trim().getBytes(), null);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                if (showLoading && ld != null)
                    ld.close();
                if (errorListener != null) {
                    if (e.networkResponse != null && e.networkResponse.statusCode == 401) {
                        reStart(context);
                    } else if (e.networkResponse != null) {
                        errorListener.onError(false, e.networkResponse.statusCode, e.networkResponse.data, e.networkResponse.headers);
                    } else {
                        errorListener.onError(true, -1, null, null);
                    }
                } else {
                    NetworkResponse networkResponse = e.networkResponse;
                    if (networkResponse != null) {
                        new DefaultHttpRepErrorListener(context).onError(false, networkResponse.statusCode, networkResponse.data, networkResponse.headers);
                    } else {
                        new DefaultHttpRepErrorListener(context).onError(true, -1, null, null);
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map headers = new HashMap();
                headers.put("token", MyPreferences.getInstance(context).getToken());
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        String requestId = getUUID();
        jsonObjectRequest.setTag(requestId);
        requestQueue.add(jsonObjectRequest).setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 2f));
        return requestId;
    }

    /**
     * 用于Map网络请求
     *
     * @param showLoading   是否显示等待框
     * @param context       上下文
     * @param url           请求地址
     * @param reqBean       请求实体类
     * @param successListener 请求成功的回调
     * @param errorListener 自定义请求错误回调,当使用此参数时,公共错误处理就不会执行<br>不需要自定义错误回调,则传入null
     * @return 请求唯一ID
     */
    public static <T> String httpGet(final boolean showLoading, final Context context, final String url, Map<String, String> reqBean, final Class<T> clazz, final JsonHttpRepSuccessListener<T> successListener, final JsonHttpRepFailListener errorListener) {
        // Delegates with isNoRemove false, so null entries are dropped before signing.
        return httpGet(showLoading, context, false, url, reqBean, clazz, successListener, errorListener);
    }

    /**
     * 不传自定义错误回调的 GET 请求，错误走公共处理
     */
    public static <T> String httpGet(final boolean showLoading, final Context context, final String url, Map<String, String> reqBean, final Class<T> clazz, final JsonHttpRepSuccessListener<T> successListener) {
        // Passing no errorListener sends every transport error to DefaultHttpRepErrorListener, so
        // a 401 does not sign the user out on this path.
        return httpGet(showLoading, context, false, url, reqBean, clazz, successListener, null);
    }

    /**
     * Main GET path. isNoRemove true keeps null-valued entries in the map that is signed and put
     * in the query string.
     */
    public static <T> String httpGet(final boolean showLoading, final Context context, boolean isNoRemove, final String url, Map<String, String> reqBean, final Class<T> clazz, final JsonHttpRepSuccessListener<T> successListener, final JsonHttpRepFailListener errorListener) {
        final LoadingDialog ld = new LoadingDialog(context);
        try {
            reqBean.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            reqBean.put("userid", MyPreferences.getInstance(context).getUserId());
            reqBean.put("token", MyPreferences.getInstance(context).getToken());
            if(!isNoRemove){
                MapRemoveNullUtil.removeNullEntry(reqBean);
            }
            reqBean.put("sign", Utils.getSign2(reqBean));
            // Only keyword is URL-encoded, after signing, so the sign covers the raw text. Other
            // values go into the URL as they are, and a null keyword is left unencoded.
            if(reqBean.containsKey("keyword") && reqBean.get("keyword") != null){
                String keyword = reqBean.get("keyword");
                reqBean.remove("keyword");
                reqBean.put("keyword",URLEncoder.encode(keyword,"utf-8"));
            }
            ld.setInterceptBack(true)
                    .setLoadingText("加载中...")
                    .setLoadStyle(0);//设置加载动画
            if (showLoading) {
                ld.show();//开启 loading动画
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = Utils.getParams(reqBean);
        RequestQueue requestQueue = RequestQueueFactory.getInstance(context).getRequestQueue();
        // The answer arrives as text and is parsed as JSON inside the callback, not by the request
        // class.
        MyStringRequest stringRequest = new MyStringRequest(Request.Method.GET, url + "?" + params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (showLoading && ld != null)
                    ld.close();
                // The request URL is logged only when an answer arrives, next to the response.
                Utils.loge("REQUEST->" + url);
                Utils.loge("RESPONSE->" + url + "--------" + response);
                try {
                    // A body that is not a JSON object throws here and reaches the catch, which
                    // reports it as status 200 with the raw text as bytes.
                    JSONObject repJsonObj = new JSONObject(response.trim());
                    Object repDataObj;
                    if (repJsonObj.has("data")) {
                        String dataString = repJsonObj.optString("data");
                        repDataObj = new JSONTokener(dataString).nextValue();
                    } else
                        repDataObj = repJsonObj;
                    String code = repJsonObj.optString("code");
                    String msg = repJsonObj.optString("msg");
                    if (successListener != null) {
                        if ("0".equals(code)) {
                            // Any other value in "data" (a boolean, another number) is passed as it
                            // is. JSON null is passed as null.
                            if (repDataObj != null) {
                                if (repDataObj instanceof JSONObject) {
                                    Gson gson = new Gson();
                                    T t = gson.fromJson(repDataObj.toString().trim(), clazz);
                                    successListener.onRequestSuccess(t, msg);
                                } else if (repDataObj instanceof JSONArray) {
                                    JSONArray jsonArray = (JSONArray) repDataObj;
                                    successListener.onRequestSuccess((T) jsonArray, msg);
                                } else if (repDataObj instanceof String) {
                                    String s = (String) repDataObj;
                                    successListener.onRequestSuccess((T) s, msg);
                                } else if (repDataObj instanceof Integer){
                                    Integer s = (Integer) repDataObj;
                                    successListener.onRequestSuccess((T) s, msg);
                                } else {
                                    successListener.onRequestSuccess(repDataObj == JSONObject.NULL ? null : (T) repDataObj, msg);
                                }
                            } else {
                                successListener.onRequestSuccess(null, msg);
                            }
                        } else if ("-2".equals(code)) {
                            if(!Utils.isEmpty(MyPreferences.getInstance(context).getToken())){
                                reStart(context);
                            }else{
                                successListener.onRequestFail(code, msg);
                            }
                            return;
                        } else {
                            successListener.onRequestFail(code, msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    //JSON数据解析异常 调用错误接口
                    if (errorListener != null) {
                        errorListener.onError(false, 200, response.trim().getBytes(), null);
                    } else {
                        new DefaultHttpRepErrorListener(context).onError(false, 200, response.trim().getBytes(), null);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                if (showLoading && ld != null)
                    ld.close();
                if (errorListener != null) {
                    if (e.networkResponse != null && e.networkResponse.statusCode == 401) {
                        reStart(context);
                    } else if (e.networkResponse != null) {
                        errorListener.onError(false, e.networkResponse.statusCode, e.networkResponse.data, e.networkResponse.headers);
                    } else {
                        errorListener.onError(true, -1, null, null);
                    }
                } else {
                    NetworkResponse networkResponse = e.networkResponse;
                    if (networkResponse != null) {
                        new DefaultHttpRepErrorListener(context).onError(false, networkResponse.statusCode, networkResponse.data, networkResponse.headers);
                    } else {
                        new DefaultHttpRepErrorListener(context).onError(true, -1, null, null);
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map headers = new HashMap();
                headers.put("token", MyPreferences.getInstance(context).getToken());
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        String requestId = getUUID();
        stringRequest.setTag(requestId);
        requestQueue.add(stringRequest).setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 2f));
        return requestId;
    }

    /**
     * @param requestTag 请求的标签
     *                   调用此接口后会停止带有该标签的所有请求
     */
    public static void killRequset(Context context, String requestTag) {
        // Cancels every request in the queue whose tag equals requestTag, which here is the UUID
        // returned by a request method. Volley does not deliver answers to a cancelled request's
        // listeners.
        RequestQueueFactory.getInstance(context).getRequestQueue().cancelAll(requestTag);
    }

    /**
     * 获取一个唯一ID
     *
     * @return 返回一个UUID的唯一ID
     */
    public static String getUUID() {
        // A random UUID in its 36-character text form, so tags from separate calls do not collide
        // in practice.
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }

    /**
     * Guesses whether the app runs in an emulator from build properties, the network operator name
     * and dialer support. It returns true as soon as any single check matches.
     */
    public static boolean isEmulator(Context context) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("tel:" + "123456"));
        intent.setAction(Intent.ACTION_DIAL);
        // Computed before the checks, so this lookup always runs. It is false when no installed
        // activity handles ACTION_DIAL for a tel: URI.
        boolean hasDialer = intent.resolveActivity(context.getPackageManager()) != null;
        // The checks run left to right and stop at the first match. The "unknown" serial check
        // applies only below Android O, but the "android" serial and operator-name checks apply on
        // every version.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.toLowerCase().contains("vbox")
                || Build.FINGERPRINT.toLowerCase().contains("test-keys")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && Build.SERIAL.equalsIgnoreCase("unknown"))
                || Build.SERIAL.equalsIgnoreCase("android")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName().equalsIgnoreCase("android")
                || !hasDialer;
    }

    /**
     * Returns true when the device reports no default light sensor. It assumes SENSOR_SERVICE
     * gives a non-null SensorManager.
     */
    public static boolean notHasLightSensorManager(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) == null;
    }
}
