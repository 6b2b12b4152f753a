/*
 * Lets a user sign in either by requesting an SMS code for a phone number or through WeChat
 * authorization, and both buttons are gated on the agreement checkbox. The SMS path checks the
 * number, asks the server to send a code, and forwards the number to the code-entry screen. The
 * WeChat path sends an auth request. onNewIntent then accepts an openid, unionid and token
 * delivered by a later intent and posts them to the WeChat login endpoint. A successful WeChat
 * login goes through loginHX, which stores the session in preferences, registers the device, and
 * then either opens the welcome screen or returns RESULT_OK.
 */
package com.oblatra.xwjk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import cn.bingoogolapple.swipebacklayout.BGAKeyboardUtil;
import cn.jpush.android.api.JPushInterface;

import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.Const;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.LoginResponse;
import com.oblatra.xwjk.section.base.BaseInitActivity;
import com.oblatra.xwjk.tools.DeviceUtils;
import com.oblatra.xwjk.tools.SIMCardInfo;
import com.oblatra.xwjk.tools.Utils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

import java.util.Map;

import org.json.JSONObject;

public class LoginCodeAc extends BaseInitActivity {

    private EditText etPhone;
    private CheckBox cbRule;

    /**
     * Loading dialog shown during the WeChat login call. It is kept in a field so that every
     * outcome (loginHX, onRequestFail, onError) can close it.
     */
    private LoadingDialog ld;
    /**
     * Last successful login response, set by loginHX before its fields are copied into
     * preferences.
     */
    private LoginResponse loginResponse;

    /**
     * WeChat API handle created in initView and used only by the WeChat button in onClick.
     */
    private IWXAPI api;

    @Override
    protected int getLayoutId() {
        return R.layout.ac_login_code;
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
        setRightMenu("密码登录");

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

        etPhone = findViewById(R.id.et_login_code_phone);

        findViewById(R.id.btn_login_code_get).setOnClickListener(this);
        findViewById(R.id.tv_login_code_just_look).setOnClickListener(this);

        cbRule = findViewById(R.id.cb_login_way_rule);
        // Copies the agreement checkbox into preferences on every change; loginHX later forces the
        // same flag to true after a successful login.
        cbRule.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                preferences.setIsGou(b);
            }
        });
        findViewById(R.id.tv_login_way_user).setOnClickListener(this);
        findViewById(R.id.tv_login_way_secret).setOnClickListener(this);
        findViewById(R.id.iv_login_code_wechat).setOnClickListener(this);
    }

    /**
     * Handles an intent delivered to this already-running screen. The "code" extra is read as the
     * openid, and only a non-empty value starts the WeChat login; unionid and token are passed on
     * as found and may be null. setIntent makes later getIntent calls return this intent instead
     * of the launching one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        final String openid = intent.getStringExtra("code");
        final String unionid = intent.getStringExtra("unionid");
        final String accessToken = intent.getStringExtra("token");
        if (!Utils.isEmpty(openid)) {
            threeLoginSubmit(openid, unionid, accessToken);
        }
    }

    /**
     * Posts openid, unionid and accessToken to the WeChat login endpoint behind a loading dialog.
     * Success goes to loginHX, which closes the dialog itself. If building the JSON or the dialog
     * throws, the exception is only printed, no request is sent and no message is shown.
     */
    private void threeLoginSubmit(final String openid, final String unionid, final String accessToken) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("openid", openid);
            obj.put("unionid", unionid);
            obj.put("accessToken", accessToken);

            ld = new LoadingDialog(this);
            ld.setInterceptBack(true)
                    .setLoadingText("加载中...")
                    .setLoadStyle(0);
            ld.show();

            AsynHttpRequest.httpPost(false, this, "https://api.health.example/xwjk-member/api/member/passport/wechat/app/login",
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
                            // Server code -4 sends the user to ThreeLoginActivity with the same
                            // three values, under the same extra names onNewIntent reads ("code",
                            // "token", "unionid"). Any other failure code only shows the server's
                            // message.
                            if (code.equals("-4")) {
                                mSwipeBackHelper.forward(new Intent(LoginCodeAc.this, ThreeLoginActivity.class)
                                        .putExtra("code", openid)
                                        .putExtra("token", accessToken)
                                        .putExtra("unionid", unionid), 0);
                            } else {
                                Utils.showToast(LoginCodeAc.this, describe);
                            }
                        }
                    }, new JsonHttpRepFailListener() {
                        @Override
                        public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                            if (ld != null) {
                                ld.close();
                            }
                            Utils.showToast(LoginCodeAc.this, "网络开小差啦");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an SMS code to the typed number and, on success, opens LoginCodeInputAc with the
     * number under "phone" using request code 0. Only the trimmed length is checked: "13800138000"
     * (11 chars) is sent, while "1380013800" (10 chars) gets a toast and no request.
     */
    private void getCode() {
        Utils.dismissInputPad(LoginCodeAc.this, etPhone);
        try {
            final String phoneStr = etPhone.getText().toString().trim();

            if (Utils.isEmpty(phoneStr)) {
                Utils.showToast(LoginCodeAc.this, "请输入手机号码");
                return;
            }

            if (phoneStr.length() != 11) {
                Utils.showToast(LoginCodeAc.this, "请输入正确的手机号码");
                return;
            }

            JSONObject obj = new JSONObject();
            obj.put("mobile", phoneStr);

            AsynHttpRequest.httpPost(true, LoginCodeAc.this, "https://api.health.example/xwjk-member/api/member/passport/login/smscode/send",
                    obj, Object.class, new JsonHttpRepSuccessListener<Object>() {
                        @Override
                        public void onRequestSuccess(Object o, String describe) {
                            Utils.showToast(LoginCodeAc.this, "验证码已发送");
                            mSwipeBackHelper.forward(new Intent(LoginCodeAc.this, LoginCodeInputAc.class)
                                    .putExtra("phone", phoneStr), 0);
                        }

                        @Override
                        public void onRequestFail(String code, String describe) {
                            Utils.showToast(LoginCodeAc.this, describe);
                        }
                    }, new JsonHttpRepFailListener() {
                        @Override
                        public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                            Utils.showToast(LoginCodeAc.this, "网络开小差啦");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code 0 is the one this screen passes to forward for the code-entry and welcome
     * screens. When either returns RESULT_OK, this screen also closes with RESULT_OK, so a
     * finished login unwinds the whole chain. Any other result, such as a cancelled one, leaves
     * this screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Completes a successful login. The dialog is closed, the role, username, uid, ecsUserId and
     * accessToken are saved, and the device binding is fired. The role must be saved before
     * bindDevice, which reads it back from preferences. loginTimes 1 or isfinish 0 opens
     * LoginDoneAc with request 0. For example, loginTimes 3 with isfinish 1 skips that screen and
     * returns RESULT_OK at once.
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
        // Forces the flag the checkbox listener writes to true after any successful login,
        // whatever the checkbox shows.
        preferences.setIsGou(true);

        if (loginResponse.loginTimes == 1 || loginResponse.isfinish == 0) {
            mSwipeBackHelper.forward(LoginDoneAc.class, 0);
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Registers this device with the server using the stored role, the SIM helper's device id, the
     * JPush registration id, the channel name and the app version. The call is fire-and-forget:
     * every callback is empty, so a failed binding never blocks or changes the login. Exceptions
     * while building the body are only printed.
     */
    private void bindDevice() {
        try {

            final SIMCardInfo simCardInfo = new SIMCardInfo(LoginCodeAc.this);
            JSONObject json = new JSONObject();
            json.put("role", preferences.getRole());

            json.put("registerId", simCardInfo.getDeviceId());
            json.put("channelId", JPushInterface.getRegistrationID(LoginCodeAc.this));
            json.put("deviceType", "3");
            json.put("messageType", "0");
            json.put("route", DeviceUtils.INSTANCE.getChannelName());
            json.put("version", Utils.getVersionName(LoginCodeAc.this));
            AsynHttpRequest.httpPost(false, LoginCodeAc.this,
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
            case R.id.flayout_view_title:// 右上角密码登录按钮
                mSwipeBackHelper.forward(LoginPwdAc.class, 0);
                break;
            case R.id.btn_login_code_get:
                // The SMS button needs the agreement checkbox. Without it, only a toast is shown
                // and no code is requested.
                BGAKeyboardUtil.hideKeyboard(this);
                if (cbRule.isChecked()) {
                    getCode();
                } else {
                    Utils.showToast(this, "请先阅读并同意《用户协议》《隐私政策》");
                }
                break;
            // WeChat must be installed before the agreement is checked at all. Const.flag, a
            // static field, is set to "code" before the SendAuth request for the snsapi_userinfo
            // scope goes out.
            case R.id.iv_login_code_wechat:
                if (Utils.isWxAppInstalledAndSupported(this)) {
                    if (cbRule.isChecked()) {
                        Const.flag = "code";
                        final SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        req.state = "none";
                        api.sendReq(req);
                    } else {
                        Utils.showToast(this, "请先阅读并同意《用户协议》《隐私政策》");
                    }
                } else {
                    Utils.showToast(this, "请先安装微信");
                }

                break;
            // Leaves without signing in, yet reports RESULT_OK exactly as a finished login does.
            case R.id.tv_login_code_just_look:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.tv_login_way_secret:
                mSwipeBackHelper.forward(new Intent(this, WebAc.class)
                        .putExtra("title", "隐私政策")
                        .putExtra("url", "http://www.health.example/yhys_rule.jsp?source=APP"));
                break;
            case R.id.tv_login_way_user:
                mSwipeBackHelper.forward(new Intent(this, WebAc.class)
                        .putExtra("title", "用户协议")
                        .putExtra("url", "http://www.health.example/yhyh_rule.jsp?source=APP"));
                break;
        }
    }
}
