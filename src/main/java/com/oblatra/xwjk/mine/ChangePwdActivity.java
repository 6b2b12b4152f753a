/*
 * Lets a logged-in user change the password. The three fields are trimmed and validated in turn,
 * stopping with a toast at the first problem. Then the old and new passwords each go through
 * RSATools.strRSA3 and are POSTed as action "1008". On success the session is torn down: the chat
 * client is logged out, preferences are cleared, two Const values are reset, push is stopped, the
 * login screen is opened and the application's exit() is called. Server and network failures only
 * show a toast.
 */
package com.oblatra.xwjk.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.activity.LoginActivity;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.Const;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.tools.RSATools;
import com.oblatra.xwjk.tools.Utils;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

import java.util.HashMap;
import java.util.Map;

    public class ChangePwdActivity extends BaseActivity {

    private EditText etOldPwd, etNewPwd, etNewPwdAgain;

    private Button changePwd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_change_password);
        setTitles("设置");
        initView();

    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    private void initView() {
        etOldPwd = (EditText) findViewById(R.id.change_old_password);
        etNewPwd = (EditText) findViewById(R.id.change_new_password);
        etNewPwdAgain = (EditText) findViewById(R.id.change_new_password_again);
        changePwd = (Button) findViewById(R.id.change_button);
        // Passing this compiles only because the activity is a View.OnClickListener. Its clicks
        // are dispatched by id in onClick below.
        changePwd.setOnClickListener(this);
    }

    /**
     * 修改密码
     */
    public void modifyPwd() {
        // Fields are trimmed, so outer spaces are not part of a password and a field holding only
        // spaces counts as empty.
        String oldPwd = etOldPwd.getText().toString().trim();
        final String newPwd = etNewPwd.getText().toString().trim();
        String newPwdAgain = etNewPwdAgain.getText().toString().trim();
        if (Utils.isEmpty(oldPwd)) {
            Utils.showToast(this, "请输入原密码");
            return;
        }
        if (Utils.isEmpty(newPwd)) {
            Utils.showToast(this, "请输入新密码");
            return;
        }
        if (Utils.isEmpty(newPwdAgain)) {
            Utils.showToast(this, "请再次输入新密码");
            return;
        }
        // Both new fields are length-checked before they are compared, so a short, mismatched pair
        // gets the length message rather than the mismatch one. For example, "abc" fails here
        // whatever the repeat field holds.
        if(Utils.isPwdWrong(newPwd) || Utils.isPwdWrong(newPwdAgain)){
            Utils.showToast(this,"请输入6-15位密码");
            return;
        }
        if (!newPwdAgain.equals(newPwd)) {
            Utils.showToast(this, "两次密码不一致，请重新输入");
            return;
        }
        // Checked last: old "abc123" with new and repeat "abc123" passes the length and match
        // checks and is rejected only here.
        if (oldPwd.equals(newPwd)) {
            Utils.showToast(this, "旧密码不能与新密码相同");
            return;
        }
        Map<String, String> map = new HashMap<>();
        // Neither password goes into the map as typed; each is transformed separately by strRSA3.
        map.put("oldPassword", RSATools.strRSA3(oldPwd));
        map.put("newPassword",RSATools.strRSA3(newPwd));

        AsynHttpRequest.httpPost(true, this, "https://api.example/base/version1.0/app", "1008", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object result, String message) {
                try {
                    Utils.showToast(ChangePwdActivity.this,message);
                    // The chat logout's callbacks are all empty, so its result is ignored and the
                    // cleanup below runs without depending on it.
                    EMClient.getInstance().logout(true, new EMCallBack() {

                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onProgress(int progress, String status) {

                        }

                        @Override
                        public void onError(int code, String message) {

                        }
                    });
                    // Preferences and the two Const fields are reset before the login screen is
                    // opened and exit() is called.
                    preferences.clear();
                    Const.lastIndex = 0;
                    Const.noActivityBefore = true;
                    JPushInterface.stopPush(getApplicationContext());
                    mSwipeBackHelper.forward(LoginActivity.class);
                    DemoApplication.getInstance().exit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String errorCode, String message) {
                Utils.showToast(ChangePwdActivity.this,message);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int statusCode, byte[] responseBody, Map<String, String> headers) {
                // Every transport error, with or without network, gets the same generic toast.
                Utils.showToast(ChangePwdActivity.this,"网络开小差啦");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the change button is handled; any other id does nothing.
        switch (v.getId()) {
            case R.id.change_button: // 修改密码
                modifyPwd();
                break;
        }
    }
}
