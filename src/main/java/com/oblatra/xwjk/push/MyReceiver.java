/*
 * Handles broadcasts from the JPush SDK. Each incoming intent is first logged with all its extras
 * and then dispatched by its action. The registration and connection-change actions pass the
 * current registration ID to bindDevice, which posts it to the server only when a user ID is
 * stored. A received notification parses the nested extra_key JSON and, for certain type codes,
 * makes whichever message screens are open reload their unread counts and lists through their
 * static instance references. An opened notification maps its type code to a target activity with
 * extras, starts it in a new task, and for three codes also calls the application's exit.
 */
package com.oblatra.xwjk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.activity.BaseFragmentActivity;
import com.oblatra.xwjk.activity.MainAc2;
import com.oblatra.xwjk.activity.WebAc;
import com.oblatra.xwjk.home.KCDetailsAc;
import com.oblatra.xwjk.home.KPDetailsAc2;
import com.oblatra.xwjk.home.MsgAc2;
import com.oblatra.xwjk.home.MsgListActivity;
import com.oblatra.xwjk.mine.ChartAc;
import com.oblatra.xwjk.mine.ChartAcF;
import com.oblatra.xwjk.mine.DetailsInfoAc;
import com.oblatra.xwjk.mine.FatCountActivity;
import com.oblatra.xwjk.mine.SelectDeviceActivity;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.section.base.BaseInitActivity;
import com.oblatra.xwjk.tools.DeviceUtils;
import com.oblatra.xwjk.tools.MyPreferences;
import com.oblatra.xwjk.tools.SIMCardInfo;
import com.oblatra.xwjk.tools.Utils;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
    /**
     * Log tag shared by onReceive and printBundle.
     */
    private static final String TAG = "JIGUANG-Example";

    /**
     * Runs every branch inside one try, so any Exception from the bundle, a JSON lookup, a screen
     * refresh or startActivity is only printed and does not escape the receiver.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            Bundle bundle = intent.getExtras();
            // The whole extras listing is built before dispatch, even for actions that no branch
            // handles.
            Logger.e(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

            // A new registration ID arrives in EXTRA_REGISTRATION_ID and goes straight to
            // bindDevice.
            if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
                String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
                Logger.e(TAG, "[MyReceiver] 接收Registration Id ====: " + regId);

                bindDevice(context, regId);

            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                // Custom messages are only logged and update no screen.
                Logger.e(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                // The extras are a JSON string, and the real payload is itself a JSON string
                // stored under extra_key, so it takes two parses. For example,
                // {"extra_key":"{\"type\":\"5010\",\"task_id\":\"7\"}"} yields type "5010" and
                // task_id "7".
                String messageString = bundle.getString(JPushInterface.EXTRA_EXTRA);

                Logger.e(TAG, "[MyReceiver] 接收到推送下来的通知" + messageString);
                Utils.loge("==============" + messageString);
                try {
                    String extra_key = "";
                    JSONObject jsonObject = new JSONObject(messageString);
                    // extra_key, type and task_id are required; getString throws JSONException
                    // when any of them is missing, and the rest of this block is then skipped.
                    extra_key = jsonObject.getString("extra_key");

                    JSONObject jsonObject2 = new JSONObject(extra_key);

                    String type = jsonObject2.getString("type");   //类型
                    String task_id = jsonObject2.getString("task_id");  //任务ID


                    String h5_url = "";//链接地址
                    String chatId = "";
                    String doctorId = "";
                    String groupId = "";
                    // custom_content and each field inside it are optional; any field that is
                    // absent keeps its empty-string default.
                    if (jsonObject2.has("custom_content")) {
                        JSONObject customContent = jsonObject2.getJSONObject("custom_content");
                        if (customContent.has("h5_url")) {
                            h5_url = customContent.getString("h5_url");
                        }
                        if (customContent.has("chatId")) {
                            chatId = customContent.getString("chatId");
                        }
                        if (customContent.has("doctorId")) {
                            doctorId = customContent.getString("doctorId");
                        }
                        if (customContent.has("groupId")) {
                            groupId = customContent.getString("groupId");
                        }
                    }


                    // Type codes are compared as strings. Only codes in the second group below
                    // refresh anything here; codes in the other groups and codes not listed fall
                    // through to the notification-ID log.
                    if (type.equals("5001") || type.equals("5003") || type.equals("5007") || type.equals("5008")
                            || type.equals("5012") || type.equals("5013")) {


                    } else if (type.equals("5000") || type.equals("5010") || type.equals("5014")
                            || type.equals("5015") || type.equals("5016") || type.equals("5017") || type.equals("5019") || type.equals("5009")) {//消息
                        // Each screen exposes itself through a static reference, which the code
                        // treats as null when that screen is not alive. Only open screens are
                        // refreshed, and one push can refresh several of them.
                        if (ChartAcF.ac != null) { //更新消息
                            ChartAcF.ac.getUnReadChatRecord();
                        }
                        if (ChartAc.ac != null) { //更新消息
                            ChartAc.ac.getUnReadChatRecord();
                        }

                        if (MsgAc2.instance != null) {
                            // The unread count is reloaded whenever MsgAc2 exists, but its chat
                            // list is reloaded only while the chat fragment is visible.
                            MsgAc2.instance.getUnReadNoticeNum();

                            /*刷新消息*/
                            if (MsgAc2.instance.chatFragment != null && MsgAc2.instance.chatFragment.isVisible()) {
                                // The page, the scroll position and the flag are all set before
                                // getChatMsg runs, so the reload starts again from page 1 at the
                                // top of the list.
                                MsgAc2.instance.chatFragment.page = 1;
                                MsgAc2.instance.chatFragment.xListView.setSelection(0);
                                MsgAc2.instance.chatFragment.showLoadDataLayout = false;  //刷新列表时，不显示加载view
                                MsgAc2.instance.chatFragment.getChatMsg();
                            }
                        }

                        // The isFinishing check skips an activity that is closing even though its
                        // static reference is still set.
                        if (MsgListActivity.getInstance() != null && !MsgListActivity.getInstance().isFinishing()) {
                            MsgListActivity.getInstance().setPage(1);
                            MsgListActivity.getInstance().setSelection();
                            MsgListActivity.getInstance().getUnReadNum();
                            MsgListActivity.getInstance().setShowLoadDataLayout(false);
                            // Uses the same reset-then-reload order as the chat fragment, but
                            // through setters.
                            MsgListActivity.getInstance().getSysMsg();
                        }


                        // The home and mine fragments are refreshed only while visible, and the
                        // instance null check is repeated for each of them.
                        if (MainAc2.instance != null && MainAc2.instance.homeFragment != null && MainAc2.instance.homeFragment.isVisible()) {
                            MainAc2.instance.homeFragment.getUnReadNoticeNum();
                        }
                        if (MainAc2.instance != null && MainAc2.instance.mineFragment != null && MainAc2.instance.mineFragment.isVisible()) {
                            MainAc2.instance.mineFragment.getUnReadNoticeNum();
                        }
                    } else if (type.equals("5018") || type.equals("5020") || type.equals("5021")
                            || type.equals("5022") || type.equals("5023") || type.equals("5024")
                            || type.equals("5025") || type.equals("5026") || type.equals("5027")
                            || type.equals("5028") || type.equals("5029") || type.equals("5031")
                            || type.equals("5032")) {


                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // Runs whether or not the JSON above parsed, because the JSONException is caught
                // inside this branch.
                Logger.e(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));

            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                Logger.e(TAG, "[MyReceiver] 用户点击打开了通知");

                // Uses the same two-level parse as the received branch; here the parsed fields
                // choose which screen to open.
                String messageString = bundle.getString(JPushInterface.EXTRA_EXTRA);
                Utils.loge("==============" + messageString);

                try {
                    String extra_key = "";
                    JSONObject jsonObject = new JSONObject(messageString);
                    extra_key = jsonObject.getString("extra_key");

                    JSONObject jsonObject2 = new JSONObject(extra_key);

                    String type = jsonObject2.getString("type");   //类型
                    String task_id = jsonObject2.getString("task_id");  //任务ID


                    String h5_url = "";//链接地址
                    String chatId = "";
                    String doctorId = "";
                    String groupId = "";
                    if (jsonObject2.has("custom_content")) {
                        JSONObject customContent = jsonObject2.getJSONObject("custom_content");
                        if (customContent.has("h5_url")) {
                            h5_url = customContent.getString("h5_url");
                        }
                        if (customContent.has("chatId")) {
                            chatId = customContent.getString("chatId");
                        }
                        if (customContent.has("doctorId")) {
                            doctorId = customContent.getString("doctorId");
                        }
                        if (customContent.has("groupId")) {
                            groupId = customContent.getString("groupId");
                        }
                        if (customContent.has("isLogin")) {
                            String isLogin = customContent.getString("isLogin");
                        }
                    }


                    // intent2 starts with no target. Each branch sets its class and extras, and a
                    // code with no branch returns before anything is started.
                    Intent intent2 = new Intent();

                    // For 5000, a non-empty h5_url opens the web screen; otherwise the message
                    // screen opens.
                    if (type.equals("5000")) {
                        if (!Utils.isEmpty(h5_url)) {
                            intent2.setClass(context, WebAc.class);
                            intent2.putExtra("title", "");
                            // Replaces every #USERID# with the stored user ID; for example,
                            // page?uid=#USERID# with user ID 42 becomes page?uid=42.
                            String url = h5_url.replace("#USERID#", MyPreferences.getInstance(context).getUserId());
                            intent2.putExtra("url", url);
                        } else {
                            intent2.setClass(context, MsgAc2.class);
                        }
                    } else if (type.equals("5001")) {
                        intent2.setClass(context, KCDetailsAc.class);
                        // task_id is passed on under the extra name kcId; for 5003 below it goes
                        // under articleId.
                        intent2.putExtra("kcId", task_id);
                    } else if (type.equals("5003")) {
                        intent2.setClass(context, KPDetailsAc2.class);
                        intent2.putExtra("articleId", task_id);
                    } else if (type.equals("5005") || type.equals("5006") || type.equals("5031")) {
                        intent2.setClass(context, MainAc2.class);
                    } else if (type.equals("5007")) {
                        intent2.setClass(context, WebAc.class);
                        intent2.putExtra("title", "");
                        // 5007 passes h5_url unchanged with an empty title, while 5008 substitutes
                        // the user ID into it.
                        intent2.putExtra("url", h5_url);
                    } else if (type.equals("5008")) {
                        intent2.setClass(context, WebAc.class);
                        intent2.putExtra("title", "商城");
                        String url = h5_url.replace("#USERID#", MyPreferences.getInstance(context).getUserId());
                        intent2.putExtra("url", url);
                    } else if (type.equals("5009")) {
                        intent2.setClass(context, DetailsInfoAc.class);
                        // doctorId, chatId and groupId come from custom_content and are empty
                        // strings when absent; isChat is always true for this code.
                        intent2.putExtra("docId", doctorId);
                        intent2.putExtra("chatId", chatId);
                        intent2.putExtra("groupId", groupId);
                        intent2.putExtra("isChat", true);
                    } else if (type.equals("5012")) {
                        intent2.setClass(context, MsgAc2.class);
                    } else if (type.equals("5013")) {
                        intent2.setClass(context, WebAc.class);
                        intent2.putExtra("title", "健康档案");
                        intent2.putExtra("url", h5_url);
                    } else if (type.equals("5010") || type.equals("5014")
                            || type.equals("5015") || type.equals("5016") || type.equals("5017") || type.equals("5019")) {
                        intent2.setClass(context, MsgAc2.class);
                    } else if (type.equals("5018")) {
                        // From here on, most codes differ only in the fixed title shown over the
                        // raw h5_url.
                        intent2.setClass(context, WebAc.class);
                        intent2.putExtra("title", "科普贴士");
                        intent2.putExtra("url", h5_url);
                    } else if (type.equals("5020")) {
                        intent2.setClass(context, WebAc.class);
                        intent2.putExtra("title", "风险评估");
                        intent2.putExtra("url", h5_url);
                    } else if (type.equals("5021")) {
                        intent2.setClass(context, WebAc.class);
                        intent2.putExtra("title", "执行期周报告");
                        intent2.putExtra("url", h5_url);
                    } else if (type.equals("5022")) {
                        intent2.setClass(context, WebAc.class);
                        intent2.putExtra("title", "执行期总结报告");
                        intent2.putExtra("url", h5_url);
                    } else if (type.equals("5023")) {
                        intent2.setClass(context, WebAc.class);
                        intent2.putExtra("title", "持续期总结报告");
                        intent2.putExtra("url", h5_url);
                    } else if (type.equals("5024")) {
                        intent2.setClass(context, WebAc.class);
                        intent2.putExtra("title", "食谱定制");
                        intent2.putExtra("url", h5_url);
                    } else if (type.equals("5025")) {
                        intent2.setClass(context, WebAc.class);
                        intent2.putExtra("title", "评价");
                        intent2.putExtra("url", h5_url);
                    } else if (type.equals("5026")) {
                        intent2.setClass(context, WebAc.class);
                        intent2.putExtra("title", "餐食提醒");
                        intent2.putExtra("url", h5_url);
                    } else if (type.equals("5027")) {
                        // 5027 picks its screen by the stored device selection: a non-empty value
                        // opens FatCountActivity, and an empty one opens SelectDeviceActivity with
                        // isFirst set to true.
                        String deviceName = MyPreferences.getInstance(context).getDeviceSelect();
                        if (!Utils.isEmpty(deviceName)) {
                            intent2.setClass(context, FatCountActivity.class);
                        } else {
                            intent2.setClass(context, SelectDeviceActivity.class);
                            intent2.putExtra("isFirst", true);
                        }
                    } else if (type.equals("5028")) {
                        intent2.setClass(context, WebAc.class);
                        intent2.putExtra("title", "腰臀围数据");
                        intent2.putExtra("url", h5_url);
                    } else if (type.equals("5029")) {
                        intent2.setClass(context, WebAc.class);
                        intent2.putExtra("title", "血压血糖数据");
                        intent2.putExtra("url", h5_url);
                    } else if (type.equals("5032")) {
                        intent2.setClass(context, WebAc.class);
                        intent2.putExtra("title", "随访");
                        // 5032 ignores h5_url and builds the URL from the stored token, the user
                        // ID (used for both uid and zfg_id) and task_id.
                        intent2.putExtra("url", "https://apis.example/app" + "/index.html#/pages/project/myProject?from=app&SOURCE=APP&token=" + MyPreferences.getInstance(context).getToken() + "&uid=" + MyPreferences.getInstance(context).getUserId() + "&zfg_id=" + MyPreferences.getInstance(context).getUserId() + "&id=" + task_id);
                    } else {
                        // Any other code returns here, without starting an activity and without
                        // the exit below.
                        return;
                    }

                    // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                    // non-activity context such as the one a receiver gets.
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent2);

                    // When the context is one of the three base activity types, its swipe-back
                    // helper is also told about the forward navigation; when none match, nothing
                    // happens.
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).mSwipeBackHelper.forward(intent2);
                    } else if (context instanceof BaseFragmentActivity) {
                        ((BaseFragmentActivity) context).mSwipeBackHelper.forward(intent2);
                    } else if (context instanceof BaseInitActivity) {
                        ((BaseInitActivity) context).mSwipeBackHelper.forward(intent2);
                    }

                    // exit is called only after startActivity has been issued for MainAc2.
                    if (type.equals("5005") || type.equals("5006") || type.equals("5031")) {
                        DemoApplication.getInstance().exit();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
                // Rich-push callbacks are only logged.
                Logger.e(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

            } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
                // Defaults to false when the extra is absent.
                boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
                // The registration ID here is read from the SDK rather than from the bundle.
                Logger.e(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected + " " + JPushInterface.getRegistrationID(context));

                // 绑定设备
                bindDevice(context, JPushInterface.getRegistrationID(context));
            } else {
                // Any other action is only logged.
                Logger.e(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 绑定设备
     */
    private void bindDevice(final Context context, String regId) {
        // Posts this device's push binding to the member API; any exception while building the
        // body or issuing the request is caught and printed.
        try {

            //如果没有登录，直接返回
            if (Utils.isEmpty(MyPreferences.getInstance(context).getUserId())) {
                // A binding is sent only for a stored user ID, so calls made before login do
                // nothing.
                return;
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("role", MyPreferences.getInstance(context).getRole());
            // channelId carries the push registration ID, while registerId carries the device ID
            // from SIMCardInfo.
            jsonObject.put("channelId", regId);
            jsonObject.put("registerId", new SIMCardInfo(context).getDeviceId());
            // deviceType and messageType are fixed string codes, and route and version come from
            // the channel name and the app's version name.
            jsonObject.put("deviceType", "3");
            jsonObject.put("messageType", "0");
            jsonObject.put("route", DeviceUtils.INSTANCE.getChannelName());
            jsonObject.put("version", Utils.getVersionName(context));

            String url = "https://apis.example/member/api/member/bind-client";

            AsynHttpRequest.httpPost(false, context, url,jsonObject, Object.class, new JsonHttpRepSuccessListener<Object>() {
                @Override
                public void onRequestSuccess(Object t, String describe) {

                }

                @Override
                public void onRequestFail(String code, String describe) {

                }
            }, new JsonHttpRepFailListener() {
                @Override
                public void onError(boolean netFail, int httpStatusCode, byte[] body, Map<String, String> headers) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // Builds one line per bundle key. The notification ID and connection flag are read with
        // typed getters, EXTRA_EXTRA is expanded into one line per JSON key, and every other key
        // goes through the generic get.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                // A missing or empty extra string adds no line, only an info log.
                if (TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
                    Logger.i(TAG, "This message has no Extra data");
                    continue;
                }

                try {
                    // Each top-level key produces its own line, and nested JSON stays as text. For
                    // example, {"extra_key":"{...}"} gives one line of the form key:<EXTRA_EXTRA>,
                    // value: [extra_key - {...}].
                    JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // On invalid JSON, lines already added for other keys are kept, and only this
                    // key's expansion is lost.
                    Logger.e(TAG, "Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.get(key));
            }
        }
        // Returns an empty string when the bundle has no keys.
        return sb.toString();
    }

}
