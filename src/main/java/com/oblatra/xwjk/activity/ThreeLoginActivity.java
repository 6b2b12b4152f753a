/*
 * Binds a phone number to a WeChat login and then signs the user in. The user first asks for an
 * SMS code for the typed number, then submits the number and code together with three values the
 * starting intent carried under the extras "code", "token" and "unionid". On success, loginHX
 * saves the returned account fields to preferences, registers the device for push, and then either
 * opens LoginDoneAc or returns RESULT_OK to the caller. The ld field carries the loading dialog
 * from threeLoginSubmit to the callbacks and loginHX that close it.
 */
package com.oblatra.xwjk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.bingoogolapple.swipebacklayout.BGAKeyboardUtil;
import cn.jpush.android.api.JPushInterface;

import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.LoginResponse;
import com.oblatra.xwjk.section.base.BaseInitActivity;
import com.oblatra.xwjk.tools.DeviceUtils;
import com.oblatra.xwjk.tools.SIMCardInfo;
import com.oblatra.xwjk.tools.Utils;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

import java.util.Map;

import org.json.JSONObject;

public class ThreeLoginActivity extends BaseInitActivity implements View.OnClickListener {

    /**
     * Set only by loginHX, which reads it straight after assigning it.
     */
    private LoginResponse loginResponse;
    /**
     * Null until the first submit, which is why every close is guarded by a null check.
     */
    private LoadingDialog ld;

    private EditText etPhone;
    private EditText etCode;
    private Button btnCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity in the list kept by DemoApplication.
        DemoApplication.getInstance().addActivity(this);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Runs the private no-argument overload after the base class has done its own setup.
        initView();
    }

    private void initView() {
        setTitlesNoBar("");
        etPhone = (EditText) findViewById(R.id.et_three_login_phone);
        etCode = (EditText) findViewById(R.id.et_three_login_code);
        btnCode = (Button) findViewById(R.id.btn_three_login_code);
        btnCode.setOnClickListener(this);
        findViewById(R.id.btn_three_login_submit).setOnClickListener(this);
    }

    /**
     * Asks the server to text a code to the typed number under the WECHAT_BINDING scene. On
     * success, Utils.timerCount drives a countdown on btnCode with the tag "three". A server-side
     * refusal shows the server's own message, and a network error shows a fixed toast.
     */
    private void getCode(){
        try{
            String mobile = etPhone.getText().toString().trim();
            if (Utils.isEmpty(mobile)) {
                Utils.showToast(ThreeLoginActivity.this, "请输入手机号码");
                return;
            }
            // The number is trimmed first, so leading and trailing spaces don't count. Only the
            // length is checked: "1380013800" has 10 characters and is rejected, while any 11
            // characters pass, digits or not.
            if (mobile.length() != 11) {
                Utils.showToast(ThreeLoginActivity.this, "请输入正确的手机号码");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mobile", mobile);
            jsonObject.put("scene", "WECHAT_BINDING");
            AsynHttpRequest.httpPost(true, this, "https://api.example/xwjk-member/api/member/passport/register/smscode/send", jsonObject, Object.class, new JsonHttpRepSuccessListener<Object>() {
                @Override
                public void onRequestSuccess(Object o, String describe) {
                    Utils.showToast(ThreeLoginActivity.this, "验证码已发送");
                    Utils.timerCount(ThreeLoginActivity.this, btnCode, "three");
                }

                @Override
                public void onRequestFail(String code, String describe) {
                    Utils.showToast(ThreeLoginActivity.this, describe);
                }
            }, new JsonHttpRepFailListener() {
                @Override
                public void onError(boolean isNoNet, int httpStatusCode, byte[] responseBody, Map<String, String> header) {
                    Utils.showToast(ThreeLoginActivity.this, "网络开小差啦");
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Checks the number and code the same way getCode does, then posts the bind-and-login request.
     * On success, loginHX takes over, including closing the dialog. Both failure paths close the
     * dialog themselves and show a toast.
     */
    private void threeLoginSubmit(){
        try{
            String mobile = etPhone.getText().toString().trim();
            if (Utils.isEmpty(mobile)) {
                Utils.showToast(ThreeLoginActivity.this, "请输入手机号码");
                return;
            }
            if (mobile.length() != 11) {
                Utils.showToast(ThreeLoginActivity.this, "请输入正确的手机号码");
                return;
            }
            String code = etCode.getText().toString().trim();
            if (Utils.isEmpty(code)) {
                Utils.showToast(ThreeLoginActivity.this, "请输入验证码");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // getStringExtra returns null when an extra is missing, and org.json's put with a null
            // value removes the key, so the body then simply lacks that field.
            jsonObject.put("openid", getIntent().getStringExtra("code"));
            jsonObject.put("accessToken", getIntent().getStringExtra("token"));
            jsonObject.put("unionid", getIntent().getStringExtra("unionid"));
            jsonObject.put("mobile", mobile);
            jsonObject.put("smscode", code);

            // A new dialog is built on every submit. Both failure callbacks and loginHX close it
            // through the ld field.
            ld = new LoadingDialog(this);
            ld.setInterceptBack(true)
                    .setLoadingText("加载中...")
                    .setLoadStyle(0);
            // The dialog is shown and the keyboard hidden before the request starts.
            ld.show();
            BGAKeyboardUtil.hideKeyboard(this);

            AsynHttpRequest.httpPost(false, this, "https://api.example/xwjk-member/api/member/passport/wechat/app/bind/login", jsonObject, LoginResponse.class, new JsonHttpRepSuccessListener<LoginResponse>() {
                @Override
                public void onRequestSuccess(final LoginResponse loginResponse, String describe) {
                    loginHX(loginResponse);
                }

                @Override
                public void onRequestFail(String code, String describe) {
                    if (ld != null)
                        ld.close();
                    Utils.showToast(ThreeLoginActivity.this, describe);
                }
            }, new JsonHttpRepFailListener() {
                @Override
                public void onError(boolean isNoNet, int httpStatusCode, byte[] responseBody, Map<String, String> header) {
                    if (ld != null)
                        ld.close();
                    Utils.showToast(ThreeLoginActivity.this, "网络开小差啦");
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Saves the response, then decides where to go next. Preferences are written before bindDevice
     * because bindDevice reads the role back from preferences.
     */
    private void loginHX(LoginResponse loginResponse) {
        this.loginResponse = loginResponse;
        if (ld != null)
            ld.close();
        preferences.setRole(this.loginResponse.role);
        preferences.setPhone(this.loginResponse.username);
        preferences.setUserId(this.loginResponse.uid);
        preferences.setECSUserId(this.loginResponse.ecsUserId);
        preferences.setToken(this.loginResponse.accessToken);

        bindDevice();

        // A first login (loginTimes 1) or an unfinished profile (isfinish 0) opens LoginDoneAc
        // with request code 0, and its OK result is passed on in onActivityResult. For example,
        // loginTimes 3 with isfinish 1 skips it and finishes at once with RESULT_OK.
        if (this.loginResponse.loginTimes == 1 || this.loginResponse.isfinish == 0)
            mSwipeBackHelper.forward(LoginDoneAc.class, 0);
        else {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Sends the role, device id, JPush registration id, channel name and app version to the
     * server. Every callback is empty, so the result, success or failure, has no effect on the
     * login flow.
     */
    private void bindDevice() {
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("role", preferences.getRole());
            jsonObject.put("registerId", new SIMCardInfo(this).getDeviceId());
            jsonObject.put("channelId", JPushInterface.getRegistrationID(this));
            jsonObject.put("deviceType", "3");
            jsonObject.put("messageType", "0");
            jsonObject.put("route", DeviceUtils.INSTANCE.getChannelName());
            jsonObject.put("version", Utils.getVersionName(this));
            AsynHttpRequest.httpPost(false, this, "https://api.example/xwjk-member/api/member/bind-client", jsonObject, Object.class, new JsonHttpRepSuccessListener<Object>() {
                @Override
                public void onRequestSuccess(final Object responseVo, String describe) {
                }

                @Override
                public void onRequestFail(String code, String describe) {
                }
            }, new JsonHttpRepFailListener() {
                @Override
                public void onError(boolean isNoNet, int httpStatusCode, byte[] responseBody, Map<String, String> header) {
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result from LoginDoneAc is passed on to the caller.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // Both buttons share this listener, and the view id picks the action.
        switch (view.getId()) {
            case R.id.btn_three_login_code:
                getCode();
                break;
            case R.id.btn_three_login_submit:
                threeLoginSubmit();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_three_login;
    }
}
