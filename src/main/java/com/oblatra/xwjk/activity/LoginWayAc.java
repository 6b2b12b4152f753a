/*
 * Runs the login screen: it tries a one-tap phone-number login through JVerificationInterface and
 * falls back to LoginCodeAc whenever that path cannot be used. initView(Bundle) checks two
 * preference flags and the phone permission, then the private initView() builds the custom auth
 * page and calls loginAuth. A successful auth token goes to getPhoneByToken, then oneKeyLogin,
 * then loginHX, which saves the session, calls bindDevice and routes onward. onNewIntent starts a
 * second path, threeLoginSubmit, from intent extras; it ends in the same loginHX. The static
 * Const.flag and the shared loading dialog field tie these callbacks together.
 */
package com.oblatra.xwjk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.PrivacyBean;
import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.api.VerifyListener;
import cn.jpush.android.api.JPushInterface;

import com.aliyun.svideo.common.PermissionHelper;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.Const;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.JGLoginResponse;
import com.oblatra.xwjk.response.LoginResponse;
import com.oblatra.xwjk.section.base.BaseInitActivity;
import com.oblatra.xwjk.tools.DeviceUtils;
import com.oblatra.xwjk.tools.SIMCardInfo;
import com.oblatra.xwjk.tools.Utils;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LoginWayAc extends BaseInitActivity {

    /**
     * Loading dialog shared across the request chain: getPhoneByToken and threeLoginSubmit create
     * and show it, oneKeyLogin and loginHX close it, and every failure callback closes it if it is
     * non-null.
     */
    private LoadingDialog ld;
    /**
     * Last successful login result, assigned only in loginHX and then read field by field into
     * preferences.
     */
    private LoginResponse loginResponse;
    /**
     * Phone number returned by the token exchange with "+86" removed; oneKeyLogin sends it as
     * "mobile".
     */
    private String phoneStr;
    /**
     * Token from a loginAuth result with code 6000; getPhoneByToken and oneKeyLogin both send it
     * as "loginToken", so it must be set before either runs.
     */
    private String tokenStr;
    /**
     * Operator string reported with the same loginAuth result as tokenStr.
     */
    private String storeStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity in the application-wide activity list kept by DemoApplication.
        DemoApplication.getInstance().addActivity(this);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // One-tap login is attempted only when both preference flags are true; if either is false
        // the user goes straight to the code-login screen.
        if (preferences.getAd() && preferences.getRule()) {
            PermissionHelper.getPhonePermission(this, new PermissionHelper.PermissionListener() {
                @Override
                public void allow() {
                    // On first run the SDK is initialised here and the page setup is posted 500 ms
                    // later on the decor view, so initView() runs after initSdk instead of in the
                    // same step; on later runs it runs at once.
                    if (preferences.getFirst()) {
                        DemoApplication.getInstance().initSdk();
                        getWindow().getDecorView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                initView();
                            }
                        }, 500);
                    } else {
                        initView();
                    }
                }
            }, new PermissionHelper.PRefuseListener() {
                @Override
                public void refuse() {
                    // Refusing the phone permission always falls back to code login; no second
                    // request is made.
                    mSwipeBackHelper.forward(LoginCodeAc.class, 0);
                }
            });
        } else {
            mSwipeBackHelper.forward(LoginCodeAc.class, 0);
        }
    }

    /**
     * Parameterless overload, separate from the initView(Bundle) override; it builds the auth
     * page, then either falls back or starts loginAuth.
     */
    private void initView() {
        // Clears the shared flag before auth starts; the loginAuth callback reads it to decide
        // whether a failed auth should open LoginCodeAc.
        Const.flag = "";
        // The two privacy entries keep list order on the auth page; the third constructor argument
        // is the joining text placed with each entry.
        PrivacyBean privacyBean = new PrivacyBean("《用户协议》", "http://www.app.example/yhyh_rule.jsp?source=APP", "和");
        PrivacyBean privacyBean1 = new PrivacyBean("《隐私政策》", "http://www.app.example/yhys_rule.jsp?source=APP", "、");
        List<PrivacyBean> privacyBeans = new ArrayList<>();
        privacyBeans.add(privacyBean);
        privacyBeans.add(privacyBean1);

        //其他手机号登录
        TextView btnReg = new TextView(this);
        btnReg.setText("其他手机号登录");
        btnReg.setTextColor(Color.parseColor("#666666"));
        btnReg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        RelativeLayout.LayoutParams paramsReg = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsReg.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        paramsReg.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        paramsReg.setMarginEnd(Utils.dp2px(this, 15));
        btnReg.setLayoutParams(paramsReg);

        //随便逛逛
        int padding = Utils.dp2px(this, 20);
        TextView describe = new TextView(this);
        describe.setText("随便逛逛");
        describe.setPadding(padding, padding, padding, padding);
        describe.setTextColor(Color.parseColor("#999999"));
        describe.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        RelativeLayout.LayoutParams paramsSlogan = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsSlogan.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        paramsSlogan.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        paramsSlogan.setMargins(0, 0, 0, Utils.getScreenHeight(this) / 2 - Utils.dp2px(this, 70));
        describe.setLayoutParams(paramsSlogan);

        //微信
        ImageView loginWechat = new ImageView(this);
        loginWechat.setImageResource(R.drawable.login_wechat);
        RelativeLayout.LayoutParams paramsWechat = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsWechat.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        paramsWechat.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        paramsWechat.setMargins(0, 0, 0, Utils.dp2px(this,100));
        loginWechat.setLayoutParams(paramsWechat);

        //返回
        ImageView back=new ImageView(this);
        back.setImageResource(R.drawable.back);
        RelativeLayout.LayoutParams paramsBack = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsBack.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        paramsBack.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        back.setLayoutParams(paramsBack);

        // Appearance of the auth page, covering status bar, logo, login button, number text and
        // privacy checkbox. It is applied through setCustomUIWithConfig before loginAuth, so the
        // page that loginAuth opens uses this layout.
        JVerifyUIConfig uiConfig = new JVerifyUIConfig.Builder()
                .setStatusBarColorWithNav(true)
                .setStatusBarDarkMode(true)  //状态栏黑色字体
                .setStatusBarTransparent(false)  //状态栏是否透明
                .setStatusBarHidden(false)   //是否隐藏状态栏
                .setNavReturnImgPath("back")   //返回按钮图标
                .setNavReturnBtnOffsetX(15)   //返回按钮布局偏移量
                .setLogoImgPath("login_logo")   //logo图标
                .setLogoHeight(50) //logo高度
                .setLogoWidth(170)  //logo宽度
                .setLogBtnImgPath("login_selector")   //登录按钮背景
                .setLogBtnWidth(300)  //登录按钮宽度
                .setLogBtnHeight(45)   //登录按钮高度
                .setNavText("")  //导航栏文字
                .setNavColor(Color.WHITE)  //导航栏颜色
                .setSloganTextColor(0xFF999999)  //slogan文本颜色
                .setSloganTextSize(12)//slogan文字大小
                .setNumberColor(0xFF333333)  //号码文本颜色
                .setNumberSize(30)  //号码文本大小
                .setLogBtnTextSize(16) //登录按钮文字大小
                .setPrivacyOffsetX(20)     //隐私协议布局x偏移量
                .setPrivacyTextSize(12)   //隐私协议文字大小
                .setPrivacyCheckboxSize(16)   //checkbox大小
                .setAppPrivacyColor(0xFF333333, 0xFF2ED0C3)   //隐私协议颜色
                .setCheckedImgPath("device_true")//勾选按钮图片
                .setUncheckedImgPath("device_false")//不勾选按钮图片
                .setPrivacyWithBookTitleMark(true)
                .setPrivacyNameAndUrlBeanList(privacyBeans)  //自定义隐私条款
                .setPrivacyNavColor(0xFF2ED0C3)  //隐私协议页导航条颜色
                .setPrivacyStatusBarColorWithNav(true) //设置状态栏颜色与隐私协议导航栏颜色是否相同
                .addNavControlView(btnReg, new JVerifyUIClickCallback() {    //登录页导航栏添加自定义控件
                    @Override
                    public void onClicked(Context context, View view) {
                        JVerificationInterface.dismissLoginAuthActivity(true, new RequestCallback<String>() {
                            @Override
                            public void onResult(int code, String desc) {
                                mSwipeBackHelper.forward(LoginCodeAc.class, 0);
                            }
                        });
                    }
                }).addCustomView(describe, true, new JVerifyUIClickCallback() {
                    /**
                     * @param context 当前上下文
                     * @param view    被点击的View
                     * @brief UI点击响应事件回调，当被添加的View为button时，能够响应点击事件
                     */

                    @Override
                    public void onClicked(Context context, View view) {
                        // Tapping the browse link leaves login entirely: the caller gets RESULT_OK
                        // and this activity closes without a session being stored.
                        setResult(RESULT_OK);
                        finish();
                    }
                }).build();//创建实例，调用 build()函数保存布局配置
        JVerificationInterface.setCustomUIWithConfig(uiConfig);
        // When one-tap verification is not available the code-login screen opens instead and
        // loginAuth is never called.
        if (!JVerificationInterface.checkVerifyEnable(this)) {
            mSwipeBackHelper.forward(LoginCodeAc.class, 0);
        } else {
            JVerificationInterface.loginAuth(this, new VerifyListener() {
                @Override
                public void onResult(final int code, final String token, final String operator) {
                    Log.e("JG", "@@@onResult: code=" + code + ",operator=" + operator);
                    // Results are moved onto the UI thread before they touch fields, dialogs or
                    // navigation.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only code 6000 continues the one-tap chain, storing the token and
                            // operator before getPhoneByToken reads tokenStr.
                            if (code == 6000) {
                                tokenStr = token;
                                storeStr = operator;
                                getPhoneByToken();
                            } else {
                                // Other codes open LoginCodeAc unless the flag equals "way" or the
                                // code is 6002. In every case the flag is cleared and this
                                // activity finishes.
                                if (!Const.flag.equals("way") && code != 6002) {
                                    mSwipeBackHelper.forward(LoginCodeAc.class, 0);
                                }
                                Const.flag = "";
                                finish();
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ac_login_way;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

        }
    }

    /**
     * Handles a re-delivered intent. setIntent makes later getIntent calls see these extras, and
     * only a non-empty "code" extra starts threeLoginSubmit.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        String code = intent.getStringExtra("code");
        String unionid = intent.getStringExtra("unionid");
        String token = intent.getStringExtra("token");
        if (!Utils.isEmpty(code)) {
            threeLoginSubmit(code, unionid, token);
        }
    }

    /**
     * Posts the three values as openid, unionid and accessToken; the openid parameter receives the
     * "code" extra. A failure with code "-4" opens ThreeLoginActivity with the same three values
     * under the original extra keys, any other failure shows the server message, and success goes
     * to loginHX.
     */
    private void threeLoginSubmit(final String openid, final String unionid, final String accessToken) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("openid", openid);
            jsonObject.put("unionid", unionid);
            jsonObject.put("accessToken", accessToken);
            ld = new LoadingDialog(this);
            ld.setInterceptBack(true)
                    .setLoadingText("加载中...")
                    .setLoadStyle(0);
            ld.show();
            AsynHttpRequest.httpPost(false, this, "https://apis.app.example/member/api/member/passport/wechat/app/login", jsonObject, LoginResponse.class, new JsonHttpRepSuccessListener<LoginResponse>() {
                @Override
                public void onRequestFail(String code, String describe) {
                    if (ld != null)
                        ld.close();
                    if (code.equals("-4")) {
                        mSwipeBackHelper.forward(new Intent(LoginWayAc.this, ThreeLoginActivity.class).putExtra("code", openid).
                                putExtra("token", accessToken).putExtra("unionid", unionid), 0);

                    } else {
                        Utils.showToast(LoginWayAc.this, describe);
                    }
                }

                @Override
                public void onRequestSuccess(LoginResponse obj, String describe) {
                    loginHX(obj);
                }
            }, new JsonHttpRepFailListener() {
                @Override
                public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                    if (ld != null)
                        ld.close();
                    Utils.showToast(LoginWayAc.this, "网络开小差啦");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getPhoneByToken() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("loginToken", tokenStr);
            // exID is the current time in whole seconds as a string; for example, 12345678 ms
            // becomes "12345".
            jsonObject.put("exID", String.valueOf(System.currentTimeMillis() / 1000));
            ld = new LoadingDialog(this);
            ld.setInterceptBack(true)
                    .setLoadingText("加载中...")
                    .setLoadStyle(0);
            ld.show();
            // Exchanges the auth token for the phone number. Every failure path closes the dialog
            // and finishes, so no fallback screen is opened from here.
            AsynHttpRequest.httpPost(false, this, "https://apis.app.example/member/api/member/passport/login/logintoken", jsonObject, JGLoginResponse.class, new JsonHttpRepSuccessListener<JGLoginResponse>() {
                @Override
                public void onRequestFail(String code, String describe) {
                    if (ld != null)
                        ld.close();
                    Utils.showToast(LoginWayAc.this, describe);
                    finish();
                }

                @Override
                public void onRequestSuccess(JGLoginResponse obj, String describe) {
                    // An empty phone number ends the flow without a message; the dialog is closed
                    // and the activity finishes.
                    if (!Utils.isEmpty(obj.data)) {
                        // replace removes every "+86" in the string, not only a leading one; for
                        // example, "+86123" becomes "123".
                        phoneStr = obj.data.replace("+86", "");
                        oneKeyLogin();
                    } else {
                        if (ld != null)
                            ld.close();
                        finish();
                    }
                }
            }, new JsonHttpRepFailListener() {
                @Override
                public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                    if (ld != null)
                        ld.close();
                    Utils.showToast(LoginWayAc.this, "网络开小差啦");
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows no dialog of its own; it depends on the dialog that getPhoneByToken left open, which
     * loginHX or a failure callback closes.
     */
    private void oneKeyLogin() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mobile", phoneStr);
            jsonObject.put("loginToken", tokenStr);
            AsynHttpRequest.httpPost(false, this, "https://apis.app.example/member/api/member/passport/login/mobile", jsonObject, LoginResponse.class, new JsonHttpRepSuccessListener<LoginResponse>() {
                @Override
                public void onRequestFail(String code, String describe) {
                    if (ld != null)
                        ld.close();
                    Utils.showToast(LoginWayAc.this, describe);
                    finish();
                }

                @Override
                public void onRequestSuccess(LoginResponse obj, String describe) {
                    loginHX(obj);
                }
            }, new JsonHttpRepFailListener() {
                @Override
                public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                    if (ld != null)
                        ld.close();
                    Utils.showToast(LoginWayAc.this, "网络开小差啦");
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each mSwipeBackHelper.forward call in this class passes 0. Any result with request code
        // 0 finishes this activity with RESULT_OK, whatever resultCode it carries.
        if (requestCode == 0) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Common end of both login paths. It stores role, username, uid, ecsUserId and accessToken
     * before bindDevice, because bindDevice reads the role back from preferences.
     */
    private void loginHX(LoginResponse obj) {
        loginResponse = obj;
        if (ld != null)
            ld.close();
        preferences.setRole(loginResponse.role);
        preferences.setPhone(loginResponse.username);
        preferences.setUserId(loginResponse.uid);
        preferences.setECSUserId(loginResponse.ecsUserId);
        preferences.setToken(loginResponse.accessToken);
        // The bind request is started and not awaited; the preference updates and routing below go
        // ahead whatever its outcome.
        bindDevice();
        preferences.setAd(true);
        preferences.setIsGou(true);
        // First-time logins (loginTimes 1) and accounts with isfinish 0 go to LoginDoneAc; all
        // others return RESULT_OK to the caller at once.
        if (loginResponse.loginTimes == 1 || loginResponse.isfinish == 0) {
            mSwipeBackHelper.forward(LoginDoneAc.class, 0);
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Reports this device and its registration ID to the backend. All three callbacks are empty,
     * so a failed bind changes nothing visible, and a thrown exception is only printed.
     */
    private void bindDevice() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("role", preferences.getRole());
            // registerId comes from SIMCardInfo's device ID and channelId from the JPush
            // registration ID of this app.
            jsonObject.put("registerId", new SIMCardInfo(this).getDeviceId());
            jsonObject.put("channelId", JPushInterface.getRegistrationID(this));
            jsonObject.put("deviceType", "3");
            jsonObject.put("messageType", "0");
            /*app渠道号*/
            jsonObject.put("route", DeviceUtils.INSTANCE.getChannelName());
            jsonObject.put("version", Utils.getVersionName(this));
            AsynHttpRequest.httpPost(false, this, "https://apis.app.example/member/api/member/bind-client", jsonObject, Object.class, new JsonHttpRepSuccessListener<Object>() {
                @Override
                public void onRequestFail(String code, String describe) {
                }

                @Override
                public void onRequestSuccess(Object obj, String describe) {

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

}
