/*
 * Drives the older LoginActivity flow against the stub server: password login, SMS login with the
 * follow-on set-password and topic screens, and WeChat binding. Robolectric does not pass activity
 * results back on its own. back() copies a finished screen's result code and intent into the
 * screen that started it, and the tests call it in stack order, from the top down. MyPreferences
 * flags decide which consent dialogs show. openLogin sets the login flag to the value that
 * agreeing leaves, so those tests start past that dialog.
 */
package com.oblatra.xwjk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.oblatra.xwjk.AppRun;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.basic.FocusTopicActivity;
import com.oblatra.xwjk.tools.MyPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;
import server.StubServer;

/** The older login (LoginActivity: password, SMS code, WeChat, QQ), setting a password and picking topics of interest. */
@RunWith(RobolectricTestRunner.class)
public class OldLoginTest {
    private StubServer server;
    private MyPreferences prefs;

    @Before
    public void setUp() {
        server = AppRun.server();
        prefs = MyPreferences.getInstance(RuntimeEnvironment.getApplication());
        // Marks the app-wide consent as given, so only the login screen's own consent is in
        // question.
        prefs.setShowRuleRight(true);
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** The screen's result handed back to the screen that started it. */
    private static void back(Activity caller, Activity callee) {
        // Hands the callee's original intent, result code and result data to the caller's
        // onActivityResult, as the framework would on return.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    private LoginActivity openLogin() {
        prefs.setShowLoginRight(false);
        return AppRun.open(LoginActivity.class);
    }

    @Test
    public void theSeededUserLogsInWithThePasswordFromTheHomeTab() {
        MainActivity main = AppRun.open(MainActivity.class);
        AppRun.idle(1000);
        // The message entry on the home tab needs a login, so it opens LoginActivity while no
        // token is stored.
        click(main, R.id.layout_kroom_msg);
        Activity login = AppRun.next(3000);
        assertTrue("not logged in: the login screen", login instanceof LoginActivity);
        // Agreeing in the login consent dialog clears the flag checked next, which is the same
        // state openLogin sets directly.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_login_right_agree).performClick();
        assertFalse(prefs.getShowLoginRight());

        click(login, R.id.tv_login_use_pwd);
        assertEquals("账号密码登录", ((TextView) login.findViewById(R.id.tv_login_tip)).getText().toString());
        type(login, R.id.et_login_account, "13800000000");
        type(login, R.id.et_login_pwd, "123456");
        click(login, R.id.btn_login_submit);
        assertTrue(AppRun.until(login::isFinishing, 8000));
        assertEquals("10001", prefs.getUserId());
        assertEquals("10001", Store.text(server.store().userByToken(prefs.getToken()), "uid"));
        JsonObject user = server.store().find("users", "uid", "10001");
        // Binding the device happens after login in the background, so the test polls for the
        // client field on the user row.
        assertTrue("the device is bound", AppRun.until(() -> user.has("client"), 5000));
    }

    @Test
    public void aNewPhoneLogsInByCodeSetsAPasswordAndPicksTopics() {
        LoginActivity login = openLogin();
        type(login, R.id.et_login_phone, "13912345678");
        click(login, R.id.btn_login_get);
        assertTrue(AppRun.toast("验证码已发送", 5000));
        type(login, R.id.et_login_code, server.smsCode("13912345678"));
        click(login, R.id.btn_login_submit);

        Activity setPwd = AppRun.next(8000);
        assertTrue("a new phone sets its password", setPwd instanceof SetNewPwdActivity);
        JsonObject user = server.store().find("users", "mobile", "13912345678");
        assertEquals(Store.text(user, "uid"), prefs.getUserId());
        type(setPwd, R.id.et_set_new_pwd, "abc12345");
        type(setPwd, R.id.et_set_new_pwd_again, "abc12345");
        click(setPwd, R.id.btn_set_new_pwd_submit);
        Activity topics = AppRun.next(8000);
        assertTrue(topics instanceof FocusTopicActivity);
        assertEquals("abc12345", Store.text(user, "password"));

        ViewGroup labels = topics.findViewById(R.id.lbl_focus_topic);
        // The topic labels load from the server, so the test waits for all six to be added.
        assertTrue(AppRun.until(() -> labels.getChildCount() == 6, 5000));
        ((CompoundButton) labels.getChildAt(0)).performClick();
        ((CompoundButton) labels.getChildAt(2)).performClick();
        click(topics, R.id.flayout_view_title);
        assertTrue(AppRun.until(topics::isFinishing, 5000));
        // Children 0 and 2 are stored as tags "1,3", and their label texts come back in the result
        // as "减脂,降压".
        assertEquals("1,3", Store.text(user, "tags"));
        assertEquals("减脂,降压", shadowOf(topics).getResultIntent().getStringExtra("labels"));

        // Results go back from the top of the stack down: topics to set-password, which finishes
        // on receiving it, then set-password to login.
        back(setPwd, topics);
        assertTrue(setPwd.isFinishing());
        back(login, setPwd);
        assertTrue("logged in", AppRun.until(login::isFinishing, 5000));
        assertEquals(user, server.store().userByToken(prefs.getToken()));
    }

    @Test
    public void weChatBindsAPhoneOnceThenLogsInStraightAndQqIsNotHere() {
        LoginActivity login = openLogin();
        click(login, R.id.iv_login_qq);
        assertEquals("QQ登录发生错误：未安装QQ", ShadowToast.getTextOfLatestToast());

        click(login, R.id.iv_login_wechat);
        shadowOf(login.getApplication()).clearNextStartedActivities(); // WeChat's screen, where the SDK takes it as installed
        Intent wx = new Intent().putExtra("code", "wx-open-1"); // WeChat is not here: its answer is handed in
        AppRun.newIntent(login, wx);
        // An openid with no bound user sends the flow to ThreeLoginActivity to attach a phone.
        Activity bind = AppRun.next(8000);
        assertTrue("an unbound WeChat binds a phone", bind instanceof ThreeLoginActivity);
        type(bind, R.id.et_three_login_phone, "13800000000");
        click(bind, R.id.btn_three_login_code);
        assertTrue(AppRun.toast("验证码已发送", 5000));
        type(bind, R.id.et_three_login_code, server.smsCode("13800000000"));
        click(bind, R.id.btn_three_login_submit);
        assertTrue(AppRun.until(bind::isFinishing, 8000));
        back(login, bind);
        assertTrue(AppRun.until(login::isFinishing, 5000));
        assertEquals("10001", Store.text(server.store().find("users", "openid", "wx-open-1"), "uid"));

        // Clearing the token logs out, so the second hand-in to a new login screen has to go
        // through the now-bound openid.
        prefs.setToken("");
        LoginActivity again = openLogin();
        AppRun.newIntent(again, wx);
        assertTrue("a bound WeChat logs straight in", AppRun.until(again::isFinishing, 8000));
        assertEquals("10001", Store.text(server.store().userByToken(prefs.getToken()), "uid"));
    }

    @Test
    public void theFormsRefuseWhatTheyCheckAndTheServerRefusalsAreShown() {
        LoginActivity login = openLogin();
        type(login, R.id.et_login_phone, "");
        click(login, R.id.btn_login_get);
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_login_phone, "1380000");
        click(login, R.id.btn_login_get);
        assertEquals("请输入有效的手机号码", ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_login_phone, "13800000000");
        click(login, R.id.btn_login_submit);
        assertEquals("请输入手机验证码", ShadowToast.getTextOfLatestToast());
        click(login, R.id.btn_login_get);
        assertTrue(AppRun.toast("验证码已发送", 5000));
        // Picks a code sure to be wrong: "1111" if the one sent is "0000", otherwise "0000".
        type(login, R.id.et_login_code, "0000".equals(server.smsCode("13800000000")) ? "1111" : "0000");
        click(login, R.id.btn_login_submit);
        assertTrue("a wrong code", AppRun.toast("验证码错误", 5000));

        click(login, R.id.tv_login_use_pwd);
        type(login, R.id.et_login_account, "13800000000");
        type(login, R.id.et_login_pwd, "123");
        click(login, R.id.btn_login_submit);
        assertEquals("请输入6-15位密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_login_pwd, "1234567");
        click(login, R.id.btn_login_submit);
        assertTrue("a wrong password", AppRun.toast("账号或密码错误", 5000));
        assertFalse(login.isFinishing());

        // The set-password and topic screens below are opened as a logged-in user.
        AppRun.logIn();
        SetNewPwdActivity setPwd = AppRun.open(SetNewPwdActivity.class);
        type(setPwd, R.id.et_set_new_pwd, "abc12345");
        type(setPwd, R.id.et_set_new_pwd_again, "abc12346");
        click(setPwd, R.id.btn_set_new_pwd_submit);
        assertEquals("两次密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());

        FocusTopicActivity topics = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), FocusTopicActivity.class).putExtra("isSetMust", true));
        ViewGroup labels = topics.findViewById(R.id.lbl_focus_topic);
        assertTrue(AppRun.until(() -> labels.getChildCount() == 6, 5000));
        // Four clicks in a row: the fourth goes over the limit of three, so it is refused and its
        // box stays unchecked.
        for (int i = 0; i < 4; i++)
            ((CompoundButton) labels.getChildAt(i)).performClick();
        assertEquals("最多可选择3个问题标签", ShadowToast.getTextOfLatestToast());
        assertFalse(((CompoundButton) labels.getChildAt(3)).isChecked());
        // The screen was opened with isSetMust, and pressing back here leaves it open with a
        // prompt.
        topics.back(null);
        assertEquals("请选择您感兴趣的话题标签", ShadowToast.getTextOfLatestToast());
        assertFalse("picking is a must after a new login", topics.isFinishing());
    }
}
