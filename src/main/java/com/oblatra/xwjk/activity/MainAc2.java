/*
 * Runs the app's main screen, where a four-button bottom RadioGroup swaps fragments inside the one
 * layout_main container. Each fragment is created on first use, added once, and shown by hiding
 * every other fragment in the same transaction. Tabs other than home need a stored token; without
 * one, a login screen opens with request code 0, and onActivityResult uses the static
 * Const.lastClick and Const.lastIndex to restore the right tab. The screen may also check for an
 * app update, asks once about notifications, refreshes unread counts on bus events, holds a socket
 * between onResume and onPause, and turns back presses into web view navigation or a double-press
 * exit.
 */
package com.oblatra.xwjk.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.common.livedatas.LiveDataBus;
import com.oblatra.xwjk.find.FindFragment;
import com.oblatra.xwjk.home.HealthRecordFragment2;
import com.oblatra.xwjk.home.HomeFragment2;
import com.oblatra.xwjk.market.MarketFragment;
import com.oblatra.xwjk.mine.MineFragment;
import com.oblatra.xwjk.net.Const;
import com.oblatra.xwjk.socket.ComSocketController;
import com.oblatra.xwjk.tools.MapRemoveNullUtil;
import com.oblatra.xwjk.tools.NotificationsUtils;
import com.oblatra.xwjk.tools.UpdateAppHttpUtil;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.ConfirmDialog;
import com.vector.update_app.UpdateAppManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.TextUtils;

public class MainAc2 extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {

  /**
   * Static handle set in onCreate and cleared in onDestroy, so other code can reach the live main
   * screen; it is null before creation and after destruction.
   */
  public static MainAc2 instance;
  public LinearLayout layoutBottom;
  public HomeFragment2 homeFragment;
  public MineFragment mineFragment;
  public ComSocketController chatSocketController;
  private FindFragment findFragment;
  private HealthRecordFragment2 healthRecordFragment;
  private MarketFragment marketFragment;
  /**
   * Holds the four tab buttons in the order home, discovery, health record, mine, so a
   * Const.lastIndex value from 0 to 3 maps directly to its button in onActivityResult.
   */
  private List<RadioButton> rbList;
  private RadioButton hom, dis, hea, min;
  /**
   * Time in milliseconds of the last back press that showed the exit hint; starting at 0 makes the
   * first press always show the hint.
   */
  private long exitTime = 0;
  /**
   * Created on the first call to showSettingDialog and reused on later calls.
   */
  private ConfirmDialog confirmDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    instance = this;
    DemoApplication.getInstance().addActivity(this);
    setContentView(R.layout.activity_main_ac2);
    initView();
    // The update check runs only when the stored preference allows it.
    if (preferences.getShowUpdate())
      getVersionData();
  }

  private void initView() {
    layoutBottom = findViewById(R.id.layout_main_bottom);
    // Measures the bottom bar with spec 0, which is an unspecified size, so its measured size can
    // be read before the first layout pass.
    layoutBottom.measure(0, 0);
    ((RadioGroup) findViewById(R.id.rg_main)).setOnCheckedChangeListener(this);
    rbList = new ArrayList<>();
    hom = findViewById(R.id.rb_main_home);
    rbList.add(hom);
    dis = findViewById(R.id.rb_main_discovery);
    rbList.add(dis);
    hea = findViewById(R.id.rb_main_health_record);
    rbList.add(hea);
    min = findViewById(R.id.rb_main_mine);
    rbList.add(min);

    initHomeFragment();

    // When the bus posts true under this key, each tab fragment that already exists refreshes its
    // unread count; false values and fragments not yet created are skipped.
    LiveDataBus.get().with("mainnewmsg", Boolean.class).observe(this, new Observer<Boolean>() {
      @Override
      public void onChanged(Boolean hasNewMsg) {
        if (hasNewMsg) {
          if (homeFragment != null) {
            homeFragment.getUnReadNoticeNum();
          }
          if (mineFragment != null) {
            mineFragment.getUnReadNoticeNum();
          }
        }
      }
    });


    // The flag is stored before prompting, so the notification prompt is attempted at most once
    // for these preferences, whatever the user chooses; it also needs API level 19 or above.
    if (!preferences.getNotice()) {
      preferences.setNotice(true);
      //通知
      if (Build.VERSION.SDK_INT >= 19) {
        NotificationsUtils.OpenNotificationSetting(this, new NotificationsUtils.OnNotificationLitener() {
          @Override
          public void onNext() {
            showSettingDialog();
          }
        });
      }
    }

    // Arriving here after a password change sends the user to login; request code 0 routes the
    // return through onActivityResult, which restores a tab.
    if (getIntent().getBooleanExtra("isUpdatePwd", false)) {
      mSwipeBackHelper.forward(LoginWayAc.class, 0);
    }

  }

  /**
   * Builds a signed query for the version endpoint and hands it to UpdateAppManager, which fetches
   * it through UpdateAppHttpUtil; any exception is only printed, so a failed check leaves the
   * screen unchanged.
   */
  public void getVersionData() {
    try {
      Map<String, String> map = new HashMap<>();
      map.put("channelNo", Const.QUDAO_ID);
      // Timestamp in whole seconds: for example, 1700000123456 ms becomes "1700000123".
      map.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
      map.put("userid", preferences.getUserId());
      map.put("token", preferences.getToken());
      map.put("version", Utils.getVersionName(this));
      // Entries are cleaned before signing, so the signature and the query string are both built
      // from the same entries.
      MapRemoveNullUtil.removeNullEntry(map);
      // The signature is computed before "sign" is added to the map, so it never covers itself; it
      // is then sent along with the other parameters.
      String sign = Utils.getSign2(map);
      map.put("sign", sign);
      String params = Utils.getParams(map);
      String url = "https://apis.health-app.example/xwjk-member/api/member/app-version?";
      url += params;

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

  private void initHomeFragment() {

    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
    if (homeFragment == null) {
      homeFragment = new HomeFragment2();
      fragmentTransaction.add(R.id.layout_main, homeFragment);
    }
    // Hiding has to come before show. hideFragment also hides the fragment about to be shown, and
    // the later show in the same transaction is what leaves it visible.
    hideFragment(fragmentTransaction);
    fragmentTransaction.show(homeFragment);
    fragmentTransaction.commit();
  }

  private void initFindFragment() {
    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
    if (findFragment == null) {
      findFragment = new FindFragment();
      fragmentTransaction.add(R.id.layout_main, findFragment);
    }
    hideFragment(fragmentTransaction);
    fragmentTransaction.show(findFragment);
    fragmentTransaction.commit();
  }

  private void initHealthRecordFragment() {
    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
    if (healthRecordFragment == null) {
      healthRecordFragment = new HealthRecordFragment2();
      fragmentTransaction.add(R.id.layout_main, healthRecordFragment);
    }
    hideFragment(fragmentTransaction);
    fragmentTransaction.show(healthRecordFragment);
    fragmentTransaction.commit();
  }

  private void initMarketFragment() {
    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
    if (marketFragment == null) {
      marketFragment = new MarketFragment();
      // Lets the market fragment show or hide the bottom tab bar; GONE also frees the bar's space
      // for the page.
      marketFragment.setOnBottomMenuListener(new MarketFragment.OnBottomMenuListener() {
        @Override
        public void onShowOrHide(boolean isShow) {
          if (isShow)
            layoutBottom.setVisibility(View.VISIBLE);
          else layoutBottom.setVisibility(View.GONE);
        }
      });
      fragmentTransaction.add(R.id.layout_main, marketFragment);
    }
    hideFragment(fragmentTransaction);
    fragmentTransaction.show(marketFragment);
    fragmentTransaction.commit();
  }

  private void initMineFragment() {
    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
    if (mineFragment == null) {
      mineFragment = new MineFragment();
      fragmentTransaction.add(R.id.layout_main, mineFragment);
    }
    hideFragment(fragmentTransaction);
    fragmentTransaction.show(mineFragment);
    fragmentTransaction.commit();
  }

  /**
   * Hides every fragment created so far; the null checks skip tabs that were never opened.
   */
  private void hideFragment(FragmentTransaction fragmentTransaction) {
    if (homeFragment != null) {
      fragmentTransaction.hide(homeFragment);
    }
    if (findFragment != null) {
      fragmentTransaction.hide(findFragment);
    }
    if (healthRecordFragment != null) {
      fragmentTransaction.hide(healthRecordFragment);
    }
    if (marketFragment != null) {
      fragmentTransaction.hide(marketFragment);
    }
    if (mineFragment != null) {
      fragmentTransaction.hide(mineFragment);
    }
  }

  private void showSettingDialog() {
    if (confirmDialog == null) {
      confirmDialog = new ConfirmDialog(this, "打开通知第一时间获取相关资讯", "取消", "确定");
      confirmDialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
        @Override
        public void onCancelDone(boolean isCancel) {
          // isCancel false is the confirm path, the only one that calls
          // NotificationsUtils.gotoSet.
          if (!isCancel) {
            NotificationsUtils.gotoSet(MainAc2.this);
          }
        }
      });
    }
    confirmDialog.show();
  }

  @Override
  public void onCheckedChanged(RadioGroup group, int checkedId) {
    // lastClick records the tab the user asked for, while lastIndex changes only when a tab is
    // actually shown. For a tab that needs login when no token is stored, login opens with request
    // code 0 and lastIndex still names the tab that was showing.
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
          initFindFragment();
        }
        break;
      case R.id.rb_main_health_record:
        Const.lastClick = 2;
        if (Utils.isEmpty(preferences.getToken())) {
          mSwipeBackHelper.forward(LoginWayAc.class, 0);
        } else {
          showHealthRecordTab();
        }
        break;
      case R.id.rb_main_mine:
        Const.lastClick = 3;
        if (Utils.isEmpty(preferences.getToken())) {
          mSwipeBackHelper.forward(LoginWayAc.class, 0);
        } else {
          Const.lastIndex = 3;
          initMineFragment();
        }
        break;
      default:
        break;
    }
  }

  private void exitApp() {
    // Two presses within 2000 ms exit the app. A press at 10000 ms shows the hint and stores
    // 10000; a second press at 11500 ms gives 1500, which is not above 2000, so the app exits; a
    // second press at 12500 ms would show the hint again instead.
    if ((System.currentTimeMillis() - exitTime) > 2000) {
      Utils.showToast(this, "再按一次退出应用");
      exitTime = System.currentTimeMillis();
    } else {
      DemoApplication.getInstance().exit();
    }
  }

  @Override
  public void back(View view) {
    // Only a visible market page with web history is handled here; otherwise the press counts
    // toward the double-press exit.
    if (marketFragment != null && marketFragment.isVisible() && marketFragment.webView.canGoBack()) {
      String url = marketFragment.webView.getUrl();
      String target = Utils.getValueByName(url, "target");
      // On an order list or payment result page whose target parameter is "cancel", back reloads
      // the mall home with the stored token and ids instead of stepping through history; any other
      // page goes back one step.
      if ((url.contains("#/pages/mall/order/orderList") || url.contains("#/pages/mall/order/paymentSuccess") || url.contains("#/pages/mall/order/paymentFail")) && !Utils.isEmpty(target) && target.equals("cancel")) {
        marketFragment.webView.loadUrl("https://apis.health-app.example/hrjk/index.html#/pages/mall/index?from=app&SOURCE=APP&token=" + preferences.getToken() + "&uid=" + preferences.getECSUserId() + "&zfg_id=" + preferences.getUserId());
        marketFragment.needClearHistory = true;
      } else {
        marketFragment.webView.goBack();
      }
    } else {
      exitApp();
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Only the key-down of the back key is taken over, using the same market and exit logic as
    // back(View); returning true consumes the key, and every other key goes to the superclass.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
      if (marketFragment != null && marketFragment.isVisible() && marketFragment.webView.canGoBack()) {
        String url = marketFragment.webView.getUrl();
        Utils.loge("===" + url);
        String target = Utils.getValueByName(url, "target");
        Utils.loge("---" + target);
        if ((url.contains("#/pages/mall/order/orderList") || url.contains("#/pages/mall/order/paymentSuccess") || url.contains("#/pages/mall/order/paymentFail")) && !Utils.isEmpty(target) && target.equals("cancel")) {
          marketFragment.webView.loadUrl("https://apis.health-app.example/hrjk/index.html#/pages/mall/index?from=app&SOURCE=APP&token=" + preferences.getToken() + "&uid=" + preferences.getECSUserId() + "&zfg_id=" + preferences.getUserId());
          marketFragment.needClearHistory = true;
        } else {
          marketFragment.webView.goBack();
        }
      } else {
        exitApp();
      }
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request code 0 is the login screen. With a token, the tab that was clicked becomes current:
    // tapping mine without a token sets lastClick to 3, and after login lastIndex becomes 3, so
    // mine is checked and shown. Without a token, lastIndex keeps the previous tab, whose button
    // is checked again.
    if (requestCode == 0) {
      if (!Utils.isEmpty(preferences.getToken())) {
        Const.lastIndex = Const.lastClick;
      }
      // If this button is already checked, setChecked fires no change callback, so the explicit
      // init calls below are what show the fragment in that case.
      rbList.get(Const.lastIndex).setChecked(true);
      if (Const.lastIndex == 0) {
        initHomeFragment();
      } else if (Const.lastIndex == 1) {
        if (!Utils.isEmpty(preferences.getToken())) {
          initFindFragment();
        }
      } else if (Const.lastIndex == 2) {
        if (!Utils.isEmpty(preferences.getToken())) {
          initHealthRecordFragment();
        }
      } else if (Const.lastIndex == 3) {
        if (!Utils.isEmpty(preferences.getToken())) {
          initMineFragment();
        }
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // A new socket controller starts on each resume when a user id is stored, and onPause stops
    // and drops it, so this activity holds at most one controller at a time.
    if (!TextUtils.isEmpty(preferences.getUserId())) {
      chatSocketController = new ComSocketController(this);
      chatSocketController.startSocket("wss://apis.health-app.example/ws/websocket/" + preferences.getUserId());
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (chatSocketController != null) {
      chatSocketController.stopSocket();
      chatSocketController = null;
    }
  }

  @Override
  protected void onDestroy() {
    // Clearing the static handle before super keeps it from pointing at a destroyed activity.
    instance = null;
    super.onDestroy();
  }

  /**
   * Public entry for switching to the health record tab. It sets lastIndex to 2 and shows the
   * fragment, but does not check the radio button or the token.
   */
  public void showHealthRecordTab() {
    Const.lastIndex = 2;
    initHealthRecordFragment();
  }
}
