/*
 * Account settings screen that shows whether a WeChat login is bound and opens the password-change
 * and account-deletion screens. getUserData loads the user info into response, which drives both
 * the status label and what a tap on the WeChat row does. An unbound tap sends a WeChat
 * authorization request. onNewIntent picks up code, unionid and token extras and, when a code is
 * present, bind posts them to the server. Both bind and unBind reload the user info on success, so
 * the label reflects the new state.
 */
package com.oblatra.xwjk.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.Const;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.UserDataResponse;
import com.oblatra.xwjk.tools.Utils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AccountSetAc extends BaseActivity {

    private TextView tvStatus;
    /**
     * Null until the first user-info load succeeds; until then a tap on the WeChat row does
     * nothing.
     */
    private UserDataResponse response;
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.ac_account_set);
        initView();
        getUserData();
    }

    private void initView() {
        setTitles("账号设置");

        // The WeChat API handle is created once here and used only to send the authorization
        // request from onClick.
        api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID", false);

        tvStatus = findViewById(R.id.tv_account_set_status);
        findViewById(R.id.tv_account_set_pwd).setOnClickListener(this);
        findViewById(R.id.tv_account_set_del).setOnClickListener(this);
        findViewById(R.id.layout_account_set_wechat).setOnClickListener(this);
    }

    private void getUserData() {
        AsynHttpRequest.httpGet(false, this, "https://api.app.example/xwjk-member/api/member/userinfo", new HashMap<String, String>(), UserDataResponse.class, new JsonHttpRepSuccessListener<UserDataResponse>() {

            @Override
            public void onRequestSuccess(UserDataResponse obj, String describe) {
                try {
                    response = obj;
                    // An isBind of 1 shows bound and any other value shows unbound; the arrow
                    // drawable is added only once data has arrived.
                    tvStatus.setText(response.isBind == 1 ? "已绑定" : "未绑定");
                    tvStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.home_right, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String describe) {
                Utils.showToast(AccountSetAc.this, describe);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean noNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                Utils.showToast(AccountSetAc.this, "网络开小差啦");
            }
        });
    }

    // Receives the WeChat authorization result and binds the account
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this latest intent rather than the one that started the
        // activity.
        setIntent(intent);
        String code = intent.getStringExtra("code");
        String unionid = intent.getStringExtra("unionid");
        String token = intent.getStringExtra("token");

        // Intents without a code are ignored.
        if (!Utils.isEmpty(code)) {
            bind(code, unionid, token);
        }
    }

    private void bind(String openid, String unionid, String accessToken) {
        try {
            JSONObject jsonObject = new JSONObject();
            // The code extra is sent under the openid key and the token extra under accessToken.
            jsonObject.put("openid", openid);
            jsonObject.put("unionid", unionid);
            jsonObject.put("accessToken", accessToken);

            AsynHttpRequest.httpPost(true, this, "https://api.app.example/xwjk-member/api/member/passport/wechat/app/bind", jsonObject, Object.class, new JsonHttpRepSuccessListener<Object>() {
                @Override
                public void onRequestSuccess(Object obj, String describe) {
                    // Reloads the user info so the status label changes to bound.
                    getUserData();
                }

                @Override
                public void onRequestFail(String code, String describe) {
                    Utils.showToast(AccountSetAc.this, describe);
                }
            }, new JsonHttpRepFailListener() {
                @Override
                public void onError(boolean noNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                    Utils.showToast(AccountSetAc.this, "网络开小差啦");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_account_set_pwd:
                mSwipeBackHelper.forward(UpdatePwdAc.class);
                break;
            case R.id.tv_account_set_del:
                mSwipeBackHelper.forward(AccountDelAc.class);
                break;
            case R.id.layout_account_set_wechat:
                if (response != null) {
                    if (response.isBind != 1) {
                        if (Utils.isWxAppInstalledAndSupported(this)) {
                            // Const.flag is a shared static field; it is set to "bind" before the
                            // request is sent.
                            Const.flag = "bind";
                            SendAuth.Req req = new SendAuth.Req();
                            req.scope = "snsapi_userinfo";
                            req.state = "none";
                            api.sendReq(req);
                        } else {
                            Utils.showToast(this, "请先安装微信");
                        }
                    }
                }
                // Nothing changes response.isBind between the two checks, so a single tap either
                // starts binding or unbinds, never both.
                if (response != null) {
                    if (response.isBind == 1) {
                        unBind();
                    }
                }
                break;
        }
    }

    /**
     * Sends an empty JSON body. On success it shows a toast and reloads the user info, so the
     * label switches back to unbound.
     */
    private void unBind() {
        try {
            JSONObject jsonObject = new JSONObject();
            AsynHttpRequest.httpPost(true, this, "https://api.app.example/xwjk-member/api/member/passport/wechat/app/unbind", jsonObject, Object.class, new JsonHttpRepSuccessListener<Object>() {
                @Override
                public void onRequestSuccess(Object obj, String describe) {
                    Utils.showToast(AccountSetAc.this, "解绑成功");
                    getUserData();
                }

                @Override
                public void onRequestFail(String code, String describe) {
                    Utils.showToast(AccountSetAc.this, describe);
                }
            }, new JsonHttpRepFailListener() {
                @Override
                public void onError(boolean noNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                    Utils.showToast(AccountSetAc.this, "网络开小差啦");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
