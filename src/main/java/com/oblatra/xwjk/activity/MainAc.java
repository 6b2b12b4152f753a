package com.oblatra.xwjk.activity;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentTransaction;

import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.discovery.DiscoveryFragment;
import com.oblatra.xwjk.home.HealthRecordFragment;
import com.oblatra.xwjk.home.HomeFragment;
import com.oblatra.xwjk.market.MarketFragment;
import com.oblatra.xwjk.mine.MineFragment;
import com.oblatra.xwjk.net.Const;
import com.oblatra.xwjk.tools.MapRemoveNullUtil;
import com.oblatra.xwjk.tools.NotificationsUtils;
import com.oblatra.xwjk.tools.OnDoubleClickListener;
import com.oblatra.xwjk.tools.UpdateAppHttpUtil;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.ConfirmDialog;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.vector.update_app.UpdateAppManager;
import com.yalantis.ucrop.UCrop;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainAc extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {

    public static MainAc instance;

    private long exitTime = 0;
    private RadioButton hom, dis, hea, mar, min;
    public LinearLayout layoutBottom;
    public HomeFragment homeFragment;
    private DiscoveryFragment discoveryFragment;
    private HealthRecordFragment healthRecordFragment;
    private MarketFragment marketFragment;
    public MineFragment mineFragment;
    private List<RadioButton> rbList;
    private EMMessageListener messageListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.ac_main);
        initView();
        if (preferences.getShowUpdate())
            getVersionData();
    }

    private void initView() {
        layoutBottom = (LinearLayout) findViewById(R.id.layout_main_bottom);
        layoutBottom.measure(0, 0);
        ((RadioGroup) findViewById(R.id.rg_main)).setOnCheckedChangeListener(this);
        rbList = new ArrayList<>();
        hom = (RadioButton) findViewById(R.id.rb_main_home);
        int w1 = BitmapFactory.decodeResource(getResources(), R.drawable.home_true).getWidth();
        int w2 = BitmapFactory.decodeResource(getResources(), R.drawable.discovery_true).getWidth();
        int w3 = BitmapFactory.decodeResource(getResources(), R.drawable.home_add).getWidth();
        int w4 = BitmapFactory.decodeResource(getResources(), R.drawable.market_true).getWidth();
        int w5 = BitmapFactory.decodeResource(getResources(), R.drawable.mine_true).getWidth();
        int screenWidth = Utils.getScreenWidth(this);
        int width = screenWidth / 5;
        int dp = Utils.dp2px(this, 10);
        int pa = (width - w1) / 2;
        hom.setPadding(pa, dp, pa, dp);
        rbList.add(hom);
        dis = (RadioButton) findViewById(R.id.rb_main_discovery);
        pa = (width - w2) / 2;
        dis.setPadding(pa, dp, pa, dp);
        dis.setOnTouchListener(new OnDoubleClickListener(new OnDoubleClickListener.MyClickCallBack() {
            @Override
            public void doubleClick() {
                if (discoveryFragment != null) {
                    discoveryFragment.webView.post(new Runnable() {
                        @Override
                        public void run() {
                            discoveryFragment.webView.loadUrl("https://wx.health-app.example/agyx/index.html#/pages/newDiscover/index?from=app&SOURCE=APP&token=" +
                                    preferences.getToken() + "&uid=" + preferences.getUserId()
                                    + "&zfg_id=" + preferences.getUserId());
                        }
                    });
                }
            }
        }));
        rbList.add(dis);
        hea = (RadioButton) findViewById(R.id.rb_main_health_record);
        pa = (width - w3) / 2;
        hea.setPadding(pa, dp, pa, dp);
        rbList.add(hea);
        mar = (RadioButton) findViewById(R.id.rb_main_market);
        pa = (width - w4) / 2;
        mar.setPadding(pa, dp, pa, dp);
        mar.setOnTouchListener(new OnDoubleClickListener(new OnDoubleClickListener.MyClickCallBack() {
            @Override
            public void doubleClick() {
                if (marketFragment != null) {
                    marketFragment.webView.post(new Runnable() {
                        @Override
                        public void run() {
                            marketFragment.webView.loadUrl("https://apis.health-app.example/app/index.html#/pages/mall/index?from=app&SOURCE=APP&token=" +
                                    preferences.getToken() + "&uid=" + preferences.getECSUserId() + "&zfg_id=" + preferences.getUserId());
                        }
                    });
                }
            }
        }));
        rbList.add(mar);
        min = (RadioButton) findViewById(R.id.rb_main_mine);
        pa = (width - w5) / 2;
        min.setPadding(pa, dp, pa, dp);
        rbList.add(min);
        initHomeFragment();

        messageListener = new EMMessageListener() {

            @Override
            public void onMessageReceived(List<EMMessage> messages) {
                //收到消息
                if (homeFragment != null)
                    homeFragment.getUnReadNoticeNum();
                if (mineFragment != null)
                    mineFragment.getUnReadNoticeNum();
            }

            @Override
            public void onCmdMessageReceived(List<EMMessage> messages) {
                //收到透传消息
            }

            @Override
            public void onMessageRead(List<EMMessage> messages) {
                //收到已读回执
            }

            @Override
            public void onMessageDelivered(List<EMMessage> message) {
                //收到已送达回执
            }

            @Override
            public void onMessageRecalled(List<EMMessage> messages) {
                //消息被撤回
            }

            @Override
            public void onMessageChanged(EMMessage message, Object change) {
                //消息状态变动
            }
        };
        try {
            EMClient.getInstance().chatManager().addMessageListener(messageListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!preferences.getNotice()) {
            preferences.setNotice(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                NotificationsUtils.OpenNotificationSetting(MainAc.this, new NotificationsUtils.OnNotificationLitener() {
                    @Override
                    public void onNext() {
                        showSettingDialog();
                    }
                });
        }

        if (getIntent().getBooleanExtra("isUpdatePwd", false)) {
            mSwipeBackHelper.forward(LoginWayAc.class, 0);
        }
        if (getIntent().getBooleanExtra("isMarket", false)) {
            ((RadioButton) findViewById(R.id.rb_main_market)).setChecked(true);
        }
    }

    private ConfirmDialog confirmDialog;

    private void showSettingDialog() {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this, "打开通知第一时间获取相关资讯", "取消", "确定");
            confirmDialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                        @Override
                        public void onCancelDone(boolean isCancel) {
                            if (!isCancel) {
                                NotificationsUtils.gotoSet(MainAc.this);
                            }
                        }
                    });
        }
        confirmDialog.show();
    }

    //跳转到应用设置开启通知消息
    public static void gotoNotificationSetting(Activity act) {
        ApplicationInfo appInfo = act.getApplicationInfo();
        String pkg = act.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        try {
            if (android.os.Build.VERSION.SDK_INT >= 21) {//5.0
                Intent intent = new Intent();
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("android.provider.extra.APP_PACKAGE", pkg);
                intent.putExtra("android.provider.extra.CHANNEL_ID", uid);
                intent.putExtra("app_package", pkg);
                intent.putExtra("app_uid", uid);
                act.startActivityForResult(intent, 110);
            } else if (android.os.Build.VERSION.SDK_INT == 19) {//4.4
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + pkg));
                act.startActivityForResult(intent, 110);
            } else {
                act.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 110);
            }
        } catch (Exception e) {//抛出异常就直接打开设置页面
            act.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 110);
        }
    }

    //获取是否开启了消息通知权限
    private boolean isNotificationEnable(Context context) {
        if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 24) {
            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            Class appOpsClass = null;
            try {
                appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE,
                        String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

                int value = (Integer) opPostNotificationValue.get(Integer.class);
                return ((Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else if (Build.VERSION.SDK_INT >= 24) {
            NotificationManagerCompat notification = NotificationManagerCompat.from(this);
            return notification.areNotificationsEnabled();
        } else {
            return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (marketFragment != null && marketFragment.alipayDone == 1 && marketFragment.webView != null) {
            marketFragment.alipayDone = -1;
            marketFragment.webView.loadUrl("https://apis.health-app.example/app/index.html#/pages/mall/order/paymentSuccess?from=app&SOURCE=APP&token=" +
                    preferences.getToken() + "&uid=" + preferences.getUserId() + "&zfg_id=" + preferences.getUserId() + "&orderId=" +
                    marketFragment.orderId + "&target=cancel&fromPay=" + marketFragment.fromPay);
        } else if (marketFragment != null && marketFragment.alipayDone == 0 && marketFragment.webView != null) {
            marketFragment.alipayDone = -1;
            marketFragment.webView.loadUrl("https://apis.health-app.example/app/index.html#/pages/mall/order/paymentFail?from=app&SOURCE=APP&token=" +
                    preferences.getToken() + "&uid=" + preferences.getUserId() + "&zfg_id=" + preferences.getUserId() + "&orderId=" +
                    marketFragment.orderId + "&target=cancel&fromPay=" + marketFragment.fromPay);
        }
        if (Const.wx_pay) {
            Const.wx_pay = false;
            if (Const.wx_pay_done) {
                Const.wx_pay_done = false;
                if (marketFragment != null && marketFragment.isVisible() && marketFragment.webView != null) {
                    marketFragment.webView.post(new Runnable() {
                        @Override
                        public void run() {
                            marketFragment.webView.loadUrl("https://apis.health-app.example/app/index.html#/pages/mall/order/paymentSuccess?from=app&SOURCE=APP&token=" +
                                    preferences.getToken() + "&uid=" + preferences.getUserId() + "&zfg_id=" + preferences.getUserId() +
                                    "&orderId=" + marketFragment.orderId + "&target=cancel&fromPay=" + marketFragment.fromPay);
                        }
                    });
                }
            } else {
                if (marketFragment != null && marketFragment.isVisible() && marketFragment.webView != null) {
                    marketFragment.webView.post(new Runnable() {
                        @Override
                        public void run() {
                            marketFragment.webView.loadUrl("https://apis.health-app.example/app/index.html#/pages/mall/order/paymentFail?from=app&SOURCE=APP&token=" +
                                    preferences.getToken() + "&uid=" + preferences.getUserId() + "&zfg_id=" + preferences.getUserId() +
                                    "&orderId=" + marketFragment.orderId + "&target=cancel&fromPay=" + marketFragment.fromPay);
                        }
                    });
                }
            }
        }
    }

    private void initHomeFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (null == homeFragment) {
            homeFragment = new HomeFragment();
            ft.add(R.id.layout_main, homeFragment);
        }
        hideFragment(ft);
        ft.show(homeFragment);
        ft.commit();
    }

    private void initDiscoveryFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (null == discoveryFragment) {
            discoveryFragment = new DiscoveryFragment();
            discoveryFragment.setOnBottomMenuListener(new DiscoveryFragment.OnBottomMenuListener() {
                @Override
                public void onShowOrHide(boolean isShow) {
                    if (isShow)
                        layoutBottom.setVisibility(View.VISIBLE);
                    else
                        layoutBottom.setVisibility(View.GONE);
                }
            });
            ft.add(R.id.layout_main, discoveryFragment);
        }
        hideFragment(ft);
        ft.show(discoveryFragment);
        ft.commit();
    }

    private void initHealthRecordFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (null == healthRecordFragment) {
            healthRecordFragment = new HealthRecordFragment();
            ft.add(R.id.layout_main, healthRecordFragment);
        }
        hideFragment(ft);
        ft.show(healthRecordFragment);
        ft.commit();
    }

    private void initMarketFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (null == marketFragment) {
            marketFragment = new MarketFragment();
            marketFragment.setOnBottomMenuListener(new MarketFragment.OnBottomMenuListener() {
                @Override
                public void onShowOrHide(boolean isShow) {
                    if (isShow)
                        layoutBottom.setVisibility(View.VISIBLE);
                    else
                        layoutBottom.setVisibility(View.GONE);
                }
            });
            ft.add(R.id.layout_main, marketFragment);
        }
        hideFragment(ft);
        ft.show(marketFragment);
        ft.commit();
    }

    private void initMineFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (null == mineFragment) {
            mineFragment = new MineFragment();
            ft.add(R.id.layout_main, mineFragment);
        }
        hideFragment(ft);
        ft.show(mineFragment);
        ft.commit();
    }

    private void hideFragment(FragmentTransaction ft) {
        if (homeFragment != null)
            ft.hide(homeFragment);
        if (null != discoveryFragment)
            ft.hide(discoveryFragment);
        if (null != healthRecordFragment)
            ft.hide(healthRecordFragment);
        if (null != marketFragment)
            ft.hide(marketFragment);
        if (null != mineFragment)
            ft.hide(mineFragment);
    }

    public void getVersionData() {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("channelNo", Const.QUDAO_ID);
            params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            params.put("userid", preferences.getUserId());
            params.put("token", preferences.getToken());
            params.put("version", Utils.getVersionName(this));
            MapRemoveNullUtil.removeNullEntry(params);
            String m5 = Utils.getSign2(params);
            params.put("sign", m5);
            String url = "https://apis.health-app.example/app-member/api/member/app-version?" + Utils.getParams(params);
            new UpdateAppManager
                    .Builder()
                    .setActivity(this)
                    .setUpdateUrl(url)

                    .setHttpManager(new UpdateAppHttpUtil())
                    .build()
                    .update();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        /**
         * checkedId   根据RadioGroup的返回的Id就可以判断选中的哪一个RadioButton
         */
        switch (checkedId) {
            case R.id.rb_main_home:
                Const.lastIndex = 0;
                Const.lastClick = 0;
                initHomeFragment();
                break;
            case R.id.rb_main_discovery:
                Const.lastClick = 1;
                if (Utils.isEmpty(preferences.getToken())) {
                    mSwipeBackHelper.forward(LoginWayAc.class, 0);
                } else {
                    Const.lastIndex = 1;
                    initDiscoveryFragment();
                }
                break;
            case R.id.rb_main_health_record:
                Const.lastClick = 2;
                if (Utils.isEmpty(preferences.getToken())) {
                    mSwipeBackHelper.forward(LoginWayAc.class, 0);
                } else {
                    Const.lastIndex = 2;
                    initHealthRecordFragment();
                }
                break;
            case R.id.rb_main_market:
                Const.lastClick = 3;
                if (Utils.isEmpty(preferences.getToken())) {
                    mSwipeBackHelper.forward(LoginWayAc.class, 0);
                } else {
                    Const.lastIndex = 3;
                    initMarketFragment();
                }
                break;
            case R.id.rb_main_mine:
                Const.lastClick = 4;
                if (Utils.isEmpty(preferences.getToken())) {
                    mSwipeBackHelper.forward(LoginWayAc.class, 0);
                } else {
                    Const.lastIndex = 4;
                    initMineFragment();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (!Utils.isEmpty(preferences.getToken())) {
                Const.lastIndex = Const.lastClick;
            }
            rbList.get(Const.lastIndex).setChecked(true);
            if (Const.lastIndex == 0) {
                initHomeFragment();
            } else if (Const.lastIndex == 1) {
                if (!Utils.isEmpty(preferences.getToken())) {
                    initDiscoveryFragment();
                }
            } else if (Const.lastIndex == 2) {
                if (!Utils.isEmpty(preferences.getToken())) {
                    initHealthRecordFragment();
                }
            } else if (Const.lastIndex == 3) {
                if (!Utils.isEmpty(preferences.getToken())) {
                    initMarketFragment();
                }
            } else if (Const.lastIndex == 4) {
                if (!Utils.isEmpty(preferences.getToken())) {
                    initMineFragment();
                }
            }
        } else if (requestCode == UCrop.REQUEST_CROP) {
            if (resultCode == RESULT_OK) {
                homeFragment.cropDone(data);
            }
            return;
        } else {
            if (discoveryFragment != null && discoveryFragment.isVisible()) {

                if (Build.VERSION.SDK_INT >= 21) {
                    Uri[] results = null;
                    //Check if response is positive
                    if (resultCode == Activity.RESULT_OK) {
                        if (requestCode == 1) {
                            if (null == discoveryFragment.mUMA) {
                                return;
                            }
                            if (data == null) {
                                //Capture Photo if no image available
                                if (discoveryFragment.mCM != null) {
                                    results = new Uri[]{Uri.parse(discoveryFragment.mCM)};
                                }
                            } else {
                                String dataString = data.getDataString();
                                if (dataString != null) {
                                    results = new Uri[]{Uri.parse(dataString)};
                                }
                            }
                        }
                    }
                    if (discoveryFragment.mUMA != null && results != null) {
                        discoveryFragment.mUMA.onReceiveValue(results);
                        discoveryFragment.mUMA = null;
                    } else if (discoveryFragment.mUMA != null) {
                        discoveryFragment.mUMA.onReceiveValue((Uri[]) null);
                        discoveryFragment.mUMA = null;
                    }
                } else {
                    if (requestCode == 1) {
                        if (null == discoveryFragment.mUM) {
                            return;
                        }
                        Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                        discoveryFragment.mUM.onReceiveValue(result);
                        discoveryFragment.mUM = null;
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        instance = null;
    }

    private void exitApp() {
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Utils.showToast(this, "再按一次退出应用");
            exitTime = System.currentTimeMillis();
        } else {
            DemoApplication.getInstance().exit();
        }
    }


    @Override
    public void back(View view) {
        if (marketFragment != null && marketFragment.isVisible() && marketFragment.webView.canGoBack()) {
            String url = marketFragment.webView.getUrl();
            String target = Utils.getValueByName(url, "target");
            if ((url.contains("#/pages/mall/order/orderList") || url.contains("#/pages/mall/order/paymentSuccess")
                    || url.contains("#/pages/mall/order/paymentFail"))
                    && !Utils.isEmpty(target) && target.equals("cancel")) {
                marketFragment.webView.loadUrl("https://apis.health-app.example/app/index.html#/pages/mall/index?from=app&SOURCE=APP&token=" +
                        preferences.getToken() + "&uid=" + preferences.getECSUserId() + "&zfg_id=" + preferences.getUserId());
                marketFragment.needClearHistory = true;
            } else
                marketFragment.webView.goBack();
        } else if (discoveryFragment != null && discoveryFragment.isVisible() && discoveryFragment.webView.canGoBack()) {
            discoveryFragment.webView.goBack();
        } else {
            exitApp();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (marketFragment != null && marketFragment.isVisible() && marketFragment.webView.canGoBack()) {
                String url = marketFragment.webView.getUrl();
                String target = Utils.getValueByName(url, "target");
                Utils.loge("---" + target);
                if ((url.contains("#/pages/mall/order/orderList") || url.contains("#/pages/mall/order/paymentSuccess")
                        || url.contains("#/pages/mall/order/paymentFail"))
                        && !Utils.isEmpty(target) && target.equals("cancel")) {
                    marketFragment.webView.loadUrl("https://apis.health-app.example/app/index.html#/pages/mall/index?from=app&SOURCE=APP&token=" +
                            preferences.getToken() + "&uid=" + preferences.getECSUserId() + "&zfg_id=" + preferences.getUserId());
                    marketFragment.needClearHistory = true;
                } else
                    marketFragment.webView.goBack();
            } else if (discoveryFragment != null && discoveryFragment.isVisible() && discoveryFragment.webView.canGoBack()) {
                discoveryFragment.webView.goBack();
            } else {
                exitApp();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
