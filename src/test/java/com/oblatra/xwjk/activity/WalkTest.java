/*
 * Walks through the first screens on a 360 by 740 dp xhdpi phone with native graphics, tapping
 * only through Screens.touch and checking each window with Screens.faults. The path runs from
 * launch through consent, the notification prompt, SMS login from the discovery tab, the discovery
 * tab's popup and dialog, the post editor, and the remaining tabs. tap fails when a view does not
 * take the touch, and sees fails when a window reports any fault, naming the screen. The test
 * starts the server itself, and the @After method closes the screens and stops it.
 */
package com.oblatra.xwjk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblatra.xwjk.AppRun;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.Screens;
import com.oblatra.xwjk.tools.MyPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import server.StubServer;

/** On a phone of 360 by 740 dp a person reaches the screens near the start by touch and sees their controls. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class WalkTest {
    private StubServer server;

    /** This graphics mode runs in a sandbox of its own: its screens, socket and server end here. */
    @After
    public void closeTheApp() {
        AppRun.closeScreens();
        server.stop();
    }

    /**
     * Idles 500 ms so the window is drawn, then expects an empty fault list; the screen name is
     * the failure message.
     */
    private static void sees(View window, String screen) {
        AppRun.idle(500);
        assertEquals(screen, List.of(), Screens.faults(window));
    }

    private static void sees(Activity a) {
        sees(a.getWindow().getDecorView(), a.getClass().getSimpleName());
    }

    private static void tap(View window, int id) {
        View v = window.findViewById(id);
        // The failure message names the view by its resource entry name.
        assertTrue(v.getResources().getResourceEntryName(id) + " takes a touch", Screens.touch(v));
    }

    private static void tap(Activity a, int id) {
        tap(a.getWindow().getDecorView(), id);
    }

    private static void type(Activity a, int id, String text) {
        // Taps the field first, as a person would focus it, then sets the text directly.
        tap(a, id);
        ((TextView) a.findViewById(id)).setText(text);
    }

    @Test
    public void aPersonSignsInAndOpensEachTabByTouch() {
        server = AppRun.server();
        // Notifications are off so that the prompt dialog appears when the main screen opens.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        AppRun.open(WelcomeAc.class);
        Activity rule = AppRun.next(8000);
        sees(rule);
        tap(rule, R.id.btn_rule_yes);

        MainAc2 main = (MainAc2) AppRun.next(3000);
        Dialog prompt = ShadowDialog.getLatestDialog();
        sees(prompt.getWindow().getDecorView(), "the notification prompt");
        tap(prompt.getWindow().getDecorView(), R.id.btn_confirm_cancel);
        sees(main);

        tap(main, R.id.rb_main_discovery);
        // peek leaves the login request queued and keeps its intent, which is answered with
        // RESULT_OK once the token exists.
        Intent login = shadowOf(main).peekNextStartedActivityForResult().intent;
        // The first screen started after the gated tap is passed over; the second is the code
        // login screen that is typed into.
        AppRun.next(3000);
        Activity code = AppRun.next(3000);
        sees(code);
        type(code, R.id.et_login_code_phone, "13800000000");
        tap(code, R.id.cb_login_way_rule);
        tap(code, R.id.btn_login_code_get);
        Activity input = AppRun.next(5000);
        sees(input);
        type(input, R.id.code_login_code_input, server.smsCode("13800000000"));
        tap(input, R.id.btn_login_code_input);
        MyPreferences prefs = MyPreferences.getInstance(RuntimeEnvironment.getApplication());
        // Waits until the login has stored a token before handing the result back to the main
        // screen.
        assertTrue(AppRun.until(() -> !prefs.getToken().isEmpty(), 5000));
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
        sees(main);
        tap(main, R.id.tv_dynamic_type);
        PopupWindow kinds = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        sees(kinds.getContentView().getRootView(), "the post kinds");
        kinds.dismiss();
        tap(main, R.id.iv_more);
        Dialog more = ShadowDialog.getLatestDialog();
        sees(more.getWindow().getDecorView(), "a post's more dialog");
        more.dismiss();
        tap(main, R.id.iv_find_edit);
        sees(AppRun.next(3000));

        for (int tab : new int[]{R.id.rb_main_health_record, R.id.rb_main_mine, R.id.rb_main_home}) {
            tap(main, tab);
            sees(main);
        }
    }
}
