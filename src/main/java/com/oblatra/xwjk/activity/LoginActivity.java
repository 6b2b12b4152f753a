/*
 * Runs the login screen, where a user signs in with a phone number and SMS code, with a phone
 * number and password, or through WeChat or QQ authorization. Requests go through
 * AsynHttpRequest.httpPost to one endpoint, told apart by a request code string, and results
 * arrive in success, fail and error listeners. Each direct success calls emLogin, which signs in
 * to the Hyphenate chat server, saves the returned ids and token in preferences, binds the push
 * device and leaves the screen. Some failed replies that carry a data object open
 * SetNewPwdActivity (request 0) or ThreeLoginActivity (request 1), and a RESULT_OK from either
 * comes back through onActivityResult to emLogin(null). The shared ld field holds the current
 * loading dialog, which each callback closes before the next step opens its own.
 */
package com.oblatra.xwjk.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.Const;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.LoginResponse;
import com.oblatra.xwjk.response.ThreeLoginResponse;
import com.oblatra.xwjk.tools.IpUtils;
import com.oblatra.xwjk.tools.RSATools;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.LoginRightDialog;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 登录
 */

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Heading that names the active login mode. checkCodeModel and checkPwdModel rewrite it.
     */
    private TextView tvTip;
    /**
     * These containers are shown or hidden in pairs when the mode changes: phone and code inputs
     * with their operation row for code login, and the account and password inputs with
     * layoutOperationPwd for password login.
     */
    private LinearLayout layoutPhone, layoutCode, layoutOperationCode;
    private RelativeLayout layoutOperationPwd;
    private EditText etPhone, etCode, etAccount, etPwd;
    private Button btnCode, btnLogin;
    /**
     * Starts true to match the code-login layout the screen opens with. The submit button reads it
     * to choose between loginUseCode and loginUsePwd.
     */
    private boolean isLoginByCode = true;
    /**
     * Each request replaces this with a new LoadingDialog, and every callback closes whatever ld
     * points to at that moment. A step therefore closes its own dialog before it calls a method
     * that opens the next one.
     */
    private LoadingDialog ld;
    /**
     * Created in initView and used only by the WeChat branch of onClick. The authorization result
     * comes back through onNewIntent, not through a callback here.
     */
    private IWXAPI api;
    /**
     * Created in initView. It is used by the QQ button, by onActivityResult and by
     * initOpenidAndToken to store the token and openid.
     */
    private Tencent mTencent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds this screen to the application's activity list. The back handlers later call that
        // application's exit().
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_login);
        initView();
    }

    private void initView() {
        setTitles("");
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",getApplicationContext());
        tvTip = findViewById(R.id.tv_login_tip);
        TextView tvUsePwd = findViewById(R.id.tv_login_use_pwd);
        // Underlines the switch-to-password link by setting a paint flag instead of styling the
        // text.
        tvUsePwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvUsePwd.getPaint().setAntiAlias(true);
        layoutPhone = findViewById(R.id.layout_login_phone);
        layoutCode = findViewById(R.id.layout_login_code);
        layoutOperationCode = findViewById(R.id.layout_login_operation_code);
        layoutOperationPwd = findViewById(R.id.layout_login_operation_pwd);
        etPhone = findViewById(R.id.et_login_phone);
        // Both phone inputs are filled with the last phone saved after a successful login, and the
        // cursor is moved to the end of the text.
        etPhone.setText(preferences.getPhone());
        etPhone.setSelection(etPhone.getText().toString().length());
        etCode = findViewById(R.id.et_login_code);
        etAccount = findViewById(R.id.et_login_account);
        etAccount.setText(preferences.getPhone());
        etAccount.setSelection(etAccount.getText().toString().length());
        etPwd = findViewById(R.id.et_login_pwd);
        btnCode = findViewById(R.id.btn_login_get);
        btnCode.setOnClickListener(this);
        tvUsePwd.setOnClickListener(this);
        btnLogin = findViewById(R.id.btn_login_submit);
        btnLogin.setOnClickListener(this);
        findViewById(R.id.tv_login_use_code).setOnClickListener(this);
        findViewById(R.id.tv_login_forget).setOnClickListener(this);
        findViewById(R.id.iv_login_wechat).setOnClickListener(this);
        findViewById(R.id.iv_login_qq).setOnClickListener(this);
        findViewById(R.id.iv_login_sina).setOnClickListener(this);
        findViewById(R.id.tv_login_agreement).setOnClickListener(this);
        findViewById(R.id.tv_login_secret).setOnClickListener(this);
        // The agreement dialog appears on every launch until onAgree stores false for this flag.
        if (preferences.getShowLoginRight()) {
            showLoginRightDialog();
        }
    }

    /**
     * Built lazily on the first show and then reused, so its listener is attached only once.
     */
    private LoginRightDialog loginRightDialog;

    private void showLoginRightDialog() {
        if (loginRightDialog == null) {
            loginRightDialog = new LoginRightDialog(this);
            loginRightDialog.setOnLoginRightListener(new LoginRightDialog.OnLoginRightListener() {
                @Override
                public void onRule() {
                    // Opens the user agreement in WebAc on top of the screen. The dialog stays in
                    // place.
                    mSwipeBackHelper.forward(new Intent(LoginActivity.this, WebAc.class).putExtra("title", "小五健康用户协议")
                            .putExtra("url", "http://www.app.example/yhyh_rule.jsp"));
                }

                @Override
                public void onSecret() {
                    mSwipeBackHelper.forward(new Intent(LoginActivity.this, WebAc.class).putExtra("title", "小五健康隐私政策")
                            .putExtra("url", "http://www.app.example/yhys_rule.jsp"));
                }

                @Override
                public void onAgree() {
                    // Stores the acceptance so that initView skips the dialog from then on.
                    preferences.setShowLoginRight(false);
                    loginRightDialog.dismiss();
                }

                @Override
                public void onDisagree() {
                    // Declining closes the dialog and then finishes the login screen, so the user
                    // cannot log in without accepting.
                    loginRightDialog.dismiss();
                    finish();
                }
            });
        }
        loginRightDialog.show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the one that first
        // launched the screen.
        setIntent(intent);
        String code = intent.getStringExtra("code");
        // Only a non-empty code extra starts a third-party login. "50" is the threetype that this
        // WeChat path sends.
        if (!Utils.isEmpty(code)) {
            //微信返回的用户code
            threeLoginSubmit("50", code);
        }
    }

    private void checkCodeModel() {
        // Code mode shows the phone and code rows and hides the account and password inputs.
        // checkPwdModel does the reverse, and both keep isLoginByCode in step with what is
        // visible.
        isLoginByCode = true;
        tvTip.setText("验证码登录");
        layoutPhone.setVisibility(View.VISIBLE);
        layoutCode.setVisibility(View.VISIBLE);
        etAccount.setVisibility(View.GONE);
        etPwd.setVisibility(View.GONE);

        layoutOperationPwd.setVisibility(View.GONE);
        layoutOperationCode.setVisibility(View.VISIBLE);
    }

    private void checkPwdModel() {
        isLoginByCode = false;
        tvTip.setText("账号密码登录");
        layoutPhone.setVisibility(View.GONE);
        layoutCode.setVisibility(View.GONE);
        etAccount.setVisibility(View.VISIBLE);
        etPwd.setVisibility(View.VISIBLE);

        layoutOperationPwd.setVisibility(View.VISIBLE);
        layoutOperationCode.setVisibility(View.GONE);
    }

    private void getCode() {
        // trim only strips the ends, so the 11-character check counts inner spaces. For example,
        // "138 0013 8000" has length 13 and is rejected.
        final String phoneStr = etPhone.getText().toString().trim();
        if (Utils.isEmpty(phoneStr)) {
            Utils.showToast(LoginActivity.this, "请输入手机号码");
            return;
        } else if (phoneStr.length() != 11) {
            Utils.showToast(LoginActivity.this, "请输入有效的手机号码");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("phone", phoneStr);
        // The type "5001" and request code "10" are sent exactly as written.
        params.put("type", "5001");
        AsynHttpRequest.httpPost(true, this, "https://api.app.example/base/version1.0/app", "10", params, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object o, String msg) {
                try {
                    Utils.showToast(LoginActivity.this, "验证码已发送");
                    // Utils.timerCount gets btnCode only after the server accepts the request, so
                    // a failed send leaves the button as it was.
                    Utils.timerCount(LoginActivity.this, btnCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String json, String msg) {
                // Shows the message text from the server's failure reply.
                Utils.showToast(LoginActivity.this, msg);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int statusCode, byte[] errorResponse, Map<String, String> headers) {
                Utils.showToast(LoginActivity.this, "网络开小差啦");
            }
        });
    }

    private void loginUseCode() {
        try {
            final String phoneStr = etPhone.getText().toString().trim();
            if (Utils.isEmpty(phoneStr)) {
                Utils.showToast(LoginActivity.this, "请输入手机号码");
                return;
            } else if (phoneStr.length() != 11) {
                Utils.showToast(LoginActivity.this, "请输入有效的手机号码");
                return;
            }
            // The code only needs to be non-empty. Its format is left to the server.
            String codeStr = etCode.getText().toString().trim();
            if (Utils.isEmpty(codeStr)) {
                Utils.showToast(LoginActivity.this, "请输入手机验证码");
                return;
            }
            Map<String, String> params = new HashMap<>();
            params.put("phone", phoneStr);
            params.put("code", codeStr);
            params.put("version", Utils.getVersionName(this));
            params.put("devicetype", "3");
            params.put("deviceid", Utils.getMacAddress());
            // The dialog is opened right before the request, and setInterceptBack(true) is applied
            // to it.
            ld = new LoadingDialog(this);
            ld.setInterceptBack(true).setLoadingText("加载中...").setLoadStyle(0);
            ld.show();
            AsynHttpRequest.httpPost(false, this, "https://api.app.example/base/version1.0/app", "1002", params, LoginResponse.class, new JsonHttpRepSuccessListener<LoginResponse>() {
                @Override
                public void onRequestSuccess(LoginResponse response, String msg) {
                    if (ld != null) {
                        ld.close();
                    }
                    // The phone is saved only on success, so the next visit fills in the last
                    // number that worked.
                    preferences.setPhone(phoneStr);
                    // The dialog has already been closed here because emLogin opens its own.
                    emLogin(response);
                }

                @Override
                public void onRequestFail(String json, String msg) {
                    try {
                        if (ld != null) {
                            ld.close();
                        }
                        // A failed reply can still carry a data object. In that case its ids,
                        // token and role are saved, bindDevice runs, and SetNewPwdActivity opens
                        // with request code 0. A RESULT_OK from that screen then reaches
                        // emLogin(null), which reads the saved user id.
                        JSONObject jsonObject = new JSONObject(json);
                        if (jsonObject.has("data")) {
                            // nextValue tells an object apart from other values. Only a JSONObject
                            // takes the branch below, so a reply such as "data":"" ends in the
                            // toast.
                            Object obj = new JSONTokener(jsonObject.optString("data")).nextValue();
                            if (obj instanceof JSONObject) {
                                LoginResponse response = new Gson().fromJson(obj.toString().trim(), LoginResponse.class);
                                preferences.setUserId(response.userid);
                                preferences.setGyhUserId(response.gyh_uid);
                                preferences.setToken(response.token);
                                preferences.setECUid(response.ec_uid);
                                preferences.setRole(response.role);
                                bindDevice();
                                mSwipeBackHelper.forward(SetNewPwdActivity.class, 0);
                            } else {
                                Utils.showToast(LoginActivity.this, msg);
                            }
                        } else {
                            Utils.showToast(LoginActivity.this, msg);
                        }
                    } catch (JSONException e) {
                        Utils.showToast(LoginActivity.this, msg);
                        e.printStackTrace();
                    }
                }
            }, new JsonHttpRepFailListener() {
                @Override
                public void onError(boolean isNoNet, int statusCode, byte[] errorResponse, Map<String, String> headers) {
                    if (ld != null) {
                        ld.close();
                    }
                    Utils.showToast(LoginActivity.this, "网络开小差啦");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loginUsePwd() {
        try {
            final String phoneStr = etAccount.getText().toString().trim();
            if (Utils.isEmpty(phoneStr)) {
                Utils.showToast(LoginActivity.this, "请输入手机号码");
                return;
            } else if (phoneStr.length() != 11) {
                Utils.showToast(LoginActivity.this, "请输入有效的手机号码");
                return;
            }
            String pwdStr = etPwd.getText().toString().trim();
            if (Utils.isEmpty(pwdStr)) {
                Utils.showToast(LoginActivity.this, "请输入密码");
                return;
            } else if (Utils.isPwdWrong(pwdStr)) {
                Utils.showToast(LoginActivity.this, "请输入6-15位密码");
                return;
            }
            Map<String, String> params = new HashMap<>();
            params.put("phone", phoneStr);
            // The password is sent as the output of RSATools.strRSA3 applied to the trimmed input,
            // not as the typed text.
            params.put("password", RSATools.strRSA3(pwdStr));
            params.put("version", Utils.getVersionName(this));
            params.put("devicetype", "3");
            params.put("ip", "");
            params.put("deviceid", Utils.getMacAddress());
            ld = new LoadingDialog(this);
            ld.setInterceptBack(true).setLoadingText("加载中...").setLoadStyle(0);
            ld.show();
            AsynHttpRequest.httpPost(false, this, "https://api.app.example/base/version1.0/app", "1001", params, LoginResponse.class, new JsonHttpRepSuccessListener<LoginResponse>() {
                @Override
                public void onRequestSuccess(LoginResponse response, String msg) {
                    if (ld != null) {
                        ld.close();
                    }
                    preferences.setPhone(phoneStr);
                    emLogin(response);
                }

                @Override
                public void onRequestFail(String json, String msg) {
                    if (ld != null) {
                        ld.close();
                    }
                    // Unlike code login, a failed password login only shows the message and has no
                    // data-object branch.
                    Utils.showToast(LoginActivity.this, msg);
                }
            }, new JsonHttpRepFailListener() {
                @Override
                public void onError(boolean isNoNet, int statusCode, byte[] errorResponse, Map<String, String> headers) {
                    if (ld != null) {
                        ld.close();
                    }
                    Utils.showToast(LoginActivity.this, "网络开小差啦");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录聊天服务器
     */
    public void emLogin(final LoginResponse response) {
        // A non-null response comes from a login that just finished. A null one comes from
        // onActivityResult, after an earlier branch has already stored the user id.
        String userid;
        //有传参时用返回的用户id，否则用已保存的用户id
        if (response != null) {
            userid = response.userid;
        } else {
            userid = preferences.getUserId();
        }

        //加载进度框
        ld = new LoadingDialog(this);
        ld.setInterceptBack(true).setLoadingText("加载中...").setLoadStyle(0);
        ld.show();
        //登录环信
        EMClient.getInstance().login("zfg_patient_" + userid, "123456", new EMCallBack() {
            @Override
            public void onSuccess() {
                // Only closing the dialog is posted to the UI thread. The rest of onSuccess runs
                // on the thread that calls the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //关闭进度框
                        if (ld != null) ld.close();
                    }
                });
                //获取加入的群组集合和获取会话
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
                Log.d("EMClient", "登录聊天服务器成功");
                // With a null response, the values that are already stored stay unchanged.
                if (null != response) {
                    //保存登录后的用户信息
                    preferences.setUserId(response.userid);
                    Utils.loge("--------------" + response.userid + "==============" + preferences.getUserId());
                    preferences.setGyhUserId(response.gyh_uid);
                    preferences.setToken(response.token);
                    preferences.setECUid(response.ec_uid);
                    preferences.setRole(response.role);
                }
                // Resumes JPush for the application context once chat login succeeds.
                JPushInterface.resumePush(getApplicationContext());
                //绑定设备
                bindDevice();
                // This static flag chooses where to go next. When true, it is cleared first so
                // later logins take the other branch, and MainActivity opens while this screen
                // finishes. When false, RESULT_OK is returned to the screen that started this one.
                if (Const.noActivityBefore) {
                    Const.noActivityBefore = false;
                    mSwipeBackHelper.forwardAndFinish(MainActivity.class);
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onError(final int code, final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //关闭进度框
                        if (ld != null) ld.close();
                    }
                });
                // On failure the dialog is closed and a toast is shown, and the screen stays open.
                Log.d("EMClient", "登录聊天服务器失败");
                Utils.showToast(LoginActivity.this, "登录失败");
                // Calls preferences.clear(), which runs for both direct and fallback logins.
                preferences.clear();
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    /**
     * 三方登录接口
     */
    private void threeLoginSubmit(String threeTypeStr, final String threeIdStr) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("version", Utils.getVersionName(this));
            params.put("devicetype", "3");
            params.put("deviceid", Utils.getMacAddress());
            // Unlike the other login requests, this one sends the address from
            // IpUtils.getIPAddress.
            params.put("ip", IpUtils.getIPAddress(this));
            params.put("threetype", threeTypeStr);
            params.put("threeid", threeIdStr);
            ld = new LoadingDialog(this);
            ld.setInterceptBack(true).setLoadingText("加载中...").setLoadStyle(0);
            ld.show();
            AsynHttpRequest.httpPost(false, this, "https://api.app.example/base/version1.0/app", "1003", params, LoginResponse.class, new JsonHttpRepSuccessListener<LoginResponse>() {
                @Override
                public void onRequestSuccess(LoginResponse response, String msg) {
                    try {
                        if (ld != null) {
                            ld.close();
                        }
                        // A known third-party account goes straight to chat login.
                        emLogin(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRequestFail(String json, String msg) {
                    try {
                        if (ld != null) {
                            ld.close();
                        }
                        // A data object in a failed reply is read as a ThreeLoginResponse. Its
                        // sns_id opens ThreeLoginActivity with request code 1, and a RESULT_OK
                        // return leads to emLogin(null).
                        JSONObject jsonObject = new JSONObject(json);
                        if (jsonObject.has("data")) {
                            Object obj = new JSONTokener(jsonObject.optString("data")).nextValue();
                            if (obj instanceof JSONObject) {
                                ThreeLoginResponse response = new Gson().fromJson(obj.toString().trim(), ThreeLoginResponse.class);
                                // Both the "snsId" and "code" extras carry response.sns_id.
                                mSwipeBackHelper.forward(new Intent(LoginActivity.this, ThreeLoginActivity.class).putExtra("snsId", response.sns_id).putExtra("code", response.sns_id), 1);
                            } else {
                                Utils.showToast(LoginActivity.this, msg);
                            }
                        } else {
                            Utils.showToast(LoginActivity.this, msg);
                        }
                    } catch (JSONException e) {
                        Utils.showToast(LoginActivity.this, msg);
                        e.printStackTrace();
                    }
                }
            }, new JsonHttpRepFailListener() {
                @Override
                public void onError(boolean isNoNet, int statusCode, byte[] errorResponse, Map<String, String> headers) {
                    if (ld != null) {
                        ld.close();
                    }
                    Utils.showToast(LoginActivity.this, "网络开小差啦");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 绑定设备
     */
    private void bindDevice() {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("version", Utils.getVersionName(this));
            params.put("device_type", "3");
            // The role comes from preferences, so callers save it before calling here. Both
            // emLogin and the code-login fallback do so.
            params.put("role", preferences.getRole());
            // user_id is always the literal "0", whoever is logged in.
            params.put("user_id", "0");
            // channel_id is this device's JPush registration id.
            params.put("channel_id", JPushInterface.getRegistrationID(this));
            AsynHttpRequest.httpPost(false, LoginActivity.this, "https://api.app.example/base/version1.0/app", "1006", params, Object.class, new JsonHttpRepSuccessListener<Object>() {
                @Override
                public void onRequestSuccess(Object o, String msg) {

                }

                @Override
                public void onRequestFail(String json, String msg) {
                    Utils.showToast(LoginActivity.this, msg);
                }
            }, new JsonHttpRepFailListener() {
                @Override
                public void onError(boolean isNoNet, int statusCode, byte[] errorResponse, Map<String, String> headers) {
                    Utils.showToast(LoginActivity.this, "网络开小差啦");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //QQ登录回调的请求码
        if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 comes back from SetNewPwdActivity and request 1 from ThreeLoginActivity. Any
        // other result, or a cancel, leaves the user on this screen.
        if (requestCode == 0 || requestCode == 1) {
            if (resultCode == RESULT_OK) {
                emLogin(null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_login_wechat:
                //微信授权登录
                Const.flag = "login";
                final SendAuth.Req req = new SendAuth.Req();
                // Asks WeChat for the "snsapi_userinfo" scope with the fixed state "none".
                req.scope = "snsapi_userinfo";
                req.state = "none";
                api.sendReq(req);
                break;
            case R.id.iv_login_qq:
                // Starts QQ login with scope "all". The result comes back through onActivityResult
                // to loginListener.
                mTencent.login(this,"all", loginListener);
                break;
            case R.id.btn_login_get:
                //获取验证码
                getCode();
                break;
            case R.id.tv_login_use_code:
                //验证码登录模式
                checkCodeModel();
                break;
            case R.id.tv_login_use_pwd:
                //账号密码登录模式
                checkPwdModel();
                break;
            case R.id.btn_login_submit:
                //登录
                if (isLoginByCode) {
                    loginUseCode();
                } else {
                    loginUsePwd();
                }
                break;
            case R.id.tv_login_forget:
                //跳转忘记密码界面
                mSwipeBackHelper.forward(ForgetAc.class);
                break;
            case R.id.tv_login_agreement:
                mSwipeBackHelper.forward(new Intent(this, WebAc.class).putExtra("title", "小五健康用户协议")
                        .putExtra("url", "http://www.app.example/yhyh_rule.jsp"));
                break;
            case R.id.tv_login_secret:
                mSwipeBackHelper.forward(new Intent(this, WebAc.class).putExtra("title", "小五健康隐私政策")
                        .putExtra("url", "http://www.app.example/yhys_rule.jsp"));
                break;
        }
    }

    /**
     * QQ三方登录
     */
    IUiListener loginListener = new BaseUiListener() {
        // Overrides the empty hook in BaseUiListener, so a non-empty QQ result goes on to
        // initOpenidAndToken.
        @Override
        protected void doComplete(JSONObject values) {
            Log.d("SDKQQAgentPref", "AuthorSwitch_SDK:" + SystemClock.elapsedRealtime());
            initOpenidAndToken(values);
        }
    };

    public void initOpenidAndToken(JSONObject jsonObject) {
        try {
            // getString throws when a key is missing. The catch below then drops the result, and
            // no request is sent.
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            // All three values must be non-empty. Only then is the token stored on mTencent and
            // the openid submitted as threetype "51".
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
                //QQ返回的用户openid
                threeLoginSubmit("51", openId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared QQ listener that checks the raw result and reports errors or cancel. Subclasses
     * receive good results through doComplete.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            // A null result counts as a failed QQ login.
            if (null == response) {
                Utils.showToast(LoginActivity.this, "QQ登录失败");
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            // An empty object such as {} also counts as a failure.
            if (null != jsonResponse && jsonResponse.length() == 0) {
                Utils.showToast(LoginActivity.this, "QQ登录失败");
                return;
            }
            // The success toast appears before doComplete, even if initOpenidAndToken later finds
            // a key missing.
            Utils.showToast(LoginActivity.this, "QQ登录成功");
            doComplete((JSONObject) response);
        }

        /**
         * Empty by default. loginListener overrides it.
         */
        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
            // The toast shows the SDK's errorDetail text.
            Utils.showToast(LoginActivity.this, "QQ登录发生错误：" + e.errorDetail);
        }

        @Override
        public void onCancel() {
            Utils.showToast(LoginActivity.this, "已取消QQ登录");
        }
    }

    @Override
    public void back(View view) {
        // Same branch as the hardware back key. With the static flag set, it clears the flag,
        // opens MainActivity and then calls the application's exit().
        if (Const.noActivityBefore) {
            Const.noActivityBefore = false;
            mSwipeBackHelper.forwardAndFinish(MainActivity.class);
            DemoApplication.getInstance().exit();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the down event of the back key and returns true so the default back
        // handling does not run. Other keys go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (Const.noActivityBefore) {
                Const.noActivityBefore = false;
                mSwipeBackHelper.forwardAndFinish(MainActivity.class);
                DemoApplication.getInstance().exit();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
