/*
 * Changes the password through an SMS-verified form and then signs the user out. Clicks on the
 * code button and the submit button reach onClick, which sends them to getCode or resetPwd. Each
 * checks its inputs, showing a toast and returning at the first problem, and then posts JSON to
 * the member passport endpoints. A successful reset calls logout. Whatever the logout request
 * returns, logoutHX clears the stored user data and preferences, stops push, opens MainAc2 with
 * isUpdatePwd set and then calls the application's exit().
 */
package com.oblatra.xwjk.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.bingoogolapple.swipebacklayout.BGAKeyboardUtil;
import cn.jpush.android.api.JPushInterface;

import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.activity.MainAc2;
import com.oblatra.xwjk.common.utils.PreferenceManager;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.Const;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.tools.Utils;

import java.util.Map;

import org.json.JSONObject;

/**
 * 修改密码
 */

public class UpdatePwdAc extends BaseActivity {

    /**
     * Phone, SMS code, new password and its confirmation; each is read trimmed, so surrounding
     * spaces are not part of the value sent.
     */
    private EditText etPhone, etCode, etPwd, etPwdA;
    private Button btnCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.ac_update_pwd);

        initView();
    }

    private void initView() {
        setTitles("修改密码");
        etPhone = findViewById(R.id.et_forget_phone);
        etCode = findViewById(R.id.et_forget_code);
        etPwd = findViewById(R.id.et_forget_pwd);
        etPwdA = findViewById(R.id.et_forget_pwd_confirm);

        btnCode = findViewById(R.id.btn_forget_code);
        // The activity itself is the click listener; both button ids are dispatched in onClick.
        btnCode.setOnClickListener(this);
        findViewById(R.id.btn_update_pwd_submit).setOnClickListener(this);
    }

    //获取验证码
    private void getCode() {
        try {

            String phone = etPhone.getText().toString().trim();
            if (Utils.isEmpty(phone)) {
                Utils.showToast(this, "请输入手机号码");
                return;
            }
            // Only the length is checked after trimming, so any 11-character input passes and 10
            // or 12 characters are rejected.
            if (phone.length() != 11) {
                Utils.showToast(this, "请输入正确的手机号码");
                return;
            }

            JSONObject data = new JSONObject();
            data.put("mobile", phone);
            AsynHttpRequest.httpPost(true, this, "https://api.service.example/xwjk-member/api/member/passport/find/smscode/send", data,
                    Object.class,
                    new JsonHttpRepSuccessListener<Object>() {
                        @Override
                        public void onRequestSuccess(Object obj, String describe) {
                            Utils.showToast(UpdatePwdAc.this, "验证码已发送");
                            // The countdown on the code button starts only after the server
                            // accepts the request, with "reset" passed to Utils.timerCount.
                            Utils.timerCount(UpdatePwdAc.this, btnCode, "reset");
                        }

                        // A server rejection shows the server's description, while the transport
                        // errors below show a fixed message.
                        @Override
                        public void onRequestFail(String code, String describe) {
                            Utils.showToast(UpdatePwdAc.this, describe);
                        }
                    },
                    new JsonHttpRepFailListener() {
                        @Override
                        public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
                                            Map<String, String> httpHeaders) {
                            Utils.showToast(UpdatePwdAc.this, "网络开小差啦");
                        }
                    });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //修改密码
    private void resetPwd() {
        try {

            String phone = etPhone.getText().toString().trim();
            if (Utils.isEmpty(phone)) {
                Utils.showToast(this, "请输入手机号码");
                return;
            }
            if (phone.length() != 11) {
                Utils.showToast(this, "请输入正确的手机号码");
                return;
            }

            String code = etCode.getText().toString().trim();
            if (Utils.isEmpty(code)) {
                Utils.showToast(this, "请输入验证码");
                return;
            }

            String pwd = etPwd.getText().toString().trim();
            if (Utils.isEmpty(pwd)) {
                Utils.showToast(this, "请输入新密码");
                return;
            }
            // Length must be 6 to 16 inclusive: 5 characters are rejected, and 6 or 16 are
            // accepted.
            if (pwd.length() < 6 || pwd.length() > 16) {
                Utils.showToast(this, "请输入6到16位的密码");
                return;
            }

            String pwdA = etPwdA.getText().toString().trim();
            if (Utils.isEmpty(pwdA)) {
                Utils.showToast(this, "请再次输入新密码");
                return;
            }

            // The confirmation goes through the same range check before the equality test, so a
            // too-short confirmation reports the length message, not the mismatch.
            if (pwdA.length() < 6 || pwdA.length() > 16) {
                Utils.showToast(this, "请输入6到16位的密码");
                return;
            }

            // Compared after trimming, so " abc123" and "abc123" count as equal.
            if (!pwd.equals(pwdA)) {
                Utils.showToast(this, "两次输入的密码不一致");
                return;
            }


            JSONObject data = new JSONObject();
            data.put("mobile", phone);
            data.put("smscode", code);
            data.put("password", pwd);
            // The keyboard is hidden only after every check has passed, just before the request is
            // sent.
            BGAKeyboardUtil.hideKeyboard(this);
            AsynHttpRequest.httpPost(true, this, "https://api.service.example/xwjk-member/api/member/passport/find/password", data,
                    Object.class,
                    new JsonHttpRepSuccessListener<Object>() {
                        @Override
                        public void onRequestSuccess(Object obj, String describe) {
                            // Sign-out happens only once the server confirms the reset; a failure
                            // leaves the user on this screen with a toast.
                            logout();
                        }

                        @Override
                        public void onRequestFail(String code, String describe) {
                            Utils.showToast(UpdatePwdAc.this, describe);
                        }
                    },
                    new JsonHttpRepFailListener() {
                        @Override
                        public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
                                            Map<String, String> httpHeaders) {
                            Utils.showToast(UpdatePwdAc.this, "网络开小差啦");
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //退出登录
    private void logout() {
        try {
            // Sends an empty JSON body. Success, server failure and transport error all lead to
            // logoutHX, so local sign-out happens even when this request fails.
            AsynHttpRequest.httpPost(true, this, "https://api.service.example/xwjk-member/api/member/logout", new JSONObject(),
                    Object.class,
                    new JsonHttpRepSuccessListener<Object>() {
                        @Override
                        public void onRequestSuccess(Object obj, String describe) {
                            logoutHX();
                        }

                        @Override
                        public void onRequestFail(String code, String describe) {
                            logoutHX();
                        }
                    },
                    new JsonHttpRepFailListener() {
                        @Override
                        public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
                                            Map<String, String> httpHeaders) {
                            logoutHX();
                        }
                    });
        } catch (Exception ex) {
            // If the request cannot be started, the exception is only printed and logoutHX is not
            // reached.
            ex.printStackTrace();
        }
    }

    //清除本地登录状态并回到主页
    private void logoutHX() {
        // Local clean-up runs before navigation: the stored user info is removed and the
        // preferences are cleared, and the update-prompt flag is then written back as false after
        // the clear.
        PreferenceManager.getInstance().removeCurrentUserInfo();

        preferences.clear();                    //清空缓存
        preferences.setShowUpdate(false);       //不显示更新提示
        Const.lastIndex = 0;                    //初始化主页位置
        // Push is stopped through JPushInterface with the application context.
        JPushInterface.stopPush(getApplicationContext());
        // MainAc2 is started with isUpdatePwd set to true before exit() is called on the
        // application instance.
        mSwipeBackHelper.forward(new Intent(UpdatePwdAc.this, MainAc2.class)
                .putExtra("isUpdatePwd", true));
        DemoApplication.getInstance().exit();
    }

    @Override
    public void onClick(View view) {
        // The base class handles the click first; ids other than the two buttons do nothing
        // further here.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_forget_code:
                getCode();
                break;
            case R.id.btn_update_pwd_submit:
                resetPwd();
                break;
        }
    }
}
