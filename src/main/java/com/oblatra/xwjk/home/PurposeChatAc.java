/*
 * Lets the user pick one or more consultation purposes from a grid, then runs two requests in
 * order before opening the chat. The button checks the adapter's selection, joins it with commas
 * and posts it as expect. Only when that save succeeds is the chat request sent, and its chatId
 * opens ChartAc while this screen finishes. A server refusal or a network error in either step
 * shows a toast and leaves the user on this screen to try again.
 */
package com.oblatra.xwjk.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;

import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.adapter.AdapterPurpose;
import com.oblatra.xwjk.mine.ChartAc;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.ChatDocResponse;
import com.oblatra.xwjk.tools.Utils;

import org.json.JSONObject;

import java.util.Map;

/**
 * 选择咨询目的：第一次咨询前选目的（可多选），保存为用户的 expect，然后进入和医生的聊天。
 */
public class PurposeChatAc extends BaseActivity {
    private AdapterPurpose adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.ac_purpose_chat);
        initView();
    }

    private void initView() {
        setTitles("选择咨询目的");
        GridView gv = findViewById(R.id.gv_purpose);
        adapter = new AdapterPurpose(this);
        gv.setAdapter(adapter);
        findViewById(R.id.btn_purpose_chat).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_purpose_chat) {
            // An empty selection stops here, so no request is ever sent with an empty expect.
            if (adapter.selectList.isEmpty()) {
                Utils.showToast(this, "请选择咨询目的");
                return;
            }
            // For example, a selection of "A" and "B" is saved as "A,B"; TextUtils.join uses each
            // item's toString.
            savePurpose(TextUtils.join(",", adapter.selectList));
        }
    }

    /**
     * 保存咨询目的
     */
    private void savePurpose(String expect) {
        // JSONObject.put can throw JSONException; any exception here is only printed, so no
        // request is sent and the user sees nothing.
        try {
            JSONObject object = new JSONObject();
            object.put("expect", expect);
            AsynHttpRequest.httpPost(true, this, "https://service.example/xwjk-member/api/member/user-base/setting", object, Object.class, new JsonHttpRepSuccessListener<Object>() {
                @Override
                public void onRequestSuccess(Object obj, String describe) {
                    // The chat is requested only after the purpose has been stored, so the second
                    // call runs only when the first one succeeds.
                    getChatDoc();
                }

                @Override
                public void onRequestFail(String code, String describe) {
                    Utils.showToast(PurposeChatAc.this, describe);
                }
            }, new JsonHttpRepFailListener() {
                @Override
                public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> header) {
                    Utils.showToast(PurposeChatAc.this, "网络开小差啦");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分配医生，打开聊天
     */
    private void getChatDoc() {
        // Posts an empty JSON body; the only part of the response used is chatId.
        AsynHttpRequest.httpPost(true, this, "https://service.example/xwjk-im/api/im/users/chat", new JSONObject(), ChatDocResponse.class, new JsonHttpRepSuccessListener<ChatDocResponse>() {
            @Override
            public void onRequestSuccess(ChatDocResponse obj, String describe) {
                mSwipeBackHelper.forwardAndFinish(new Intent(PurposeChatAc.this, ChartAc.class)
                        .putExtra("cid", obj.chatId));
            }

            @Override
            public void onRequestFail(String code, String describe) {
                Utils.showToast(PurposeChatAc.this, describe);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> header) {
                Utils.showToast(PurposeChatAc.this, "网络开小差啦");
            }
        });
    }
}
