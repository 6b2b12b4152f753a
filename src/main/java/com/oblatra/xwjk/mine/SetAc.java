/*
 * Settings screen that shows the image cache size and routes each row to its own screen, a
 * cache-clearing dialog or a logout dialog. Both dialogs are created on first use and then reused,
 * and each acts only when the user confirms. Logout posts to the server and then, whatever the
 * outcome, runs logoutHX. logoutHX wipes local user data, stops push, navigates to MainAc2 and
 * calls the application's exit.
 */
package com.oblatra.xwjk.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.activity.MainAc2;
import com.oblatra.xwjk.activity.WebAc;
import com.oblatra.xwjk.common.utils.PreferenceManager;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.Const;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.tools.GlideCacheUtil;
import com.oblatra.xwjk.view.ConfirmDialog;

import java.util.Map;

import org.json.JSONObject;

public class SetAc extends BaseActivity {

    private TextView tvSize;
    private ConfirmDialog confirmDialog;
    private ConfirmDialog confirmClearDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.ac_set);
        initView();
    }

    private void initView() {
        setTitles("设置");
        tvSize = (TextView) findViewById(R.id.tv_set_cache_size);
        // The label is hidden only when the text is exactly 0.0Byte; any other text is shown as
        // given.
        String cacheSize = GlideCacheUtil.getInstance().getCacheSize(this);
        if (cacheSize.equals("0.0Byte")) {
            tvSize.setVisibility(View.INVISIBLE);
        } else {
            tvSize.setVisibility(View.VISIBLE);
            tvSize.setText(cacheSize);
        }
        findViewById(R.id.tv_set_info).setOnClickListener(this);
        findViewById(R.id.tv_set_account).setOnClickListener(this);
        findViewById(R.id.layout_set_clear).setOnClickListener(this);
        findViewById(R.id.btn_set_logout).setOnClickListener(this);
        findViewById(R.id.tv_set_about).setOnClickListener(this);
        findViewById(R.id.tv_set_feedback).setOnClickListener(this);
        findViewById(R.id.tv_set_operation).setOnClickListener(this);
    }

    private void showLogoutDialog() {
        // Built once and reused, so its listener is attached only a single time.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this, "确定要退出登录吗？", "取消", "确定");
            confirmDialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    // Only a false isCancel leads to logout; any other outcome leaves the user
                    // signed in.
                    if (!isCancel) {
                        logout();
                    }
                }
            });
        }
        confirmDialog.show();
    }

    private void showClearDialog() {
        if (confirmClearDialog == null) {
            confirmClearDialog = new ConfirmDialog(this, "确定清除缓存吗？", "取消", "确定");
            confirmClearDialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    if (!isCancel) {
                        // After clearing, the label is set to the same 0.0Byte text that initView
                        // hides on, and it is hidden directly.
                        GlideCacheUtil.getInstance().clearImageAllCache(SetAc.this);
                        tvSize.setText("0.0Byte");
                        tvSize.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
        confirmClearDialog.show();
    }

    private void logout() {
        try {
            // All three outcomes call logoutHX, so local sign-out happens even when the server
            // rejects the call or the network is down.
            AsynHttpRequest.httpPost(true, this,
                    "https://api.app.example/xwjk-member/api/member/logout",
                    new JSONObject(),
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
                        public void onError(boolean isNoNet, int status, byte[] errorResponse, Map<String, String> headers) {
                            logoutHX();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void logoutHX() {
        PreferenceManager.getInstance().removeCurrentUserInfo();
        // setShowUpdate runs after clear so that the value written here is not wiped by the clear.
        preferences.clear();
        preferences.setShowUpdate(false);
        // Resets the static Const.lastIndex, which outlives this activity, back to 0.
        Const.lastIndex = 0;
        // Stops JPush push delivery for this app through the application context.
        JPushInterface.stopPush(getApplicationContext());
        // Navigation to MainAc2 is requested before the application-level exit call.
        mSwipeBackHelper.forward(MainAc2.class);
        DemoApplication.getInstance().exit();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_set_info://个人资料
                mSwipeBackHelper.forward(MineEditActivity.class);
                break;
            case R.id.tv_set_account://账号与安全
                mSwipeBackHelper.forward(AccountSetAc.class);
                break;
            case R.id.layout_set_clear://清除缓存
                showClearDialog();
                break;
            case R.id.btn_set_logout://退出登录
                showLogoutDialog();
                break;
            case R.id.tv_set_about://关于我们
                mSwipeBackHelper.forward(AboutAc.class);
                break;
            case R.id.tv_set_feedback:
                mSwipeBackHelper.forward(FeedBackTypeAc.class);
                break;
            case R.id.tv_set_operation:
                // The web screen gets its title and page address from the title and url extras,
                // with 0 passed as the request code.
                mSwipeBackHelper.forward(new Intent(this, WebAc.class)
                        .putExtra("title", "操作说明")
                        .putExtra("url", "https://api.app.example/h5/index.html#/pages/instructions/yh"), 0);
                break;
        }
    }
}
