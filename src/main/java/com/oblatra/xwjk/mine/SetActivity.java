/*
 * Settings screen: on creation it registers with the application instance, wires the click
 * handlers, shows the app version and image cache size, then posts a request whose is_pwd flag
 * decides whether the change-password or the set-password entry is shown. The LoadDataLayout shows
 * loading, success, server error and no-network states, and its reload runs the same request
 * again. Confirm dialogs are built on first use and reused; confirming either clears the image
 * cache or logs the user out. Setting a password is started with request code 0, and a RESULT_OK
 * result swaps the two password entries without a new request.
 */
package com.oblatra.xwjk.mine;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.ganxin.library.LoadDataLayout;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.activity.MainActivity;
import com.oblatra.xwjk.activity.SetNewPwdActivity;
import com.oblatra.xwjk.activity.WebAc;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.Const;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.PwdResponse;
import com.oblatra.xwjk.tools.GlideCacheUtil;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.ConfirmDialog;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 主页面设置
 */
public class SetActivity extends BaseActivity {
    /**
     * Built on the first showClearDialog call and kept for later shows.
     */
    private ConfirmDialog confirmClearDialog;
    /**
     * Built on the first showLogoutDialog call and kept for later shows.
     */
    private ConfirmDialog confirmDialog;
    private TextView tvUpdate;
    private TextView tvSet;
    private TextView tvSize;
    /**
     * Its status is set to LOADING before each request and replaced by the request callbacks.
     */
    private LoadDataLayout loadDataLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The logout path calls exit() on this same application instance.
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_set);
        initView();
        // Must run after initView, because the callbacks use loadDataLayout, tvUpdate and tvSet,
        // which are assigned there.
        getBasicInfoList();
    }

    private void initView() {
        setTitles("设置");
        TextView tvVersion = (TextView) findViewById(R.id.tv_set_version);
        // If the version name lookup throws, the label keeps its layout text.
        try {
            tvVersion.setText("v" + Utils.getVersionName(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        tvUpdate = (TextView) findViewById(R.id.tv_change_password);
        tvUpdate.setOnClickListener(this);
        tvSet = (TextView) findViewById(R.id.tv_set_password);
        tvSet.setOnClickListener(this);
        tvSize = (TextView) findViewById(R.id.tv_set_cache_size);
        // Read once here; after clearing, the text is set to "0.0Byte" and not read again.
        tvSize.setText(GlideCacheUtil.getInstance().getCacheSize(this));
        findViewById(R.id.tv_huancun).setOnClickListener(this);
        findViewById(R.id.tv_fankui).setOnClickListener(this);
        findViewById(R.id.tv_about).setOnClickListener(this);
        findViewById(R.id.tv_secret).setOnClickListener(this);
        findViewById(R.id.tv_rule).setOnClickListener(this);
        findViewById(R.id.tv_loginout).setOnClickListener(this);
        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                // Reload from the error or no-network view repeats the same request.
                getBasicInfoList();
            }
        });
    }

    /**
     * 获取基础信息
     */
    public void getBasicInfoList() {
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        // Posts with an empty parameter map; success and server failure go to the first listener,
        // transport errors to the second.
        AsynHttpRequest.httpPost(false, this,
                "https://api.health.example/app_service/base/version1.0/app", "8032", new HashMap<String, String>(),
                PwdResponse.class, new JsonHttpRepSuccessListener<PwdResponse>() {

                    @Override
                    public void onRequestSuccess(PwdResponse result, String Message) {
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            // Only "1" shows the change entry; any other value, such as "0", shows
                            // the set entry. A null is_pwd throws here, and the catch leaves
                            // status SUCCESS with the layout's default visibility.
                            if (result.is_pwd.equals("1")) {
                                tvUpdate.setVisibility(View.VISIBLE);
                                tvSet.setVisibility(View.GONE);
                            } else {
                                tvUpdate.setVisibility(View.GONE);
                                tvSet.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onRequestFail(String code, String describe) {
                        // Server-reported failure shows the error view with the server's describe
                        // text.
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(describe);
                    }

                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int statusCode,
                                        byte[] responseBody, Map<String, String> headers) {
                        // Every transport error shows the no-network view, whatever isNoNet or
                        // statusCode are.
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                    }
                });
    }


    /**
     * 退出登录Dialog
     */
    private void showLogoutDialog() {
        // The listener is attached once; later calls only show the existing dialog.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this, "确定要退出登录吗？", "取消", "确定");
            confirmDialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {

                @Override
                public void onCancelDone(boolean cancel) {
                    // Work is done only when cancel is false.
                    if (!cancel) {
                        //注销环信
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
                        //注销
                        preferences.clear();
                        // Local cleanup starts right after the chat logout call and does not wait
                        // for it, since its callbacks are empty; preferences are cleared and
                        // lastIndex goes back to 0.
                        Const.lastIndex = 0;
                        JPushInterface.stopPush(getApplicationContext());
                        // Opens MainActivity, then asks the application instance to exit.
                        mSwipeBackHelper.forward(MainActivity.class);
                        DemoApplication.getInstance().exit();
                    }
                }
            });
        }
        confirmDialog.show();
    }


    /**
     * 清空缓存Dialog
     */
    private void showClearDialog() {
        // The listener is attached once; later calls only show the existing dialog.
        if (confirmClearDialog == null) {
            confirmClearDialog = new ConfirmDialog(this, "确定清除缓存吗？", "取消", "确定");
            confirmClearDialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {

                @Override
                public void onCancelDone(boolean cancel) {
                    if (!cancel) {
                        GlideCacheUtil.getInstance().clearImageAllCache(SetActivity.this);
                        // Fixed text, not a fresh size reading after the clear.
                        tvSize.setText("0.0Byte");
                    }
                }
            });
        }
        confirmClearDialog.show();
    }


    /**
     * 去应用市场
     */
    private void goMarket() {
        // Store page URI built from this app's package name.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            mSwipeBackHelper.forward(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            // Shown when no installed app can handle the market URI.
            Utils.showToast(this, "需要先安装应用市场");
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 0 matches the set-password launch in onClick; RESULT_OK means a password now
        // exists, so the change entry replaces the set entry.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            tvUpdate.setVisibility(View.VISIBLE);
            tvSet.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        // The base class sees the click before the ids below are matched.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_set_password:
                // Started with request code 0 and isSetOnly true, so onActivityResult can react to
                // the result.
                mSwipeBackHelper.forward(new Intent(this, SetNewPwdActivity.class).putExtra("isSetOnly", true), 0);
                break;
            case R.id.tv_change_password:
                mSwipeBackHelper.forward(ChangePwdActivity.class);
                break;
            case R.id.tv_huancun://清空缓存
                showClearDialog();
                break;
            case R.id.tv_fankui://意见反馈
                // Feedback opens the app's store page.
                goMarket();
                break;
            case R.id.tv_about://关于
                mSwipeBackHelper.forward(SetAboutActivity.class);
                break;
            case R.id.tv_secret://隐私政策
                mSwipeBackHelper.forward(new Intent(this, WebAc.class)
                        .putExtra("title", "示例应用隐私政策")
                        .putExtra("url", "http://www.health.example/yhys_rule.jsp"));
                break;
            case R.id.tv_rule://用户协议
                mSwipeBackHelper.forward(new Intent(this, WebAc.class)
                        .putExtra("title", "示例应用用户协议")
                        .putExtra("url", "http://www.health.example/yhyh_rule.jsp"));
                break;

            case R.id.tv_loginout://退出登录
                showLogoutDialog();
                break;
        }
    }

}
