/*
 * Tests account screens against the StubServer, starting each test from a session made by
 * AppRun.loginToken and stored in MyPreferences for user 10001. Screens are reached the way a user
 * reaches them, from SetAc. Each outcome is checked on both sides: the toast or next screen in the
 * app, and the user row, token or request table in the server's Store. The user helper reads one
 * field of user 10001's row, and fillPassword fills the four password fields in order and submits
 * them.
 */
package com.oblatra.xwjk.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.oblatra.xwjk.AppRun;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.LoginPwdAc;
import com.oblatra.xwjk.activity.LoginWayAc;
import com.oblatra.xwjk.activity.MainAc2;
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

/** Changing the password, binding WeChat, deleting the account, logging out and the forced logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The toast shown when a request is refused because the session has ended.
     */
    private static final String LOGGED_OUT = "同一帐号已在其他设备登录";
    private StubServer server;
    private MyPreferences prefs;
    /**
     * The session token made in setUp, kept so tests can check that the server no longer maps it
     * to a user.
     */
    private String token;

    @Before
    public void setUp() {
        server = AppRun.server();
        prefs = MyPreferences.getInstance(RuntimeEnvironment.getApplication());
        token = AppRun.loginToken();
        prefs.setToken(token);
        prefs.setUserId("10001");
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** The "确定" of the confirm dialog that shows. */
    private static void confirm() {
        // Takes the most recent dialog, so it must be called right after the click that opens the
        // confirm dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_confirm).performClick();
    }

    /** Settings -> 账号与安全, as the user goes there. */
    private static AccountSetAc accountSet() {
        click(AppRun.open(SetAc.class), R.id.tv_set_account);
        return (AccountSetAc) AppRun.next(3000);
    }

    private static void fillPassword(Activity a, String phone, String code, String pwd, String again) {
        // ids and values are paired by index, and both arrays hold four entries.
        int[] ids = {R.id.et_forget_phone, R.id.et_forget_code, R.id.et_forget_pwd, R.id.et_forget_pwd_confirm};
        String[] values = {phone, code, pwd, again};
        for (int i = 0; i < ids.length; i++)
            type(a, ids[i], values[i]);
        click(a, R.id.btn_update_pwd_submit);
    }

    private String user(String field) {
        return Store.text(server.store().find("users", "uid", "10001"), field);
    }

    @Test
    public void changingThePasswordEndsTheSessionAndAsksForANewLogin() {
        click(accountSet(), R.id.tv_account_set_pwd);
        Activity update = AppRun.next(3000);
        type(update, R.id.et_forget_phone, "13800000000");
        click(update, R.id.btn_forget_code);
        assertTrue(AppRun.toast("验证码已发送", 5000));
        // The SMS code is read from the server for the same phone number the code was sent to.
        fillPassword(update, "13800000000", server.smsCode("13800000000"), "newpass88", "newpass88");
        // After the change the app returns to MainAc2 with isUpdatePwd set, and then opens the
        // login choice screen.
        MainAc2 main = (MainAc2) AppRun.next(5000);
        assertTrue(main.getIntent().getBooleanExtra("isUpdatePwd", false));
        assertTrue("the new login", AppRun.next(3000) instanceof LoginWayAc);
        assertEquals("", prefs.getToken());
        assertNull(server.store().userByToken(token));
        assertEquals("newpass88", user("password"));
    }

    @Test
    public void weChatIsBoundFromItsAnswerAndUnbound() {
        AccountSetAc account = accountSet();
        TextView status = account.findViewById(R.id.tv_account_set_status);
        assertTrue(AppRun.until(() -> "未绑定".contentEquals(status.getText()), 5000));
        click(account, R.id.layout_account_set_wechat);
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());

        // Binding is driven by handing the screen its answer intent through AppRun.newIntent. The
        // stored openid must equal the code extra that was sent.
        AppRun.newIntent(account, new Intent().putExtra("code", "wx-open-9").putExtra("unionid", "wx-union-9").putExtra("token", "wx-at"));
        assertTrue(AppRun.until(() -> "已绑定".contentEquals(status.getText()), 5000));
        assertEquals("wx-open-9", user("openid"));

        // Clicking the same row while bound unbinds and resets isBind to "0".
        click(account, R.id.layout_account_set_wechat);
        assertTrue(AppRun.toast("解绑成功", 5000));
        assertTrue(AppRun.until(() -> "未绑定".contentEquals(status.getText()), 5000));
        assertEquals("0", user("isBind"));
    }

    @Test
    public void deletingTheAccountEndsItsSessionsAndItsPassword() {
        click(accountSet(), R.id.tv_account_set_del);
        Activity del = AppRun.next(3000);
        // The radio button with id two selects the reason that is stored in accountLogouts below.
        click(del, R.id.two);
        click(del, R.id.btn_del_submit);
        confirm();
        assertTrue(AppRun.toast("注销申请提交成功", 5000));
        Button submit = del.findViewById(R.id.btn_del_submit);
        assertEquals("已提交", submit.getText().toString());
        assertFalse(submit.isEnabled());
        assertEquals("账号重复了", Store.text(server.store().rows("accountLogouts").get(0), "reason"));

        // Reopening a screen that sends a request shows that the deleted account's session is
        // gone: the app shows the forced-logout toast and returns to MainAc2.
        AppRun.open(AccountSetAc.class);
        assertTrue("a later request answers -2", AppRun.toast(LOGGED_OUT, 5000));
        assertTrue(AppRun.next(3000) instanceof MainAc2);
        // The old password no longer logs in after the account is deleted.
        LoginPwdAc pwd = AppRun.open(LoginPwdAc.class);
        type(pwd, R.id.et_login_pwd_phone, "13800000000");
        type(pwd, R.id.et_login_pwd_pwd, "123456");
        ((CheckBox) pwd.findViewById(R.id.cb_login_pwd_rule)).setChecked(true);
        click(pwd, R.id.btn_login_pwd_submit);
        assertTrue(AppRun.toast("手机号或密码错误", 5000));
    }

    @Test
    public void logoutEndsTheSessionAndAnEndedSessionLogsTheAppOut() {
        click(AppRun.open(SetAc.class), R.id.btn_set_logout);
        confirm();
        assertTrue(AppRun.next(5000) instanceof MainAc2);
        assertEquals("", prefs.getToken());
        assertNull(server.store().userByToken(token));

        // A fresh token is made and then ended on the server only, so the app still holds it when
        // AccountSetAc sends its first request.
        String again = AppRun.loginToken();
        prefs.setToken(again);
        server.store().endToken(again);
        AppRun.open(AccountSetAc.class);
        assertTrue(AppRun.toast(LOGGED_OUT, 5000));
        assertTrue(AppRun.next(3000) instanceof MainAc2);
        assertEquals("", prefs.getToken());
    }

    @Test
    public void theAccountScreensCheckTheirFieldsAndShowTheServersRefusals() {
        Activity update = AppRun.open(UpdatePwdAc.class);
        // Each row holds the phone, code, new password, repeated password and expected toast. Each
        // row fills one more field than the last so that the next check fails; for example, the
        // five-character password hits the length rule. The last row passes every check on the
        // screen, so only the server's code check refuses it.
        String[][] cases = {{"", "", "", "", "请输入手机号码"}, {"138", "", "", "", "请输入正确的手机号码"},
                {"13800000000", "", "", "", "请输入验证码"}, {"13800000000", "1234", "", "", "请输入新密码"},
                {"13800000000", "1234", "12345", "", "请输入6到16位的密码"},
                {"13800000000", "1234", "abcdef1", "", "请再次输入新密码"},
                {"13800000000", "1234", "abcdef1", "abcdef", "两次输入的密码不一致"},
                {"13800000000", "1234", "abcdef1", "abcdef1", "验证码错误"}};
        for (String[] c : cases) {
            // Clears earlier toasts so that an identical older toast cannot satisfy this row's
            // check.
            ShadowToast.reset();
            fillPassword(update, c[0], c[1], c[2], c[3]);
            assertTrue(c[4], AppRun.toast(c[4], 5000));
        }
        // None of the rows changed the password or ended the session.
        assertEquals("123456", user("password"));
        assertEquals("10001", Store.text(server.store().userByToken(token), "uid"));

        click(accountSet(), R.id.tv_account_set_del);
        Activity del = AppRun.next(3000);
        click(del, R.id.btn_del_submit);
        // Cancelling the confirm dialog leaves the account in place, which the unchanged mobile
        // field confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_cancel).performClick();
        AppRun.idle(500);
        assertEquals("13800000000", user("mobile"));

        // Giving user 10002 this openid makes the bind answer below match another account, and the
        // server refuses it.
        server.store().find("users", "uid", "10002").addProperty("openid", "wx-open-7");
        AccountSetAc account = accountSet();
        AppRun.newIntent(account, new Intent().putExtra("code", "wx-open-7").putExtra("token", "wx-at"));
        assertTrue(AppRun.toast("该微信已绑定其他账号", 5000));
        assertEquals("0", user("isBind"));
    }
}
