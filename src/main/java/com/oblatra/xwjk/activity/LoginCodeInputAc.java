/*
 * Takes the 4-digit SMS code for the phone number passed in by the previous screen and posts both
 * to the SMS login endpoint; a separate button resends the code behind a countdown. A successful
 * login runs the same sequence as the phone-entry screen. It stores the session in preferences,
 * binds the device, and then either opens LoginDoneAc with request code 0 or closes with
 * RESULT_OK. Any return under request code 0 closes this screen with RESULT_OK, passing completion
 * up the chain.
 */
package com.oblatra.xwjk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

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
import com.oblatra.xwjk.view.Code;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

import java.util.Map;

import org.json.JSONObject;

public class LoginCodeInputAc extends BaseInitActivity {

    private Button btnCount;
    private Code cCode;

    /**
     * Number from the "phone" extra. The sending screen already length-checked it, so it is used
     * here without further checks.
     */
    private String phoneStr;

    private LoadingDialog ld;
    private LoginResponse loginResponse;

    @Override
    protected int getLayoutId() {
        return R.layout.ac_login_code_input;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);// 添加Activity方法
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        initView();
    }

    private void initView() {
        setTitlesNoBar("");

        phoneStr = getIntent().getStringExtra("phone");

        final TextView tvTip = findViewById(R.id.tv_login_code_input);
        // The tip shows the number masked by Utils.getStarPhoneStr, while the raw value stays in
        // phoneStr for the requests.
        tvTip.setText("已发送4位验证码至" + Utils.getStarPhoneStr(phoneStr));

        btnCount = findViewById(R.id.btn_login_code_input_count);
        btnCount.setOnClickListener(this);
        // The countdown starts at once because arriving here means a code was just sent; getCode
        // starts it again after each successful resend.
        Utils.timerCount(this, btnCount, "login");

        cCode = findViewById(R.id.code_login_code_input);
        findViewById(R.id.btn_login_code_input).setOnClickListener(this);
    }

    /**
     * Checks the entered code, then posts mobile and smscode behind a loading dialog. Empty input
     * or any length other than 4 stops with a toast before any request: "123" is rejected and
     * "1234" is sent. Success hands the response to loginHX. A server failure or a network error
     * closes the dialog and shows a toast.
     */
    private void loginUseCode() {
        try {
            final String code = cCode.getVerificationCode();

            if (Utils.isEmpty(code)) {
                Utils.showToast(this, "请输入验证码");
                return;
            }

            if (code.length() != 4) {
                Utils.showToast(this, "请输入4位验证码");
                return;
            }

            JSONObject obj = new JSONObject();
            obj.put("mobile", phoneStr);
            obj.put("smscode", code);

            ld = new LoadingDialog(this);
            ld.setInterceptBack(true)
                    .setLoadingText("加载中...")
                    .setLoadStyle(0);
            ld.show();
            // The keyboard is hidden only after validation passes, just before the request goes
            // out.
            BGAKeyboardUtil.hideKeyboard(this);
            AsynHttpRequest.httpPost(false, LoginCodeInputAc.this,
                    "https://api.health.example/xwjk-member/api/member/passport/login/smscode",
                    obj, LoginResponse.class, new JsonHttpRepSuccessListener<LoginResponse>() {
                        @Override
                        public void onRequestSuccess(LoginResponse obj, String describe) {
                            loginHX(obj);
                        }

                        @Override
                        public void onRequestFail(String code, String describe) {
                            if (ld != null) {
                                ld.close();
                            }
                            Utils.showToast(LoginCodeInputAc.this, describe);
                        }
                    }, new JsonHttpRepFailListener() {
                        @Override
                        public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                            if (ld != null) {
                                ld.close();
                            }
                            Utils.showToast(LoginCodeInputAc.this, "网络开小差啦");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resends the code to phoneStr without validation. On success it shows a toast and restarts
     * the countdown; on failure it only shows a toast.
     */
    private void getCode() {

        try {
            JSONObject obj = new JSONObject();
            obj.put("mobile", phoneStr);

            AsynHttpRequest.httpPost(true, LoginCodeInputAc.this, "https://api.health.example/xwjk-member/api/member/passport/login/smscode/send",
                    obj, Object.class, new JsonHttpRepSuccessListener<Object>() {
                        @Override
                        public void onRequestSuccess(Object o, String describe) {
                            Utils.showToast(LoginCodeInputAc.this, "验证码已发送");
                            Utils.timerCount(LoginCodeInputAc.this, btnCount, "login");
                        }

                        @Override
                        public void onRequestFail(String code, String describe) {
                            Utils.showToast(LoginCodeInputAc.this, describe);
                        }
                    }, new JsonHttpRepFailListener() {
                        @Override
                        public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                            Utils.showToast(LoginCodeInputAc.this, "网络开小差啦");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the phone-entry screen, resultCode is not checked. Any return under request code 0,
     * even a cancelled one, closes this screen with RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Same session hand-off as the phone-entry screen. The role and ids are saved before
     * bindDevice reads the role back. loginTimes 1 or isfinish 0 opens LoginDoneAc; otherwise this
     * screen closes with RESULT_OK.
     */
    private void loginHX(LoginResponse obj) {

        this.loginResponse = obj;

        if (ld != null) {
            ld.close();
        }

        //保存2个服务器用户id
        preferences.setRole(loginResponse.role);
        preferences.setPhone(loginResponse.username);
        preferences.setUserId(loginResponse.uid);
        preferences.setECSUserId(loginResponse.ecsUserId);
        preferences.setToken(loginResponse.accessToken);

        bindDevice();

        // 是否已弹框云综合广告弹框
        preferences.setAd(true);

        preferences.setIsGou(true);

        if (loginResponse.loginTimes == 1 || loginResponse.isfinish == 0) {
            mSwipeBackHelper.forward(LoginDoneAc.class, 0);
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Fire-and-forget device registration with the role, device id, JPush registration id, channel
     * and version. All callbacks are empty, so the outcome never affects the login.
     */
    private void bindDevice() {
        try {

            final SIMCardInfo simCardInfo = new SIMCardInfo(LoginCodeInputAc.this);
            JSONObject json = new JSONObject();
            json.put("role", preferences.getRole());

            json.put("registerId", simCardInfo.getDeviceId());
            json.put("channelId", JPushInterface.getRegistrationID(LoginCodeInputAc.this));
            json.put("deviceType", "3");
            json.put("messageType", "0");
            json.put("route", DeviceUtils.INSTANCE.getChannelName());
            json.put("version", Utils.getVersionName(LoginCodeInputAc.this));
            AsynHttpRequest.httpPost(false, LoginCodeInputAc.this,
                    "https://api.health.example/xwjk-member/api/member/bind-client",
                    json, Object.class, new JsonHttpRepSuccessListener<Object>() {
                        @Override
                        public void onRequestSuccess(Object obj, String describe) {
                        }

                        @Override
                        public void onRequestFail(String code, String describe) {
                        }
                    }, new JsonHttpRepFailListener() {
                        @Override
                        public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_login_code_input:
                loginUseCode();
                break;
            case R.id.btn_login_code_input_count:
                getCode();
                break;
        }
    }
}
