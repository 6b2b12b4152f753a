/*
 * Lets the user apply to delete their account by choosing one of five reasons and confirming in a
 * dialog. preferences.getShowDelete holds the key ("one" to "five") of a reason already submitted.
 * When that key is empty the button is enabled and reads "提交"; otherwise the saved choice is shown
 * and the options and the button are disabled. The radio listener keeps index and reasonStr in
 * step, and deleteAccount posts reasonStr. On success deleteAccount writes index back to
 * preferences, so the locked state survives reopening.
 */
package com.oblatra.xwjk.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.ConfirmDialog;

import java.util.Map;

import org.json.JSONObject;

public class AccountDelAc extends BaseActivity {

    private Button btnSubmit;
    private ConfirmDialog confirmDialog;
    /**
     * These defaults match the first option, so submitting without touching the group sends the
     * first reason under the key "one".
     */
    private String index = "one";
    private String reasonStr = "觉得这个app对我没帮助";
    private RadioGroup radioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.ac_account_del);
        initView();
    }

    private void initView() {
        setTitles("注销账号(永久删除账号)");

        btnSubmit = findViewById(R.id.btn_del_submit);
        btnSubmit.setOnClickListener(this);
        btnSubmit.setEnabled(Utils.isEmpty(preferences.getShowDelete()));
        btnSubmit.setText(Utils.isEmpty(preferences.getShowDelete()) ? "提交" : "已提交");

        radioGroup = findViewById(R.id.del);

        // A request was already submitted: show the chosen reason and lock the options
        if (!Utils.isEmpty(preferences.getShowDelete())) {
            // Maps the stored key to a child position, e.g. "three" gives 2. reasonStr is not
            // restored here, because the button is disabled in this state.
            index = preferences.getShowDelete();
            int checkedPosition = -1;
            if (index.equals("one")) {
                checkedPosition = 0;
            } else if (index.equals("two")) {
                checkedPosition = 1;
            } else if (index.equals("three")) {
                checkedPosition = 2;
            } else if (index.equals("four")) {
                checkedPosition = 3;
            } else if (index.equals("five")) {
                checkedPosition = 4;
            }
            for (int i = 0; i < radioGroup.getChildCount(); i++) {
                RadioButton rb = ((RadioButton) radioGroup.getChildAt(checkedPosition));
                rb.setChecked(true);
                radioGroup.getChildAt(i).setEnabled(false);
            }
        }

        // The listener is attached after the restore above, so the programmatic check there does
        // not pass through it.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.one:
                        index = "one";
                        reasonStr = "觉得这个app对我没帮助";
                        break;
                    case R.id.two:
                        index = "two";
                        reasonStr = "账号重复了";
                        break;
                    case R.id.three:
                        index = "three";
                        reasonStr = "发现其他更好的app了";
                        break;
                    case R.id.four:
                        index = "four";
                        reasonStr = "这个app做的不够好，体验糟糕";
                        break;
                    case R.id.five:
                        index = "five";
                        reasonStr = "其他";
                        break;
                }
            }
        });
    }

    /**
     * The dialog is built once and reused. A confirm (isCancel false) starts deleteAccount; a
     * cancel does nothing.
     */
    private void showDialog() {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this, "确定申请永久删除账号吗？", "取消", "确定");
            confirmDialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    if (!isCancel) {
                        deleteAccount();
                    }
                }
            });
        }
        confirmDialog.show();
    }

    private void deleteAccount() {
        try {
            final JSONObject jsonObject = new JSONObject();
            // The request body holds only the reason text, e.g. {"reason":"账号重复了"} for the second
            // option.
            jsonObject.put("reason", reasonStr);

            AsynHttpRequest.httpPost(true, this, "https://api.app.example/xwjk-member/api/member/account-logout/apply", jsonObject, Object.class, new JsonHttpRepSuccessListener<Object>() {
                @Override
                public void onRequestSuccess(Object obj, String describe) {
                    // Repeats the locked state that initView builds from preferences, so the
                    // screen already matches what reopening it would show.
                    btnSubmit.setText("已提交");
                    btnSubmit.setEnabled(false);
                    preferences.setShowDelete(index);
                    Utils.showToast(AccountDelAc.this, "注销申请提交成功");
                    for (int i = 0; i < radioGroup.getChildCount(); i++) {
                        radioGroup.getChildAt(i).setEnabled(false);
                    }
                }

                @Override
                public void onRequestFail(String code, String describe) {
                    // The server's description of the failure is shown as is, and the options stay
                    // editable for another attempt.
                    Utils.showToast(AccountDelAc.this, describe);
                }
            }, new JsonHttpRepFailListener() {
                @Override
                public void onError(boolean noNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                    Utils.showToast(AccountDelAc.this, "网络开小差啦");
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
            case R.id.btn_del_submit:
                showDialog();
                break;
        }
    }
}
