/*
 * Drives the newer login screens end to end against the stub server and checks what lands in
 * MyPreferences and in the server's user rows. The server is the source of SMS codes (smsCode) and
 * holds the seeded user 13800000000 / 123456 with uid 10001. The helpers type into fields and
 * click views by id. Each test checks a result through a toast, through the next screen opened or
 * through the activity finishing. Before a toast check in a loop, ShadowToast.reset() clears the
 * last toast, so AppRun.toast cannot match a message left over from an earlier case.
 */
package com.oblatra.xwjk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.oblatra.xwjk.AppRun;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.mine.AboutAc;
import com.oblatra.xwjk.tools.MyPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.Store;
import server.StubServer;

/** One-tap, SMS, password and WeChat login, resetting the password, and the agreements. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private StubServer server;
    private MyPreferences prefs;

    @Before
    public void setUp() {
        server = AppRun.server();
        prefs = MyPreferences.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Sets the text of any TextView subclass, EditText included, found by id on the given screen;
     * package-private so other tests in this package can reuse it.
     */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The consent box is always ticked before submitting, so any refusal comes from the phone or
     * password check and not from the missing consent.
     */
    private static void fillPassword(Activity pwd, String phone, String password) {
        type(pwd, R.id.et_login_pwd_phone, phone);
        type(pwd, R.id.et_login_pwd_pwd, password);
        ((CheckBox) pwd.findViewById(R.id.cb_login_pwd_rule)).setChecked(true);
        click(pwd, R.id.btn_login_pwd_submit);
    }

    /**
     * The page URL is checked against the stub server's base address plus the path, so it only
     * matches while the app points at that server.
     */
    private void assertPage(Activity web, String title, String path) {
        assertEquals(title, ((TextView) web.findViewById(R.id.tv_view_title)).getText().toString());
        assertEquals(server.base() + path, shadowOf((WebView) web.findViewById(R.id.wv_web)).getLastLoadedUrl());
    }

    @Test
    public void oneTapLoginIsNotAvailableSoTheGatedTabGoesOnToSmsLogin() {
        // Both flags are set beforehand so that no consent or advert screen sits between the main
        // screen and the login flow.
        prefs.setRule(true);
        prefs.setAd(true);
        // Even with the phone-state permission granted, the gated Mine tab ends on LoginCodeAc
        // after LoginWayAc, because one-tap login is not available here.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MainAc2 main = AppRun.open(MainAc2.class);
        click(main, R.id.rb_main_mine);
        assertTrue(AppRun.next(3000) instanceof LoginWayAc);
        assertTrue(AppRun.next(3000) instanceof LoginCodeAc);
    }

    @Test
    public void aNewNumberRegistersWithAnSmsCodeAndBindsThePushClient() {
        AppRun.open(LoginWayAc.class);
        Activity code = AppRun.next(3000);
        type(code, R.id.et_login_code_phone, "13912345678");
        ((CheckBox) code.findViewById(R.id.cb_login_way_rule)).setChecked(true);
        click(code, R.id.btn_login_code_get);
        Activity input = AppRun.next(5000);
        assertTrue(input instanceof LoginCodeInputAc);
        assertEquals("验证码已发送", toast());
        // The code is read back from the stub server for this number, so it is the one just sent.
        type(input, R.id.code_login_code_input, server.smsCode("13912345678"));
        click(input, R.id.btn_login_code_input);
        // LoginDoneAc appears here because this number had no user row before; the server creates
        // one on this login.
        assertTrue("a first login shows the tips", AppRun.next(5000) instanceof LoginDoneAc);
        JsonObject user = server.store().find("users", "mobile", "13912345678");
        assertEquals(Store.text(user, "uid"), prefs.getUserId());
        assertEquals(user, server.store().userByToken(prefs.getToken()));
        // The push client is bound in the background after login, so the test waits for the user
        // row to gain a client field.
        assertTrue("push client bound", AppRun.until(() -> user.has("client"), 5000));
    }

    @Test
    public void theSeededUserLogsInWithThePassword() {
        LoginCodeAc code = AppRun.open(LoginCodeAc.class);
        // The title bar of LoginCodeAc leads to the password screen.
        click(code, R.id.flayout_view_title);
        Activity pwd = AppRun.next(3000);
        fillPassword(pwd, "13800000000", "123456");
        assertTrue(AppRun.until(pwd::isFinishing, 5000));
        assertEquals("10001", prefs.getUserId());
        assertEquals("10001", Store.text(server.store().userByToken(prefs.getToken()), "uid"));
    }

    @Test
    public void weChatIsNotHereSoItsAnswerIsHandedInAndTheBindingFormLogsIn() {
        LoginCodeAc code = AppRun.open(LoginCodeAc.class);
        ((CheckBox) code.findViewById(R.id.cb_login_way_rule)).setChecked(true);
        click(code, R.id.iv_login_code_wechat);
        assertEquals("请先安装微信", toast());

        // These extras stand for WeChat's reply; the code doubles as the openid that the binding
        // is stored under.
        Intent wx = new Intent().putExtra("code", "wx-open-1").putExtra("unionid", "wx-union-1").putExtra("token", "wx-at");
        AppRun.newIntent(code, wx);
        Activity bind = AppRun.next(5000);
        assertTrue("an unbound WeChat asks for a phone", bind instanceof ThreeLoginActivity);
        type(bind, R.id.et_three_login_phone, "13800000000");
        click(bind, R.id.btn_three_login_code);
        assertTrue(AppRun.toast("验证码已发送", 5000));
        type(bind, R.id.et_three_login_code, server.smsCode("13800000000"));
        click(bind, R.id.btn_three_login_submit);
        assertTrue(AppRun.until(bind::isFinishing, 5000));
        assertTrue("no spinner stays behind", AppRun.until(() -> !ShadowDialog.getLatestDialog().isShowing(), 3000));
        assertEquals("10001", prefs.getUserId());
        assertEquals("10001", Store.text(server.store().find("users", "openid", "wx-open-1"), "uid"));

        // Clearing the token logs the user out, so the second hand-in must log in again through
        // the openid now bound to 10001.
        prefs.setToken("");
        AppRun.newIntent(code, wx);
        assertTrue("a bound WeChat logs straight in", AppRun.until(code::isFinishing, 5000));
        assertEquals("10001", Store.text(server.store().userByToken(prefs.getToken()), "uid"));
    }

    @Test
    public void aForgottenPasswordIsResetBySmsThenLogsIn() {
        LoginPwdAc pwd = AppRun.open(LoginPwdAc.class);
        click(pwd, R.id.tv_login_pwd_forget);
        Activity forget = AppRun.next(3000);
        type(forget, R.id.et_forget_phone, "13800000000");
        click(forget, R.id.btn_forget_code);
        assertTrue(AppRun.toast("验证码已发送", 5000));
        type(forget, R.id.et_forget_code, server.smsCode("13800000000"));
        type(forget, R.id.et_forget_pwd, "newpass88");
        type(forget, R.id.et_forget_pwd_confirm, "newpass88");
        click(forget, R.id.btn_forget_submit);
        assertTrue(AppRun.toast("密码修改成功", 5000));
        assertTrue(forget.isFinishing());

        // pwd is still open underneath ForgetAc, so the same form is reused to try the old
        // password and then the new one.
        fillPassword(pwd, "13800000000", "123456");
        assertTrue("the old password is refused", AppRun.toast("手机号或密码错误", 5000));
        fillPassword(pwd, "13800000000", "newpass88");
        assertTrue(AppRun.until(pwd::isFinishing, 5000));
        assertEquals("10001", prefs.getUserId());
    }

    @Test
    public void theAgreementAndThePolicyOpenInWebAcFromConsentLoginAndAbout() {
        RuleAc rule = AppRun.open(RuleAc.class);
        TextView link = rule.findViewById(R.id.tv_rule_link);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        assertPage(AppRun.next(3000), "用户协议", "/yhyh_rule.jsp?source=APP");

        click(AppRun.open(LoginCodeAc.class), R.id.tv_login_way_secret);
        assertPage(AppRun.next(3000), "隐私政策", "/yhys_rule.jsp?source=APP");

        click(AppRun.open(AboutAc.class), R.id.tv_about_rule);
        assertPage(AppRun.next(3000), "用户协议", "/yhyh_rule.jsp?source=APP");
    }

    @Test
    public void smsLoginChecksThePhoneAndTheCodeAndRefusesAWrongOrOldCode() {
        LoginCodeAc code = AppRun.open(LoginCodeAc.class);
        click(code, R.id.btn_login_code_get);
        // Consent is checked before the phone, so an unticked box refuses even an empty number.
        assertEquals("请先阅读并同意《用户协议》《隐私政策》", toast());
        ((CheckBox) code.findViewById(R.id.cb_login_way_rule)).setChecked(true);
        String[][] phones = {{"", "请输入手机号码"}, {"1380000", "请输入正确的手机号码"}, {"1380000000a", "请输入正确的手机号码"}};
        for (String[] c : phones) {
            ShadowToast.reset();
            type(code, R.id.et_login_code_phone, c[0]);
            click(code, R.id.btn_login_code_get);
            assertTrue(c[0], AppRun.toast(c[1], 5000));
        }

        type(code, R.id.et_login_code_phone, "13800000000");
        click(code, R.id.btn_login_code_get);
        Activity input = AppRun.next(5000);
        String first = server.smsCode("13800000000");
        // Gives a 4-digit code that always differs from the real one: "0042" becomes "0043", and
        // "9999" wraps to "0000".
        String wrong = String.format("%04d", (Integer.parseInt(first) + 1) % 10000);
        String[][] codes = {{"", "请输入验证码"}, {"12", "请输入4位验证码"}, {wrong, "验证码错误"}};
        for (String[] c : codes) {
            ShadowToast.reset();
            type(input, R.id.code_login_code_input, c[0]);
            click(input, R.id.btn_login_code_input);
            assertTrue(c[0], AppRun.toast(c[1], 5000));
        }

        TextView resend = input.findViewById(R.id.btn_login_code_input_count);
        // Advancing the main looper 61 seconds runs the resend countdown to its end without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue("resend after the countdown", resend.isEnabled());
        ShadowToast.reset();
        click(input, R.id.btn_login_code_input_count);
        assertTrue(AppRun.toast("验证码已发送", 5000));
        // The resend replaced the code, so the first one must now be refused; smsCode then returns
        // the newest code.
        type(input, R.id.code_login_code_input, first);
        click(input, R.id.btn_login_code_input);
        assertTrue("the old code is refused", AppRun.toast("验证码错误", 5000));
        type(input, R.id.code_login_code_input, server.smsCode("13800000000"));
        click(input, R.id.btn_login_code_input);
        assertTrue(AppRun.until(input::isFinishing, 5000));
    }

    @Test
    public void passwordResetAndWeChatBindingCheckTheirFieldsAndShowTheServersRefusals() {
        LoginPwdAc pwd = AppRun.open(LoginPwdAc.class);
        // Each row is phone, password and expected toast; the last two rows use a wrong password
        // for the seeded user and a number with no account.
        String[][] logins = {{"", "123456", "请输入手机号码"}, {"1380000", "123456", "请输入正确的手机号码"},
                {"13800000000", "", "请输入密码"}, {"13800000000", "12345", "请输入6到16位的密码"},
                {"13800000000", "wrong66", "手机号或密码错误"}, {"13955555555", "123456", "手机号或密码错误"}};
        for (String[] c : logins) {
            ShadowToast.reset();
            fillPassword(pwd, c[0], c[1]);
            assertTrue(c[0] + "/" + c[1], AppRun.toast(c[2], 5000));
        }

        ForgetAc forget = AppRun.open(ForgetAc.class);
        String[][] resets = {{"", "", "", "", "请输入手机号码"}, {"138", "", "", "", "请输入正确的手机号码"},
                {"13800000000", "", "", "", "请输入验证码"}, {"13800000000", "1234", "", "", "请输入新密码"},
                {"13800000000", "1234", "123", "123", "请输入6到16位的密码"},
                {"13800000000", "1234", "abcdef1", "", "请再次输入新密码"},
                {"13800000000", "1234", "abcdef1", "abcdef2", "两次输入的密码不一致"},
                {"13800000000", "1234", "abcdef1", "abcdef1", "验证码错误"}};
        for (String[] c : resets) {
            ShadowToast.reset();
            // The field ids follow the row's columns 0 to 3; column 4 is the expected toast.
            int[] ids = {R.id.et_forget_phone, R.id.et_forget_code, R.id.et_forget_pwd, R.id.et_forget_pwd_confirm};
            for (int i = 0; i < ids.length; i++)
                type(forget, ids[i], c[i]);
            click(forget, R.id.btn_forget_submit);
            assertTrue(c[4], AppRun.toast(c[4], 5000));
        }
        // No refused reset may change the seeded password.
        assertEquals("123456", Store.text(server.store().find("users", "uid", "10001"), "password"));
        type(forget, R.id.et_forget_phone, "13955555555");
        click(forget, R.id.btn_forget_code);
        assertTrue(AppRun.toast("该手机号未注册", 5000));

        // The binding screen is opened directly with a fresh openid, so the checks run without any
        // WeChat hand-in.
        Activity bind = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), ThreeLoginActivity.class)
                .putExtra("code", "wx-open-2").putExtra("token", "wx-at"));
        click(bind, R.id.btn_three_login_code);
        assertEquals("请输入手机号码", toast());
        type(bind, R.id.et_three_login_phone, "13800000000");
        click(bind, R.id.btn_three_login_submit);
        assertEquals("请输入验证码", toast());
        type(bind, R.id.et_three_login_code, "0000");
        click(bind, R.id.btn_three_login_submit);
        assertTrue(AppRun.toast("验证码错误", 5000));
        // The refused code must leave no user bound to wx-open-2.
        assertEquals(null, server.store().find("users", "openid", "wx-open-2"));
    }
}
