package com.oblatra.xwjk.activity;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import androidx.annotation.IdRes;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.app.NotificationManagerCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.appointment.AppointmentFragment;
import com.oblatra.xwjk.circle.CircleFragment;
import com.oblatra.xwjk.kroom.HomeFragment;
import com.oblatra.xwjk.kroom.VideoListActivity2;
import com.oblatra.xwjk.mine.MineFragment;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.Const;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.MsgUnreadNumResponse;
import com.oblatra.xwjk.response.SignDayResponse;
import com.oblatra.xwjk.tools.UpdateAppHttpUtil;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.SignDialog;
import com.oblatra.xwjk.view.emoji.EmojiConversionUtils;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.util.NetUtils;
import com.today.step.lib.ISportStepInterface;
import com.today.step.lib.TodayStepManager;
import com.today.step.lib.TodayStepService;
import com.vector.update_app.UpdateAppManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosts four tab fragments under R.id.layout_main and a shop tab that opens a web page instead of
 * a fragment. It also starts step counting, watches the chat connection, signs in daily and checks
 * for app updates.
 */
public class MainActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {
    private long exitTime = 0;
    public int unreadTotal = 0;//未读消息
    private HomeFragment kRoomFragment;//首页
    private CircleFragment circleFragment;//圈子
    private AppointmentFragment appointmentFragment;//预约
    private MineFragment mineFragment;//个人中心
    public static MainActivity instance = null;
    private List<RadioButton> rbList;
    private static final int REFRESH_STEP_WHAT = 0;
    private ISportStepInterface iSportStepInterface;
    private SignDialog signDialog;
    //当前步数
    private int mStepSum;
    //循环取当前时刻的步数中间的间隔时间
    private long TIME_INTERVAL_REFRESH = 3000;
    /**
     * Each REFRESH_STEP_WHAT message schedules the next one TIME_INTERVAL_REFRESH (3000 ms) later,
     * so polling keeps going once the service has connected.
     */
    private Handler mDelayHandler = new Handler(new TodayStepCounterCall());
    private ServiceConnection serviceConnection;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_main);
        initView();
        getVersionData();
    }

    @Override
    public void onResume() {
        super.onResume();
        getUnreadNum();
        // The sign flag is set only after a successful response, so a failed sign-in is tried
        // again on the next onResume.
        if (!preferences.getSign())
            Sign();//自动签到
    }

    public void getUnreadNum() {
        if (Utils.isEmpty(preferences.getUserId()))
            return;
        // 功能输出: 获取未读消息
        Map<String, String> params = new HashMap<>();
        // Failures are ignored, so the badges keep their last values.
        AsynHttpRequest.httpPost(false, this, "https://api.health-app.example/service/xwjk/base/version1.0/app", "8060", params, MsgUnreadNumResponse.class, new JsonHttpRepSuccessListener<MsgUnreadNumResponse>() {
            @Override
            public void onRequestSuccess(MsgUnreadNumResponse response, String infoMessage) {
                // A fragment field is set as soon as its transaction is built, before its view
                // exists, so tvUnreadNum can still be null here. The catch covers that case.
                try {
                    unreadTotal = response.count_um_total;
                    if (circleFragment != null) {
                        // The badge shows only for a positive count; zero hides it.
                        circleFragment.tvUnreadNum.setVisibility(unreadTotal > 0 ? View.VISIBLE : View.GONE);
                        circleFragment.tvUnreadNum.setText(String.valueOf(unreadTotal));
                    }
                    if (mineFragment != null) {
                        mineFragment.tvUnreadNum.setVisibility(unreadTotal > 0 ? View.VISIBLE : View.GONE);
                        mineFragment.tvUnreadNum.setText(String.valueOf(unreadTotal));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String json, String errorMessage) {
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int errorCode, byte[] responseBody, Map<String, String> headers) {

            }
        });
    }

    private void initView() {
        ((RadioGroup) findViewById(R.id.rg_main)).setOnCheckedChangeListener(this);
        // The list order is the tab index kept in Const.lastIndex (0 home, 1 shop, 2 circle, 3
        // appointment, 4 mine). onActivityResult looks tabs up by that index, so the order must
        // not change.
        rbList = new ArrayList<>();
        rbList.add((RadioButton) findViewById(R.id.rb_main_knowledgeable_room));
        rbList.add((RadioButton) findViewById(R.id.rb_main_market));
        rbList.add((RadioButton) findViewById(R.id.rb_main_fiver_circle));
        rbList.add((RadioButton) findViewById(R.id.rb_main_expert_appointment));
        rbList.add((RadioButton) findViewById(R.id.rb_main_mine));

        initKRoomFragment();
        EmojiConversionUtils.INSTANCE.init(this);

        //计步
        //方式一，：启动服务
        TodayStepManager.startTodayStepService(getApplication());
        //方式二，：绑定服务
        intent = new Intent(this, TodayStepService.class);
        startService(intent);
        serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                //Activity和Service通过AIDL来通信
                iSportStepInterface = ISportStepInterface.Stub.asInterface(service);
                try {
                    mStepSum = iSportStepInterface.getCurrentTimeSportStep();
                    updateStepCount();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                mDelayHandler.sendEmptyMessageDelayed(REFRESH_STEP_WHAT, TIME_INTERVAL_REFRESH);
            }
        };

        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        EMClient.getInstance().addConnectionListener(emConnectionListener);

        // The flag is stored before checking, so the settings screen is offered at most once while
        // the preference holds.
        if (!preferences.getNotice()) {
            preferences.setNotice(true);
            if (!isNotificationEnable(this)) {
                MainActivity.gotoNotificationSetting(this);
            }
        }
    }

    /**
     * API 21+ opens the app's notification settings and passes the package in both the standard
     * extras and the app_package/app_uid extras. API 19 opens app details. Other versions open
     * general settings. If starting fails, general settings are opened instead.
     */
    public static void gotoNotificationSetting(Activity activity) {
        ApplicationInfo appInfo = activity.getApplicationInfo();
        String pkg = activity.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        Intent intent = new Intent();
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("android.provider.extra.APP_PACKAGE", pkg);
                intent.putExtra("android.provider.extra.CHANNEL_ID", uid);
                intent.putExtra("app_package", pkg);
                intent.putExtra("app_uid", uid);
                activity.startActivityForResult(intent, 110);
            } else if (Build.VERSION.SDK_INT == 19) {
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + pkg));
                activity.startActivityForResult(intent, 110);
            } else {
                intent.setAction(Settings.ACTION_SETTINGS);
                activity.startActivityForResult(intent, 110);
            }
        } catch (Exception e) {
            activity.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 110);
        }
    }

    /**
     * API 19–23 calls AppOpsManager.checkOpNoThrow by reflection for OP_POST_NOTIFICATION, and a
     * result of 0 (MODE_ALLOWED) means enabled. If reflection fails this returns true, so the user
     * is not sent to settings. Below 19 it returns false.
     */
    private boolean isNotificationEnable(Context context) {
        if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 24) {
            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            try {
                // 通过反射调用 checkOpNoThrow 检查通知权限
                Class appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
                // The field is static, so the argument to get is ignored.
                int value = (int) opPostNotificationValue.get(Integer.class);
                return ((int) checkOpNoThrowMethod.invoke(mAppOps, new Object[]{value, uid, pkg}) == AppOpsManager.MODE_ALLOWED);
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
        } else if (Build.VERSION.SDK_INT >= 24) {
            NotificationManagerCompat manager = NotificationManagerCompat.from(this);
            return manager.areNotificationsEnabled();
        } else {
            return false;
        }
    }

    EMConnectionListener emConnectionListener = new EMConnectionListener() {
        @Override
        public void onConnected() {
        }

        @Override
        public void onDisconnected(final int error) {
            // The disconnect is handled on the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("长连接", "" + error);
                    if (error == EMError.USER_REMOVED) {
                        // 帐号已被移除，不做处理
                    } else if (error == EMError.USER_LOGIN_ANOTHER_DEVICE) {
                        //重新连接
                        emLogin();
                    } else {
                        NetUtils.hasNetwork(MainActivity.this);
                    }
                }
            });
        }
    };

    private void updateStepCount() {
        Utils.loge("========================updateStepCount : " + mStepSum);
        // Published through Const.total_step for other screens to read.
        Const.total_step = mStepSum;
    }

    /**
     * 当前计步类
     */
    class TodayStepCounterCall implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_STEP_WHAT: {
                    if (iSportStepInterface != null) {
                        int stepSum = 0;
                        try {
                            stepSum = iSportStepInterface.getCurrentTimeSportStep();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        // A RemoteException leaves stepSum at 0, so a failed read sets the
                        // published count to 0 if it was non-zero.
                        if (mStepSum != stepSum) {
                            mStepSum = stepSum;
                            updateStepCount();
                        }
                    }
                    //定时获取当前步数
                    mDelayHandler.sendEmptyMessageDelayed(REFRESH_STEP_WHAT, TIME_INTERVAL_REFRESH);
                    break;
                }
            }
            return false;
        }
    }

    public void emLogin() {
        // The chat user name is "zfg_patient_" followed by the stored user id. After a successful
        // login, groups and conversations are loaded into memory.
        EMClient.getInstance().login("zfg_patient_" + preferences.getUserId(), "IM_PASSWORD_PLACEHOLDER", new EMCallBack() {

            @Override
            public void onSuccess() {
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
                Log.d("EMClient", "登录聊天服务器成功");

            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {
                Log.d("EMClient", "登录聊天服务器失败");
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void getVersionData() {
        try {
            // An exception while building or starting the update check is caught, so it never
            // stops startup. The URL carries the channel id and the current version name.
            new UpdateAppManager.Builder()
                    //必须设置，当前Activity
                    .setActivity(this)
                    //必须设置，实现httpManager接口的对象
                    .setHttpManager(new UpdateAppHttpUtil())
                    //必须设置，更新地址
                    .setUpdateUrl("https://api.health-app.example/service/xwjk/base/version1.0/app?17&channel_no=" + Const.QUDAO_ID + "&operate_source=H5&version=" + Utils.getVersionName(MainActivity.this))
                    .build()
                    .update();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each tab fragment is created once and kept. Every switch hides all existing fragments and
     * shows the chosen one in a single transaction, so each tab keeps its state.
     */
    private void initKRoomFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (kRoomFragment == null)
            ft.add(R.id.layout_main, kRoomFragment = new HomeFragment());
        hideFragment(ft);
        ft.show(kRoomFragment);
        ft.commit();
    }

    private void initCircleFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (circleFragment == null)
            ft.add(R.id.layout_main, circleFragment = new CircleFragment());
        hideFragment(ft);
        ft.show(circleFragment);
        ft.commit();
    }

    private void initAppointmentFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (appointmentFragment == null)
            ft.add(R.id.layout_main, appointmentFragment = new AppointmentFragment());
        hideFragment(ft);
        ft.show(appointmentFragment);
        ft.commit();
    }

    private void initMineFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (mineFragment == null)
            ft.add(R.id.layout_main, mineFragment = new MineFragment());
        hideFragment(ft);
        ft.show(mineFragment);
        ft.commit();
    }

    /**
     * Fragments not yet created are null and skipped.
     */
    private void hideFragment(FragmentTransaction ft) {
        if (kRoomFragment != null)
            ft.hide(kRoomFragment);
        if (circleFragment != null)
            ft.hide(circleFragment);
        if (appointmentFragment != null)
            ft.hide(appointmentFragment);
        if (mineFragment != null)
            ft.hide(mineFragment);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        switch (checkedId) {
            case R.id.rb_main_knowledgeable_room:
                Const.lastIndex = 0;
                initKRoomFragment();
                break;
            case R.id.rb_main_market:
                // The shop tab leaves Const.lastIndex unchanged, so coming back from this page
                // restores the previous tab.
                MainActivity.this.mSwipeBackHelper.forward(new Intent(this, WebAc.class).
                        putExtra("title", "商城").
                        putExtra("url", "http://web.health-app.example/mall_web/com/healthyMall/mall/index.html?user_id="
                                + preferences.getECUid() + "&zfg_id=" + preferences.getUserId()), 0);
                break;
            case R.id.rb_main_fiver_circle:

                Const.lastIndex = 2;
                initCircleFragment();
                break;
            case R.id.rb_main_expert_appointment:
                Const.lastIndex = 3;
                initAppointmentFragment();
                break;
            case R.id.rb_main_mine:
                Const.lastIndex = 4;
                initMineFragment();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs before any request code is checked. After the shop page returns, the tab that was
        // shown before it is checked again, because the shop tab never sets Const.lastIndex.
        rbList.get(Const.lastIndex).setChecked(true);
        switch (requestCode) {
            // For request code 100, RESULT_OK opens circle, 101 the video list, 102 the home live
            // tab and 103 the home recommend tab. kRoomFragment exists from initView, so it is
            // never null here.
            case 100:
                if (resultCode == RESULT_OK) { //转至圈子
                    ((RadioButton) findViewById(R.id.rb_main_fiver_circle)).setChecked(true);
                } else if (resultCode == 101) { //转至视频列表
                    mSwipeBackHelper.forward(VideoListActivity2.class);
                } else if (resultCode == 102) { //转至视频直播
                    ((RadioButton) findViewById(R.id.rb_main_knowledgeable_room)).setChecked(true);
                    kRoomFragment.rbLive.setChecked(true);
                } else if (resultCode == 103) { //转至视频 推荐
                    ((RadioButton) findViewById(R.id.rb_main_knowledgeable_room)).setChecked(true);
                    kRoomFragment.rbRecommend.setChecked(true);
                }
                break;
            case 200: //选择城市回调
                if (resultCode == RESULT_OK && appointmentFragment != null) {
                    appointmentFragment.cityStr = data.getStringExtra("city");
                    // An empty city shows the "地区" label.
                    appointmentFragment.tvCity.setText(Utils.isEmpty(appointmentFragment.cityStr) ? "地区" : appointmentFragment.cityStr);
                    appointmentFragment.page = 1;
                    appointmentFragment.getAppointmentList();
                }
                break;
            case 1000:
                if (kRoomFragment != null)
                    kRoomFragment.showInitStatus();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back key-down is consumed here, so back never finishes this activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            exitApp();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exitApp() {
        // Back twice within 2000 ms sends the user to the home screen without finishing this
        // activity. First press at t=10000 shows the toast. A second press at 11500 (1500 ≤ 2000)
        // goes home. A press at 12500 instead (2500 > 2000) shows the toast again and restarts the
        // window.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Utils.showToast(this, "再按一次退出小五健康");
            exitTime = System.currentTimeMillis();
        } else {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
        }
    }

    public void Sign() {
        if (Utils.isEmpty(preferences.getUserId()))
            return;
        Map<String, String> params = new HashMap<>();
        AsynHttpRequest.httpPost(false, this, "https://api.health-app.example/service/xwjk/base/version1.0/app", "8033", params, SignDayResponse.class, new JsonHttpRepSuccessListener<SignDayResponse>() {
            @Override
            public void onRequestSuccess(SignDayResponse response, String infoMessage) {
                try {
                    preferences.setSign(true);
                    //连续签到 continuous_total
                    showSignView(response.continuous_total);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String json, String errorMessage) {
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int errorCode, byte[] responseBody, Map<String, String> headers) {

            }
        });
    }

    private void showSignView(int continuous_total) {
        // The dialog is built once with the first count; later calls show it again with that same
        // count.
        if (signDialog == null) {
            signDialog = new SignDialog(this, continuous_total);
            signDialog.setOnSignViewListener(new SignDialog.OnSignViewListener() {
                @Override
                public void onGet() {
                }
            });
        }
        signDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Unbinding only ends the connection; the started service keeps running. The step poll
        // stops with the screen.
        unbindService(serviceConnection);
        mDelayHandler.removeMessages(REFRESH_STEP_WHAT);
        super.onDestroy();
    }
}
