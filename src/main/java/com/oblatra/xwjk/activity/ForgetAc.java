/*
 * Resets a forgotten password in two server calls: getCode asks for a verification SMS for the
 * entered phone number, and resetPwd sends the phone, the received code and a new password. Both
 * are started from onClick, which picks by the clicked view's id after initView has made this
 * activity the listener of the code and submit buttons. Each method checks its inputs locally,
 * stops at the first failing check with a toast, and only then posts a JSON body. Server replies
 * and network errors are shown as toasts.
 */
package com.oblatra.xwjk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.bingoogolapple.swipebacklayout.BGAKeyboardUtil;

import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.tools.Utils;

import java.util.Map;

import org.json.JSONObject;

public class ForgetAc extends BaseActivity {
    private EditText etPhone;
    private EditText etCode;
    private EditText etPwd;
    /**
     * Confirmation field; resetPwd requires its trimmed text to equal etPwd's before anything is
     * sent.
     */
    private EditText etPwdA;
    /**
     * Kept as a field because it is handed to Utils.timerCount after a code has been sent.
     */
    private Button btnCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.ac_forget);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        setTitles("");
        etPhone = findViewById(R.id.et_forget_phone);
        etCode = findViewById(R.id.et_forget_code);
        etPwd = findViewById(R.id.et_forget_pwd);
        etPwdA = findViewById(R.id.et_forget_pwd_confirm);
        btnCode = findViewById(R.id.btn_forget_code);
        // The activity itself is the click listener; onClick routes each click by view id.
        btnCode.setOnClickListener(this);
        findViewById(R.id.btn_forget_submit).setOnClickListener(this);
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        try {
            String phone = etPhone.getText().toString().trim();
            // The phone text is trimmed first, so input of only spaces counts as empty. Checks run
            // in order and the first failure returns with its toast.
            if (Utils.isEmpty(phone)) {
                Utils.showToast(ForgetAc.this, "请输入手机号码");
                return;
            }
            // Only the length is checked: exactly 11 characters, so a 10-digit entry is rejected
            // while any 11-character string passes.
            if (phone.length() != 11) {
                Utils.showToast(ForgetAc.this, "请输入正确的手机号码");
                return;
            }
            JSONObject requestJson = new JSONObject();
            requestJson.put("mobile", phone);
            // Only the phone number is sent; the outcome arrives through the success or fail
            // listener below.
            AsynHttpRequest.httpPost(true, ForgetAc.this,
                    "https://api.app.example/xwjk-member/api/member/passport/find/smscode/send",
                    requestJson,
                    Object.class,
                    new JsonHttpRepSuccessListener<Object>() {
                        @Override
                        public void onRequestSuccess(Object obj, String Describe) {
                            Utils.showToast(ForgetAc.this, "验证码已发送");
                            // Reached only after the server accepts the request, so the button
                            // goes to the timer only when a code was sent.
                            Utils.timerCount(ForgetAc.this, btnCode, "reset");
                        }

                        @Override
                        public void onRequestFail(String Code, String Describe) {
                            // Server-side rejection: the server's own description is shown as it
                            // is.
                            Utils.showToast(ForgetAc.this, Describe);
                        }
                    },
                    new JsonHttpRepFailListener() {
                        @Override
                        public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                            // Transport-level failure; the status code, body and headers are
                            // ignored and one generic message is shown.
                            Utils.showToast(ForgetAc.this, "网络开小差啦");
                        }
                    });
        } catch (Exception e) {
            // JSONObject.put can throw JSONException; it is only printed, so the user sees no
            // message.
            e.printStackTrace();
        }
    }

    /**
     * 重置密码
     */
    private void resetPwd() {
        try {
            String phone = etPhone.getText().toString().trim();
            if (Utils.isEmpty(phone)) {
                Utils.showToast(ForgetAc.this, "请输入手机号码");
                return;
            }
            if (phone.length() != 11) {
                Utils.showToast(ForgetAc.this, "请输入正确的手机号码");
                return;
            }
            String code = etCode.getText().toString().trim();
            if (Utils.isEmpty(code)) {
                Utils.showToast(ForgetAc.this, "请输入验证码");
                return;
            }
            String pwd = etPwd.getText().toString().trim();
            if (Utils.isEmpty(pwd)) {
                Utils.showToast(ForgetAc.this, "请输入新密码");
                return;
            }
            // Length is measured on the trimmed text: "12345" (5) fails, "123456" (6) passes, and
            // a 17-character string fails.
            if (pwd.length() < 6 || pwd.length() > 16) {
                Utils.showToast(ForgetAc.this, "请输入6到16位的密码");
                return;
            }
            String pwdA = etPwdA.getText().toString().trim();
            if (Utils.isEmpty(pwdA)) {
                Utils.showToast(ForgetAc.this, "请再次输入新密码");
                return;
            }
            if (pwdA.length() < 6 || pwdA.length() > 16) {
                Utils.showToast(ForgetAc.this, "请输入6到16位的密码");
                return;
            }
            // Both entries have already passed the same 6 to 16 length rule before they are
            // compared.
            if (!pwd.equals(pwdA)) {
                Utils.showToast(ForgetAc.this, "两次输入的密码不一致");
                return;
            }
            JSONObject requestJson = new JSONObject();
            requestJson.put("mobile", phone);
            requestJson.put("smscode", code);
            requestJson.put("password", pwd);
            // The keyboard is hidden only once every check has passed, just before the request
            // goes out.
            BGAKeyboardUtil.hideKeyboard(ForgetAc.this);
            AsynHttpRequest.httpPost(true, ForgetAc.this,
                    "https://api.app.example/xwjk-member/api/member/passport/find/password",
                    requestJson,
                    Object.class,
                    new JsonHttpRepSuccessListener<Object>() {
                        @Override
                        public void onRequestSuccess(Object obj, String Describe) {
                            Utils.showToast(ForgetAc.this, Describe);
                            // The screen closes only on success; on any failure the fields stay
                            // filled for another try.
                            finish();
                        }

                        @Override
                        public void onRequestFail(String Code, String Describe) {
                            Utils.showToast(ForgetAc.this, Describe);
                        }
                    },
                    new JsonHttpRepFailListener() {
                        @Override
                        public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                            Utils.showToast(ForgetAc.this, "网络开小差啦");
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
            case R.id.btn_forget_code:
                getCode();
                break;
            case R.id.btn_forget_submit:
                resetPwd();
                break;
            default:
                break;
        }
    }
}
