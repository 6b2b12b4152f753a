/*
 * Lets a signed-in user choose a new password, typed twice, and submit it to the server, then
 * either return to the caller or move on to FocusTopicActivity. Two text watchers swap each
 * field's left icon between an empty and a filled look as the user types. The submit button runs
 * local checks in order and posts only when all of them pass; the skip button bypasses the
 * request. The isSetOnly extra, read once in initView, decides where a successful submit leads,
 * and onActivityResult passes an OK result from the next screen back up the chain.
 */
package com.oblatra.xwjk.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.basic.FocusTopicActivity;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.tools.RSATools;
import com.oblatra.xwjk.tools.Utils;

import java.util.HashMap;
import java.util.Map;

public class SetNewPwdActivity extends BaseActivity {
    private EditText etPwd;
    private EditText etPwdAgain;
    /**
     * Read from the launching intent's isSetOnly extra and false when that extra is absent; when
     * true, a successful submit ends this screen with RESULT_OK instead of opening
     * FocusTopicActivity.
     */
    private boolean isSetOnly = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_set_new_pwd);
        initView();
    }

    private void initView() {
        setTitles("");
        etPwd = (EditText) findViewById(R.id.et_set_new_pwd);
        etPwdAgain = (EditText) findViewById(R.id.et_set_new_pwd_again);
        etPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String pwd = s.toString().trim();
                // The text is trimmed before the check, so a field holding only spaces keeps the
                // empty-state icon icon_password_n, and any other content shows icon_password.
                // Only the left drawable is set; the other three positions are cleared with 0.
                etPwd.setCompoundDrawablesWithIntrinsicBounds(Utils.isEmpty(pwd) ? R.drawable.icon_password_n : R.drawable.icon_password, 0, 0, 0);
            }
        });
        etPwdAgain.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String pwd = s.toString().trim();
                // Same icon rule as the first field, applied to the confirmation field on its own.
                etPwdAgain.setCompoundDrawablesWithIntrinsicBounds(Utils.isEmpty(pwd) ? R.drawable.icon_password_n : R.drawable.icon_password, 0, 0, 0);
            }
        });
        findViewById(R.id.btn_set_new_pwd_submit).setOnClickListener(this);
        findViewById(R.id.btn_set_new_pwd_skip).setOnClickListener(this);
        isSetOnly = getIntent().getBooleanExtra("isSetOnly", false);
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a toast: first field empty,
     * second field empty, either value rejected by Utils.isPwdWrong, then a mismatch. For example,
     * two different values that both pass isPwdWrong get through the first three checks and stop
     * at the mismatch. Both values are trimmed first, so a trailing space alone does not cause a
     * mismatch.
     */
    public void setNewPwdSubmit() {
        String pwd = etPwd.getText().toString().trim();
        if (Utils.isEmpty(pwd)) {
            Utils.showToast(this, "请输入密码");
            return;
        }
        String pwdAgain = etPwdAgain.getText().toString().trim();
        if (Utils.isEmpty(pwdAgain)) {
            Utils.showToast(this, "请再次输入密码");
            return;
        }
        if (Utils.isPwdWrong(pwd) || Utils.isPwdWrong(pwdAgain)) {
            Utils.showToast(this, "请输入6-15位密码");
            return;
        }
        if (!pwdAgain.equals(pwd)) {
            Utils.showToast(this, "两次密码不一致，请重新输入");
            return;
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("userid", preferences.getUserId());
            // The password sent is the result of RSATools.strRSA3 applied to the trimmed text, not
            // the text itself; the user id comes from stored preferences.
            map.put("password", RSATools.strRSA3(pwd));
            AsynHttpRequest.httpPost(true, this, "https://api.vendor.example/base/version1.0/app", "1004",
                    map, Object.class, new JsonHttpRepSuccessListener<Object>() {
                        @Override
                        public void onRequestSuccess(Object result, String msg) {
                            try {
                                // The server's message is shown on success too, and then isSetOnly
                                // picks the exit.
                                Utils.showToast(SetNewPwdActivity.this, msg);
                                if (isSetOnly) {
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    // Request code 0 matches the check in onActivityResult, so an
                                    // OK result from FocusTopicActivity also closes this screen.
                                    mSwipeBackHelper.forward(new Intent(SetNewPwdActivity.this, FocusTopicActivity.class).putExtra("isSetMust", true), 0);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onRequestFail(String rspCode, String msg) {
                            // A server-side rejection shows the server's message and leaves both
                            // fields as typed, so the user can retry.
                            Utils.showToast(SetNewPwdActivity.this, msg);
                        }
                    }, new JsonHttpRepFailListener() {
                        @Override
                        public void onError(boolean isNoNet, int statusCode,
                                            byte[] responseBody,
                                            Map<String, String> headers) {
                            // A transport failure, including no network, gets one fixed toast
                            // whatever the status code.
                            Utils.showToast(SetNewPwdActivity.this, "网络开小差啦");
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with RESULT_OK is handled: this screen then reports RESULT_OK to its
        // own caller and closes, passing completion back through the chain. Any other result
        // leaves it open.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; ids not matched below fall through the switch
        // unchanged.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_set_new_pwd_submit:
                setNewPwdSubmit();
                break;
            case R.id.btn_set_new_pwd_skip:
                // Skipping sends no request and opens FocusTopicActivity with isSetMust true
                // whatever isSetOnly holds, using the same request code 0.
                mSwipeBackHelper.forward(new Intent(this, FocusTopicActivity.class).putExtra("isSetMust", true), 0);
                break;
        }
    }
}
