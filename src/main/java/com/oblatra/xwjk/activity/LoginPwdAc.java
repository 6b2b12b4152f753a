/*
 * Signs a user in with a mobile number and password, or with WeChat credentials that arrive later
 * through onNewIntent, and reports the outcome to the caller through the activity result. Both
 * paths pack their inputs into a JSON body, show the shared loading dialog ld, post the body with
 * AsynHttpRequest, and on success pass the LoginResponse to loginHX. loginHX saves the session
 * fields in preferences, then bindDevice posts device and push identifiers that include the role
 * it has just saved. Users who still need setup go to LoginDoneAc under request code 0, and
 * onActivityResult passes that screen's OK result on; other users get RESULT_OK at once.
 */
package com.oblatra.xwjk.activity;

import android.app.Activity;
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

/**
 * 密码登录
 */
public class LoginPwdAc extends BaseInitActivity {

    private EditText etPhone,etPwd;
    /**
     * Set only in loginHX, which reads it straight away.
     */
    private LoginResponse loginResponse;
    /**
     * loading弹出框
     */
    private LoadingDialog ld;

    /**
     * Created in initView and used only by the WeChat button to send the authorization request.
     */
    private IWXAPI api;
    /**
     * Both login actions read this box's current state directly, while its listener only copies
     * changes into preferences.
     */
    private CheckBox cbRule;

    @Override
    protected int getLayoutId() {
        return R.layout.ac_login_pwd;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Passes to the private no-argument overload, which wires the views after the base class
        // setup.
        initView();
    }

    private void initView(){
        setTitlesNoBar("");
        setRightMenu("免密登录");

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        etPhone = findViewById(R.id.et_login_pwd_phone);
        etPwd = findViewById(R.id.et_login_pwd_pwd);
        findViewById(R.id.btn_login_pwd_submit).setOnClickListener(this);
        findViewById(R.id.tv_login_pwd_forget).setOnClickListener(this);
        findViewById(R.id.tv_login_pwd_just_look).setOnClickListener(this);
        findViewById(R.id.iv_login_pwd_wechat).setOnClickListener(this);
        cbRule = findViewById(R.id.cb_login_pwd_rule);
        // Only changes are saved, so if the box is never touched, nothing is written to
        // preferences.
        cbRule.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.setIsGou(isChecked);
            }
        });
        findViewById(R.id.tv_login_pwd_user).setOnClickListener(this);
        findViewById(R.id.tv_login_pwd_secret).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result from LoginDoneAc or ThreeLoginActivity after a login is passed on to the caller.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see these WeChat extras instead
        // of the launching ones.
        setIntent(intent);
        String code = intent.getStringExtra("code");
        String unionid = intent.getStringExtra("unionid");
        String token = intent.getStringExtra("token");
        // The code extra is sent as openid and the token extra as accessToken. An intent with no
        // code extra starts no request.
        if (!Utils.isEmpty(code)){
            threeLoginSubmit(code,unionid,token);
        }
    }

    private void threeLoginSubmit(final String openid, final String unionid, final String accessToken){
        try {
            JSONObject jOb=new JSONObject();
            jOb.put("openid",openid);
            jOb.put("unionid",unionid);
            jOb.put("accessToken",accessToken);
            // Each call builds a new dialog and overwrites ld, so the callbacks close whichever
            // dialog was created last.
            ld = new LoadingDialog(this);
            ld.setInterceptBack(true)
                    .setLoadingText("加载中...")
                    .setLoadStyle(0);
            ld.show();
            AsynHttpRequest.httpPost(false, this, "https://api.service.example/xwjk-member/api/member/passport/wechat/app/login", jOb, LoginResponse.class, new JsonHttpRepSuccessListener<LoginResponse>() {

                @Override
                public void onRequestSuccess(LoginResponse obj, String desc) {
                    loginHX(obj);
                }

                @Override
                public void onRequestFail(String code, String desc) {
                    if (ld != null) {
                        ld.close();
                    }
                    // Code "-4" sends the same three values on to ThreeLoginActivity under request
                    // code 0 instead of showing desc. The comparison calls equals on code, so code
                    // must not be null here.
                    if (code.equals("-4")){
                        mSwipeBackHelper.forward(new Intent(LoginPwdAc.this, ThreeLoginActivity.class)
                                .putExtra("code",openid)
                                .putExtra("token",accessToken)
                                .putExtra("unionid",unionid)
                                ,0);
                    }else {
                        Utils.showToast(LoginPwdAc.this, desc);
                    }

                }
            }, new JsonHttpRepFailListener() {
                @Override
                public void onError(boolean isNoNet, int statusCode, byte[] content, Map<String, String> headers) {
                    if (ld != null) {
                        ld.close();
                    }
                    Utils.showToast(LoginPwdAc.this, "网络开小差啦");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用密码登录
     */
    private void loginUsePwd(){
        try {
            String phone = etPhone.getText().toString().trim();
            if (Utils.isEmpty(phone)){
                Utils.showToast(this, "请输入手机号码");
                return;
            }
            // trim removes only leading and trailing spaces. For example, "138 0000 0000" stays 13
            // characters long and is rejected. Digits are not checked, so any 11 characters pass.
            if (phone.length() != 11) {
                Utils.showToast(this, "请输入正确的手机号码");
                return;
            }
            String pwd = etPwd.getText().toString().trim();
            if (Utils.isEmpty(pwd)){
                Utils.showToast(this, "请输入密码");
                return;
            }
            // The bounds are inclusive: a 5-character password is rejected, while 6 and 16
            // characters are accepted.
            if (pwd.length() < 6 || pwd.length() > 16){
                Utils.showToast(this, "请输入6到16位的密码");
                return;
            }
            JSONObject jOb=new JSONObject();
            jOb.put("mobile",phone);
            jOb.put("password",pwd);
            // Reached only after every check passes, so a rejected form never shows the dialog.
            ld = new LoadingDialog(this);
            ld.setInterceptBack(true)
                    .setLoadingText("加载中...")
                    .setLoadStyle(0);
            ld.show();
            AsynHttpRequest.httpPost(false, this, "https://api.service.example/xwjk-member/api/member/passport/login", jOb, LoginResponse.class, new JsonHttpRepSuccessListener<LoginResponse>() {

                @Override
                public void onRequestSuccess(LoginResponse obj, String desc) {
                    loginHX(obj);
                }

                @Override
                public void onRequestFail(String code, String desc) {
                    if (ld != null) {
                        ld.close();
                    }
                    Utils.showToast(LoginPwdAc.this, desc);
                }
            }, new JsonHttpRepFailListener() {
                @Override
                public void onError(boolean isNoNet, int statusCode, byte[] content, Map<String, String> headers) {
                    if (ld != null) {
                        ld.close();
                    }
                    Utils.showToast(LoginPwdAc.this, "网络开小差啦");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存登录信息并上传设备信息
     */
    private void loginHX(LoginResponse obj){
        loginResponse = obj;
        // Both login paths reach this point, so the dialog is closed here rather than in their
        // success callbacks.
        if (ld != null) {
            ld.close();
        }
        preferences.setRole(loginResponse.role);
        preferences.setPhone(loginResponse.username);
        preferences.setUserId(loginResponse.uid);
        preferences.setECSUserId(loginResponse.ecsUserId);
        preferences.setToken(loginResponse.accessToken);
        // Runs after setRole because bindDevice reads the role back from preferences. Its reply is
        // ignored, so the login goes on even if binding fails.
        bindDevice();
        // Either condition routes to LoginDoneAc. For example, loginTimes 1 with isfinish 1 still
        // goes there, while loginTimes 3 with isfinish 1 finishes with RESULT_OK. An OK result
        // from LoginDoneAc comes back through onActivityResult.
        if (loginResponse.loginTimes == 1 || loginResponse.isfinish == 0){
            mSwipeBackHelper.forward(LoginDoneAc.class, 0);
        }else {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    //用于上传设备信息
    private void bindDevice() {
        try {
            JSONObject jOb = new JSONObject();
            jOb.put("role", preferences.getRole());
            // The device id comes from the SIM helper and the channel id from the push SDK's
            // registration id. deviceType and messageType are fixed strings.
            jOb.put("registerId", new SIMCardInfo(this).getDeviceId());
            jOb.put("channelId", JPushInterface.getRegistrationID(this));
            jOb.put("deviceType", "3");
            jOb.put("messageType", "0");
            jOb.put("route", DeviceUtils.INSTANCE.getChannelName());
            jOb.put("version", Utils.getVersionName(this));
            // All three callbacks are empty, so neither success nor failure changes state or shows
            // anything to the user.
            AsynHttpRequest.httpPost(false, this, "https://api.service.example/xwjk-member/api/member/bind-client", jOb, Object.class, new JsonHttpRepSuccessListener<Object>() {

                @Override
                public void onRequestSuccess(Object obj, String desc) {
                }

                @Override
                public void onRequestFail(String code, String desc) {
                }
            }, new JsonHttpRepFailListener() {
                @Override
                public void onError(boolean isNoNet, int statusCode, byte[] content, Map<String, String> headers) {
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
            case R.id.btn_login_pwd_submit: //登录
                BGAKeyboardUtil.hideKeyboard(this);
                // The form is checked and sent only while the agreement box is ticked. Otherwise a
                // reminder toast is shown and nothing is posted.
                if (cbRule.isChecked()){
                    loginUsePwd();
                }else {
                    Utils.showToast(this, "请先阅读并同意《用户协议》《隐私政策》");
                }
                break;
            case R.id.tv_login_pwd_forget: //忘记密码
                mSwipeBackHelper.forward(ForgetAc.class);
                break;
            case R.id.flayout_view_title://返回
                // Closes without calling setResult, so the caller gets the default result and not
                // RESULT_OK.
                finish();
                break;
            case R.id.tv_login_pwd_just_look: //去逛逛
                // Browsing without logging in returns the same RESULT_OK as a successful login, so
                // the result code alone does not tell the caller which one happened.
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case R.id.iv_login_pwd_wechat://微信登录
                if (Utils.isWxAppInstalledAndSupported(this)){
                    if (cbRule.isChecked()) {
                        // Const.flag is shared static state and is set to "pwd" before sending.
                        // sendReq starts no server login here; that happens only when an intent
                        // with a code extra reaches onNewIntent.
                        Const.flag = "pwd";
                        SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        req.state = "none";
                        api.sendReq(req);
                    }else {
                        Utils.showToast(this, "请先阅读并同意《用户协议》《隐私政策》");
                    }
                }else {
                    Utils.showToast(this, "请先安装微信");
                }
                break;
            case R.id.tv_login_pwd_user:
                // Both agreement links open WebAc with a title extra and a url extra.
                mSwipeBackHelper.forward(new Intent(this, WebAc.class)
                        .putExtra("title", "用户协议")
                        .putExtra("url", "http://www.service.example/yhyh_rule.jsp?source=APP"));
                break;
            case R.id.tv_login_pwd_secret:
                mSwipeBackHelper.forward(new Intent(this, WebAc.class)
                        .putExtra("title", "隐私政策")
                        .putExtra("url", "http://www.service.example/yhys_rule.jsp?source=APP"));
                break;
        }
    }
}
