/*
 * Runs an about screen that shows the installed version and checks the server for a newer one.
 * getVersionData(boolean) sends the channel id and current version name. When isUpdate is 1 it
 * shows the newest version number, and with isShow set it goes on to the no-argument
 * getVersionData, which hands the update to UpdateAppManager. On open the check runs with isShow
 * false, so only the label changes. The update row runs it with isShow true, which either starts
 * the update or shows an up-to-date toast. The version-info row opens a web page for the installed
 * version.
 */
package com.oblatra.xwjk.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.activity.WebAc;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.Const;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.VersionResponse;
import com.oblatra.xwjk.tools.UpdateAppHttpUtil;
import com.oblatra.xwjk.tools.Utils;
import com.vector.update_app.UpdateAppManager;

import java.util.HashMap;
import java.util.Map;

public class SetAboutActivity extends BaseActivity {
    private TextView tvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.ac_web_details);
        initView();
        // With isShow false no up-to-date toast appears, but server and network failures still
        // show toasts, since those callbacks ignore isShow.
        getVersionData(false); // 获取最新版本数据
    }

    private void initView(){
        setTitles("关于我们");
        tvVersion = (TextView) findViewById(R.id.tv_about_version_new);
        // If reading the version name throws, neither label is set and both keep their layout
        // text.
        try {
            // 显示版本号
            ((TextView)findViewById(R.id.tv_about_version)).setText("v"+Utils.getVersionName(this));
            // 更新界面显示当前的版本号
            tvVersion.setText("当前版本v"+Utils.getVersionName(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both rows use this activity as listener; the clicks are dispatched in the onClick
        // override below.
        findViewById(R.id.layout_about_version_info).setOnClickListener(this);
        findViewById(R.id.layout_about_update).setOnClickListener(this);
    }

    // 获取最新版本信息
    public void getVersionData(final boolean isShow) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("channel_no", Const.QUDAO_ID);
            // The reply's isUpdate field decides the branch below.
            params.put("version",Utils.getVersionName(SetAboutActivity.this));
            AsynHttpRequest.httpPost(false, this, "https://api.example/app_service/base/version1.0/app", "17", params, VersionResponse.class, new JsonHttpRepSuccessListener<VersionResponse>() {
                @Override
                public void onRequestSuccess(VersionResponse response, String msg) {
                    try {
                        // Only an isUpdate of 1 counts as newer; with any other value the label
                        // keeps the installed version and a toast appears only when isShow is
                        // true.
                        if (response.isUpdate==1){
                            // 更新界面显示更新的版本号
                            tvVersion.setText("最新版本v"+response.version);
                            // 判断是否立即更新
                            if (isShow){
                                // The overload without parameters, which starts the update
                                // download flow.
                                getVersionData();
                            }
                        }else if (isShow){
                            Utils.showToast(SetAboutActivity.this,"当前已是最新版本");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRequestFail(String code, String message) {
                    Utils.showToast(SetAboutActivity.this,message);
                }
            }, new JsonHttpRepFailListener() {
                @Override
                public void onError(boolean isNoNet, int statusCode, byte[] responseByte, Map<String, String> headers) {
                    Utils.showToast(SetAboutActivity.this,"网络开小差啦");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 获取新版本数据，立即更新
    public void getVersionData() {
        try {
            // Builds the update query URL from the same channel id and version name as the POST
            // above, and uses UpdateAppHttpUtil for its HTTP calls.
            UpdateAppManager.Builder builder = new UpdateAppManager
                    .Builder()
                    .setActivity(this)
                    .setUpdateUrl("https://api.example/app_service/base/version1.0/app"+"?17"+"&channel_no="+ Const.QUDAO_ID+"&operate_source=H5&version="+Utils.getVersionName(SetAboutActivity.this))
                    .setHttpManager(new UpdateAppHttpUtil());
            // Any exception thrown while building or starting the update is caught below and the
            // screen stays as it was.
            builder.build().update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The base class sees the click before the screen-specific cases.
        super.onClick(v);
        switch (v.getId()){
            case R.id.layout_about_version_info:
                // 版本功能介绍
                try {
                    // The installed version name goes in as a query parameter; if reading it
                    // throws, nothing opens.
                    String url = "http://web.example/mall_web/com/healthyMall/other/introduce.html?version="+ Utils.getVersionName(this);
                    mSwipeBackHelper.forward(new Intent(this,WebAc.class)
                            .putExtra("title","当前版本功能介绍").putExtra("url",url));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Runs the check with isShow true so the user always gets feedback: an update starts
            // or a toast appears.
            case R.id.layout_about_update:
                // 点击更新新版本
                getVersionData(true);
                break;
            default:
                break;
        }
    }
}
