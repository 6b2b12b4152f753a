/*
 * Checks where the app goes at launch and what MainAc2 shows, against the stub store's seeded
 * data. Stored preferences decide the route: without the consent flag WelcomeAc leads to RuleAc,
 * with the consent and ad flags it leads to AdActivity when an advert row exists, and otherwise to
 * MainAc2. Tests set these preferences or edit store rows before opening a screen, then follow the
 * started screens with AppRun.next. The shown helper finds a visible fragment by type, and the tab
 * tests use it to tell whether a login gate let a tab open.
 */
package com.oblatra.xwjk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.oblatra.xwjk.AppRun;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.home.HomeFragment2;
import com.oblatra.xwjk.mine.MineFragment;
import com.oblatra.xwjk.tools.MyPreferences;
import com.oblatra.xwjk.view.ConfirmDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

/** The start (launch ad, first-run consent), the update check, the notification prompt, and the tabs with their login gate. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private StubServer server;
    private MyPreferences prefs;

    @Before
    public void setUp() {
        server = AppRun.server();
        prefs = MyPreferences.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Returns the first fragment of the type that is visible, or null; fragments that are added
     * but hidden do not count.
     */
    private static Fragment shown(MainAc2 main, Class<?> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (type.isInstance(f) && f.isVisible())
                return f;
        return null;
    }

    @Test
    public void firstStartAsksConsentThenOpensTheFilledHomeTab() {
        AppRun.open(WelcomeAc.class);
        Activity rule = AppRun.next(8000);
        assertTrue(rule instanceof RuleAc);
        rule.findViewById(R.id.btn_rule_yes).performClick();
        MainAc2 main = (MainAc2) AppRun.next(3000);
        assertNotNull(shown(main, HomeFragment2.class));
        RecyclerView recommend = main.findViewById(R.id.tuiRecycler);
        assertTrue("home filled from the server", AppRun.until(() -> recommend.getAdapter().getItemCount() > 0, 8000));
        // Accepting consent sets both the consent flag and the ad flag.
        assertTrue(prefs.getRule() && prefs.getAd());
    }

    @Test
    public void laterStartSkipsConsentAndShowsTheAdvertWhenThereIsOne() {
        prefs.setRule(true);
        prefs.setAd(true);
        AppRun.open(WelcomeAc.class);
        Activity next = AppRun.next(8000);
        assertTrue("the store has an advert", next instanceof AdActivity);
        // Waits up to 15 s because the advert screen stays up for its seconds before moving on to
        // the main screen.
        assertTrue(AppRun.next(15000) instanceof MainAc2);

        // Without the row keyed "advert" the same start goes straight to the main screen.
        server.store().remove("adverts", row -> "advert".equals(row.get("eventKey").getAsString()));
        AppRun.open(WelcomeAc.class);
        assertTrue(AppRun.next(8000) instanceof MainAc2);
    }

    @Test
    public void theStartMovesOnWhenItsImageFailsToLoadOrTheAdvertHasNoSeconds() {
        // The launch image now points at a file the server does not have; the start must still
        // move on to consent.
        server.store().find("adverts", "eventKey", "appStart").addProperty("img", server.base() + "/files/none.png");
        AppRun.open(WelcomeAc.class);
        assertTrue(AppRun.next(8000) instanceof RuleAc);

        prefs.setRule(true);
        prefs.setAd(true);
        // An advert with zero seconds is still shown and then moves on.
        server.store().find("adverts", "eventKey", "advert").addProperty("times", 0);
        AppRun.open(WelcomeAc.class);
        assertTrue(AppRun.next(8000) instanceof AdActivity);
        assertTrue(AppRun.next(8000) instanceof MainAc2);
    }

    @Test
    public void theUpdateCheckOffersOnlyANewerVersion() {
        prefs.setShowUpdate(true);
        AppRun.open(MainAc2.class);
        AppRun.idle(2000);
        // The seeded version is not newer, so no update dialog appears within 2 s even with the
        // update check turned on.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        // Raising the configured version makes the check offer it, with the version in the dialog
        // title.
        server.store().config("appVersion").addProperty("version", "1.1.0");
        AppRun.open(MainAc2.class);
        assertTrue(AppRun.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().contains("1.1.0"));
    }

    @Test
    public void theNotificationPromptShowsOnceWhileNotificationsAreOff() {
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        shadowOf(nm).setNotificationsEnabled(false);
        AppRun.open(MainAc2.class);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof ConfirmDialog && prompt.isShowing());
        prompt.dismiss();
        AppRun.open(MainAc2.class);
        // Opening the main screen again shows no new dialog: the latest is still the dismissed
        // prompt.
        assertTrue(ShadowDialog.getLatestDialog() == prompt);
    }

    @Test
    public void gatedTabsOpenLoginUntilATokenIsStored() {
        MainAc2 main = AppRun.open(MainAc2.class);
        main.findViewById(R.id.rb_main_mine).performClick();
        // Without a token the mine tab starts LoginWayAc for a result and does not show its
        // fragment.
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginWayAc.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(null, shown(main, MineFragment.class));

        prefs.setToken(AppRun.loginToken());
        prefs.setUserId("10001");
        // Once a token is stored, delivering RESULT_OK to the main screen lets the mine tab open.
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, null);
        AppRun.idle(500);
        assertNotNull(shown(main, MineFragment.class));
    }
}
