/*
 * Drives the older start path on the stub server: WelcomeActivity's consent and
 * permission-rationale dialogs, then the advert, guide or main screen. It also covers
 * MainActivity's tabs and how it picks up step counts. MyPreferences flags choose the branch:
 * consent already given skips the dialogs, and the guide flag decides whether the guide pages come
 * first. shown() and withText() inspect the view tree, because the fragments and the rights
 * dialog's button are found by type or text rather than by a field in the test.
 */
package com.oblatra.xwjk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.oblatra.xwjk.AppRun;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.appointment.AppointmentFragment;
import com.oblatra.xwjk.circle.CircleFragment;
import com.oblatra.xwjk.kroom.HomeFragment;
import com.oblatra.xwjk.mine.MineFragment;
import com.oblatra.xwjk.mine.MsgActivity;
import com.oblatra.xwjk.net.Const;
import com.oblatra.xwjk.tools.MyPreferences;
import com.oblatra.xwjk.view.SelectRightDialog;
import com.oblatra.xwjk.view.SelectRuleDialogMeizu;
import com.today.step.lib.TodayStepService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

/** The older start: WelcomeActivity (consent, permission rationale, launch advert, guide pages) to MainActivity, MainActivity's tabs and its step count. */
@RunWith(RobolectricTestRunner.class)
public class OldStartTest {
    private StubServer server;
    private MyPreferences prefs;

    @Before
    public void setUp() {
        server = AppRun.server();
        prefs = MyPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.setShowRuleRight(true);
    }

    /**
     * Fragments for tabs that were opened earlier stay in the fragment manager, so only a visible
     * one counts as the tab on show.
     */
    private static boolean shown(MainActivity main, Class<?> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (type.isInstance(f) && f.isVisible())
                return true;
        return false;
    }

    /** The view under root that shows this text, or null. */
    private static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
            return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null)
                    return v;
            }
        return null;
    }

    @Test
    public void aFirstStartAsksConsentThenExplainsThePermissionsThenGoesOn() {
        // Unset consent makes WelcomeActivity open the consent dialog first.
        prefs.setShowRuleRight(false);
        // Every permission is granted up front, so after the rationale dialog the flow goes
        // straight on to the advert.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_SETTINGS,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        AppRun.open(WelcomeActivity.class);
        Dialog rule = ShadowDialog.getLatestDialog();
        assertTrue(rule instanceof SelectRuleDialogMeizu);
        TextView link = rule.findViewById(R.id.tv_rule_link);
        ClickableSpan[] links = ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class);
        // The first link in the consent text opens the privacy policy page.
        links[0].onClick(link);
        Activity policy = AppRun.next(3000);
        assertTrue(policy.getIntent().getStringExtra("url").endsWith("yhys_rule.jsp"));
        assertTrue("a link leaves the dialog open", rule.isShowing());

        rule.findViewById(R.id.tv_rule_agree).performClick();
        assertTrue(prefs.getShowRuleRight());
        Dialog rights = ShadowDialog.getLatestDialog();
        assertTrue(rights instanceof SelectRightDialog);
        withText(rights.getWindow().getDecorView(), "我知道了").performClick();
        assertTrue("permissions granted: the advert", AppRun.next(8000) instanceof AdActivity);
        // Going on after consent reports the install to the server with the channel number from
        // the app's resources.
        assertEquals(getString(R.string.channel_no), server.store().rows("installs").get(0).get("channel_no").getAsString());
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void welcomeReachesMainActivityOrTheAdvertOrTheGuide() {
        prefs.setGuide(true);
        AppRun.open(WelcomeActivity.class);
        assertTrue("the store has an advert", AppRun.next(8000) instanceof AdActivity);

        // With no row keyed "advert" left, WelcomeActivity skips the advert and opens
        // MainActivity.
        server.store().remove("adverts", row -> "advert".equals(row.get("eventKey").getAsString()));
        AppRun.open(WelcomeActivity.class);
        assertTrue(AppRun.next(8000) instanceof MainActivity);

        prefs.setGuide(false);
        AppRun.open(WelcomeActivity.class);
        Activity guide = AppRun.next(8000);
        assertTrue(guide instanceof ApagerActivity);
        ((ViewPager) guide.findViewById(R.id.vp_apager)).setCurrentItem(2);
        View start = guide.findViewById(R.id.btn_apager_start);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        assertTrue(AppRun.next(3000) instanceof MainActivity);
        // Finishing the guide sets the flag, so later starts skip it.
        assertTrue(prefs.getGuide());
    }

    @Test
    public void eachTabOfMainActivityShows() {
        // Logging in first keeps the message entry and the tabs from sending the user to the login
        // screen.
        AppRun.logIn();
        MainActivity main = AppRun.open(MainActivity.class);
        AppRun.idle(1000);
        assertTrue(shown(main, HomeFragment.class));
        main.findViewById(R.id.layout_kroom_msg).performClick();
        assertTrue("the message centre", AppRun.next(3000) instanceof MsgActivity);

        main.findViewById(R.id.rb_main_fiver_circle).performClick();
        AppRun.idle(1000);
        assertTrue(shown(main, CircleFragment.class));

        main.findViewById(R.id.rb_main_expert_appointment).performClick();
        AppRun.idle(1000);
        assertTrue(shown(main, AppointmentFragment.class));

        main.findViewById(R.id.rb_main_mine).performClick();
        AppRun.idle(1000);
        assertTrue(shown(main, MineFragment.class));

        main.findViewById(R.id.rb_main_market).performClick();
        // The market tab does not swap fragments but starts WebAc for a result, which is read from
        // the started-for-result queue.
        Intent mall = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(WebAc.class.getName(), mall.getComponent().getClassName());
        assertTrue(mall.getStringExtra("url").contains("mall/index.html"));
        assertNotNull(AppRun.open(mall));
    }

    @Test
    public void mainActivityPublishesTheStepsWalked() {
        AppRun.open(MainActivity.class);
        TodayStepService.addSteps(1200);
        // At least 1200 rather than exactly, since the shared total may already hold steps from
        // before.
        assertTrue(AppRun.until(() -> Const.total_step >= 1200, 8000));
        // later steps reach it too while it runs: it reads the count again every few seconds
        int before = Const.total_step;
        TodayStepService.addSteps(300);
        assertTrue(AppRun.until(() -> Const.total_step == before + 300, 8000));
        // and stops reading it once the screen is gone
        AppRun.closeScreens();
        TodayStepService.addSteps(500);
        AppRun.idle(1000);
        assertEquals(before + 300, Const.total_step);
    }
}
