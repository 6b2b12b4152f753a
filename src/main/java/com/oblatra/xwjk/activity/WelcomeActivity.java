/*
 * Splash screen that gates startup on the terms dialog, reports install data and then routes to
 * the next screen. On create it finishes at once if it was only brought to the front; otherwise it
 * either shows the terms dialog or, when the terms were accepted before, waits 1.5 seconds before
 * fetching ad data. That fetch decides the next screen: AdActivity when an ad response arrives,
 * otherwise MainActivity or ApagerActivity chosen by the stored guide flag. The shared handler and
 * runnable carry the delay, and onDestroy cancels any pending run.
 */
package com.oblatra.xwjk.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.AdResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.SelectRightDialog;
import com.oblatra.xwjk.view.SelectRuleDialogMeizu;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 欢迎页面
 */
public class WelcomeActivity extends BaseActivity {
    /**
     * Bound to the thread that creates the activity; the same instance posts the delayed runnable
     * and cancels it in onDestroy.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Removing itself first drops any other pending post of this runnable, so a second
            // queued post cannot start a second ad request.
            handler.removeCallbacks(this);
            getBannerData();
        }
    };
    /**
     * Requested together, in one call, after the user confirms the rights dialog.
     */
    private String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_SETTINGS,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_welcome);
        initView();
        // Runs even when initView has called finish(), because finish only schedules the close and
        // onCreate carries on.
        uploadInstallData();
    }

    private void initView() {
        // If the app was already running and this screen was only brought to the front, it closes
        // with no dialog and no delayed run.
        if (((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)) {
            finish();
            return;
        }
        // getShowRuleRight stays false until the user picks index 1 or 2, so the dialog is shown
        // on every launch until then.
        if (!preferences.getShowRuleRight()) {
            SelectRuleDialogMeizu sd = new SelectRuleDialogMeizu(this);
            sd.setOnRuleDoneListener(new SelectRuleDialogMeizu.OnRuleDoneListener() {
                @Override
                public void onSelectDone(int index) {
                    if (index == 0) {//隐私政策
                        mSwipeBackHelper.forward(new Intent(WelcomeActivity.this, WebAc.class).putExtra("title", "示例应用隐私政策").putExtra("url", "http://www.vendor.example/yhys_rule.jsp"));
                    } else if (index == 1) {
                        // Index 1 stores acceptance only; no delayed runnable is posted on this
                        // path.
                        preferences.setShowRuleRight(true);
                    } else if (index == 2) {
                        // Index 2 stores acceptance, then shows the rights dialog, and confirming
                        // it requests every permission in the array.
                        preferences.setShowRuleRight(true);
                        SelectRightDialog srd = new SelectRightDialog(WelcomeActivity.this);
                        srd.setOnRightDoneListener(new SelectRightDialog.OnRightDoneListener() {
                            @Override
                            public void onSelectDone() {
                                XXPermissions.with(WelcomeActivity.this).permission(permissions).request(new OnPermission() {
                                    @Override
                                    public void hasPermission(List<String> granted, boolean isAll) {
                                        // isAll is not checked, so a partial grant also goes on to
                                        // the ad request after 1500 ms.
                                        handler.postDelayed(runnable, 1500);
                                    }

                                    @Override
                                    public void noPermission(List<String> denied, boolean quick) {

                                    }
                                });
                            }
                        });
                        srd.show();
                    } else if (index == 3) {//用户协议
                        mSwipeBackHelper.forward(new Intent(WelcomeActivity.this, WebAc.class).putExtra("title", "示例应用用户协议").putExtra("url", "http://www.vendor.example/yhyh_rule.jsp"));
                    }
                }
            });
            sd.show();
        } else {
            // The terms were already accepted, so the dialog is skipped and the ad request starts
            // after 1500 ms.
            handler.postDelayed(runnable, 1500);
        }
    }

    /**
     * Every outcome ends this screen through forwardAndFinish. A non-null response goes to
     * AdActivity; a null response, a server failure code or a transport error all go to
     * MainActivity when getGuide is true, else to ApagerActivity. For example, with no network the
     * error listener fires, and a user whose guide flag is set lands in MainActivity.
     */
    public void getBannerData() {
        AsynHttpRequest.httpPost(false, this, "https://api.vendor.example/base/version1.0/app", "18",
                new HashMap<String, String>(), AdResponse.class, new JsonHttpRepSuccessListener<AdResponse>() {
                    @Override
                    public void onRequestSuccess(AdResponse adResponse, String msg) {
                        try {
                            if (adResponse == null) {
                                mSwipeBackHelper.forwardAndFinish(preferences.getGuide() ? MainActivity.class : ApagerActivity.class);
                            } else {
                                mSwipeBackHelper.forwardAndFinish(AdActivity.class);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String rspCode, String msg) {
                        mSwipeBackHelper.forwardAndFinish(preferences.getGuide() ? MainActivity.class : ApagerActivity.class);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int statusCode,
                                        byte[] responseBody,
                                        Map<String, String> headers) {
                        mSwipeBackHelper.forwardAndFinish(preferences.getGuide() ? MainActivity.class : ApagerActivity.class);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Cancels a delayed run that is still queued, so getBannerData cannot fire after the
        // activity is gone.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    /**
     * Sends the device id from Utils.getMacAddress, the channel_no string resource and the version
     * name. All three callbacks are empty, so the result never affects navigation, and the try
     * block catches exceptions thrown while the request is built or sent.
     */
    public void uploadInstallData() {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("deviceid", Utils.getMacAddress());
            map.put("channel_no", getString(R.string.channel_no));
            map.put("version", Utils.getVersionName(this));
            AsynHttpRequest.httpPost(false, this, "https://api.vendor.example/base/version1.0/app", "16",
                    map, Object.class, new JsonHttpRepSuccessListener<Object>() {
                        @Override
                        public void onRequestSuccess(Object result, String msg) {
                        }

                        @Override
                        public void onRequestFail(String rspCode, String msg) {
                        }
                    }, new JsonHttpRepFailListener() {
                        @Override
                        public void onError(boolean isNoNet, int statusCode, byte[] responseBody, Map<String, String> headers) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
