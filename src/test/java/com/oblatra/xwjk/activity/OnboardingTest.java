/*
 * Drives the first-login profile steps and the free-plan application through real screens under
 * Robolectric, then checks what the stub server stored. setUp takes the server from AppRun and
 * grants media and camera permissions so that avatar() can open the gallery. Each step takes the
 * screen AppRun.next returns after the previous screen's button, so a screen's action must come
 * before the next call. Small helpers tap grid goals, answer the sex confirm dialog, feed a
 * generated PNG to the picture selector's static result listener and drag the rulers with
 * synthetic touches. The store's users rows are what the final assertions read.
 */
package com.oblatra.xwjk.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.oblatra.xwjk.AppRun;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.mine.PlanGetAc;
import com.oblatra.xwjk.tools.MyPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;

import server.Api;
import server.Store;
import server.StubServer;

/** Setting up the profile after the first login, and applying for the free diet plan. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        server = AppRun.server();
        app = RuntimeEnvironment.getApplication();
        // Granted before any screen opens, because avatar() asserts that tapping the avatar starts
        // another activity.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.CAMERA);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the goal at position in the grid. */
    private static void goal(Activity purpose, int position) {
        GridView gv = purpose.findViewById(R.id.gv_purpose);
        AppRun.idle(200);
        gv.getChildAt(position).performClick();
    }

    /** Taps a sex and answers the confirm dialog. */
    private static void sex(Activity a, int id, boolean confirm) {
        click(a, id);
        // The latest dialog is the confirm dialog that the sex tap just opened; confirm picks its
        // confirm button, otherwise its cancel button.
        ShadowDialog.getLatestDialog().findViewById(confirm ? R.id.btn_confirm_confirm : R.id.btn_confirm_cancel).performClick();
    }

    /** Taps the avatar, and the gallery (an outside screen) hands back one cropped picture; waits for its upload. */
    private void avatar(Activity head) throws IOException {
        click(head, R.id.iv_head_name_head);
        // getNextStartedActivity also takes the gallery intent off the queue, so later assertNull
        // checks on started activities are not disturbed by it.
        assertTrue("the gallery opens", shadowOf(app).getNextStartedActivity() != null);
        File f = new File(app.getCacheDir(), "head.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A 30 by 30 bitmap written as PNG; the same file is read back later to compare byte
            // for byte with what the server keeps.
            Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalMedia m = new LocalMedia();
        m.setCutPath(f.getPath());
        // Calls the selector's static listener directly with one LocalMedia whose cut path is the
        // file, as a finished crop would; the upload then runs, hence the 1500 ms idle.
        PictureSelectionConfig.listener.onResult(Collections.singletonList(m));
        AppRun.idle(1500);
    }

    /** Drags a ruler by dx pixels (left is more) and lets go without a fling. */
    private static void drag(Activity a, int id, float dx) {
        View v = a.findViewById(id);
        // All three events share the down time t; the 950 ms gap between the move and the up keeps
        // the release velocity near zero so the ruler does not fling past the dragged value.
        long t = SystemClock.uptimeMillis();
        // The finger starts at x 2000 and ends at 2000 - dx, so a positive dx moves left and a
        // negative dx moves right.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2000, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 2000 - dx, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 2000 - dx, 10, 0));
        AppRun.idle(300);
    }

    /** Pixels of one whole unit on a ruler (ten ticks of 8dp). */
    private static float unit(Activity a) {
        // 80 dp in pixels for the current density; at density 1 that is 80 px, so 5 * unit is a
        // drag of 400 px, five whole units.
        return 80 * a.getResources().getDisplayMetrics().density;
    }

    @Test
    public void aNewUserSetsUpTheProfileAfterTheFirstLoginAndTheAppShowsIt() throws IOException {
        // Logs in by SMS code: the number is typed, the rule box is checked directly, and the code
        // comes from the stub server.
        LoginCodeAc code = AppRun.open(LoginCodeAc.class);
        LoginTest.type(code, R.id.et_login_code_phone, "13912345678");
        ((CheckBox) code.findViewById(R.id.cb_login_way_rule)).setChecked(true);
        click(code, R.id.btn_login_code_get);
        Activity input = AppRun.next(5000);
        LoginTest.type(input, R.id.code_login_code_input, server.smsCode("13912345678"));
        click(input, R.id.btn_login_code_input);
        Activity done = AppRun.next(5000);
        assertTrue(done instanceof LoginDoneAc);
        // The info button of the login-done screen starts the profile steps.
        click(done, R.id.btn_login_done_info);

        Activity purpose = AppRun.next(3000);
        assertEquals("选择目标", text(purpose, R.id.tv_view_title));
        // Goals 0 and 3 are stored joined by a comma in that order, as the expect field checked
        // further down shows.
        goal(purpose, 0);
        goal(purpose, 3);
        click(purpose, R.id.btn_purpose_next);
        Activity sexAc = AppRun.next(3000);
        // Choosing woman and confirming is stored as sex "2".
        sex(sexAc, R.id.tv_sex_woman, true);

        Activity head = AppRun.next(3000);
        assertTrue(head instanceof HeadNameAc);
        avatar(head);
        LoginTest.type(head, R.id.et_head_name_name, "小林");
        click(head, R.id.btn_head_name_birthday);
        // Done is tapped on the date wheel without turning it, so the default date is used; the
        // button text is read back and compared with the stored birthday.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_wheel_date_done).performClick();
        String birthday = text(head, R.id.btn_head_name_birthday).replace("生日：", "");
        assertTrue(birthday, birthday.matches("\\d{4}-\\d{2}-\\d{2}"));
        click(head, R.id.btn_head_name_next);

        Activity weight = AppRun.next(3000);
        // One whole unit moves a ruler by one: the untouched weight reads 50 (see the next test),
        // so 15 units give 65, and 5 and 8 units give 165 cm and 58 kg.
        drag(weight, R.id.dsr_high, 5 * unit(weight));
        drag(weight, R.id.dsr_weight, 15 * unit(weight));
        drag(weight, R.id.dsr_weight_purpose, 8 * unit(weight));
        assertEquals("165cm", text(weight, R.id.tv_high));
        assertEquals("65kg", text(weight, R.id.tv_weight));
        assertEquals("58kg", text(weight, R.id.tv_weight_purpose));
        click(weight, R.id.btn_weight_next);

        Activity job = AppRun.next(3000);
        RadioGroup jobs = job.findViewById(R.id.rg_job_set);
        // The four professions load from the server; child 1 is stored as occupation "2" with its
        // own label as job.
        assertTrue("the professions load", AppRun.until(() -> jobs.getChildCount() == 4, 5000));
        assertEquals("上班族", ((TextView) jobs.getChildAt(1)).getText().toString());
        jobs.getChildAt(1).performClick();
        // Picking a profession saves the profile at once, with no next button, and then the
        // set-done screen opens.
        assertTrue(AppRun.toast("保存成功", 5000));
        Activity setDone = AppRun.next(3000);
        assertTrue(setDone instanceof SetDoneAc);

        JsonObject u = server.store().find("users", "mobile", "13912345678");
        assertEquals("1", Store.text(u, "isfinish"));
        assertEquals("2", Store.text(u, "sex"));
        assertEquals("小林", Store.text(u, "nickname"));
        assertEquals(birthday, Store.text(u, "birthday"));
        // The avatar URL points under the server's files path, and its bytes match the uploaded
        // PNG.
        assertTrue(Store.text(u, "gyhHeadimg").startsWith(server.base() + "/files/"));
        try (InputStream kept = new URL(Store.text(u, "gyhHeadimg")).openStream()) {
            assertArrayEquals("the picture is kept byte for byte", Files.readAllBytes(new File(app.getCacheDir(), "head.png").toPath()), kept.readAllBytes());
        }
        assertEquals("减脂,记录饮食", Store.text(u, "expect"));
        assertEquals("2", Store.text(u, "occupation"));
        assertEquals("上班族", Store.text(u, "job"));
        assertEquals(165.0, u.get("height").getAsDouble(), 0.01);
        assertEquals(65.0, u.get("weight").getAsDouble(), 0.01);
        assertEquals(58.0, u.get("targetWeight").getAsDouble(), 0.01);

        // The set-done screen reuses the login-done button id to go on to the main screen.
        click(setDone, R.id.btn_login_done_info);
        Activity main = AppRun.next(3000);
        assertTrue(main instanceof MainAc2);
        click(main, R.id.rb_main_mine);
        assertTrue("the mine tab shows the name", AppRun.until(() -> "小林".equals(text(main, R.id.tv_mine_name)), 5000));
        AppRun.idle(500);
        // After 500 ms no further activity has been started, so the finished profile does not send
        // the user back into the steps.
        assertNull("a finished profile is not asked again", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void eachStepRefusesWhatItLacksAndTheRulersKeepTheirRange() throws IOException {
        // Each step is opened on its own here rather than reached through the flow, so every
        // refusal can be checked in isolation.
        Activity purpose = AppRun.open(new Intent(app, PurposeAc.class));
        click(purpose, R.id.btn_purpose_next);
        assertEquals("请选择您的目标", ShadowToast.getTextOfLatestToast());
        goal(purpose, 1);
        goal(purpose, 1);
        click(purpose, R.id.btn_purpose_next);
        assertEquals("a goal tapped twice is unchosen", "请选择您的目标", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        Activity sexAc = AppRun.open(SexAc.class);
        sex(sexAc, R.id.tv_sex_man, false);
        assertNull("no sex chosen, no next step", shadowOf(app).getNextStartedActivity());
        // Cancelling the confirm leaves the sex unset in PurposeAc's static saveInfoResponse,
        // which holds the profile as the steps fill it.
        assertNull(PurposeAc.saveInfoResponse.sex);

        // The head step checks avatar, then name, then birthday, one toast at a time; a name of
        // spaces counts as no name.
        Activity head = AppRun.open(HeadNameAc.class);
        click(head, R.id.btn_head_name_next);
        assertEquals("请上传您的头像", ShadowToast.getTextOfLatestToast());
        avatar(head);
        LoginTest.type(head, R.id.et_head_name_name, "   ");
        click(head, R.id.btn_head_name_next);
        assertEquals("请输入您的姓名", ShadowToast.getTextOfLatestToast());
        LoginTest.type(head, R.id.et_head_name_name, "小林");
        click(head, R.id.btn_head_name_next);
        assertEquals("请选择您的生日", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        Activity weight = AppRun.open(WeightAc.class);
        // From 50 a drag of 30 units down would reach 20, but the target weight stops at 40; 200
        // units up on the height stop at 250.
        drag(weight, R.id.dsr_weight_purpose, -30 * unit(weight));
        drag(weight, R.id.dsr_high, 200 * unit(weight));
        assertEquals("the target weight stops at 40", "40kg", text(weight, R.id.tv_weight_purpose));
        assertEquals("250cm", text(weight, R.id.tv_high));
        click(weight, R.id.btn_weight_next);
        // Dragged values are stored with one decimal, while the untouched weight stays "50".
        assertEquals("40.0", PurposeAc.saveInfoResponse.purposeWeight);
        assertEquals("250.0", PurposeAc.saveInfoResponse.height);
        assertEquals("50", PurposeAc.saveInfoResponse.weight);

        // The upload endpoint now answers 500 with an empty body, so the avatar upload fails and
        // must close its loading dialog and show a toast.
        server.on("/member/api/member/uploaders", false, r -> new Api.Raw(500, "text/plain", new byte[0]));
        Activity failed = AppRun.open(HeadNameAc.class);
        avatar(failed);
        assertTrue("a failed upload ends its loading and says so", AppRun.toast("上传图片失败", 3000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Opens the plan screen and waits until the offer text loaded from the server is shown.
     */
    private PlanGetAc planGet() {
        PlanGetAc plan = AppRun.open(new Intent(app, PlanGetAc.class));
        assertTrue("the offer shows", AppRun.until(() -> text(plan, R.id.tv_plan_get).startsWith("免费领取7天"), 5000));
        return plan;
    }

    @Test
    public void theSeededUserAppliesForTheFreePlanOnce() {
        MyPreferences prefs = MyPreferences.getInstance(app);
        // The token and user id of the store's seeded user 10001 stand for a logged-in session.
        prefs.setToken(AppRun.loginToken());
        prefs.setUserId("10001");
        PlanGetAc plan = planGet();
        click(plan, R.id.btn_plan_get);
        assertTrue(AppRun.toast("领取成功", 5000));
        assertTrue(plan.isFinishing());
        // A successful application records plan "f1" on the user; the second application at the
        // next line is refused by the server.
        assertEquals("f1", Store.text(server.store().find("users", "uid", "10001"), "recipeFreeId"));

        click(planGet(), R.id.btn_plan_get);
        assertTrue(AppRun.toast("您已领取过免费方案", 5000));
    }

    @Test
    public void anUnfinishedProfileIsSentToFillItInBeforeApplying() throws IOException {
        MyPreferences prefs = MyPreferences.getInstance(app);
        prefs.setToken(AppRun.loginToken());
        prefs.setUserId("10001");
        JsonObject u = server.store().find("users", "uid", "10001");
        // Changing the stored row marks the user's profile as unfinished before the plan screen
        // asks for it.
        u.addProperty("isfinish", "0");
        PlanGetAc plan = planGet();
        click(plan, R.id.btn_plan_get);
        Activity purpose = AppRun.next(5000);
        assertTrue(purpose instanceof PurposeAc);
        // Applying opens the profile steps with the flag "plan", and no plan is granted yet.
        assertEquals("plan", PurposeAc.saveInfoResponse.flag);
        assertEquals("", Store.text(u, "recipeFreeId"));

        // the profile saved at the last step goes back through each step towards the plan
        goal(purpose, 0);
        click(purpose, R.id.btn_purpose_next);
        sex(AppRun.next(3000), R.id.tv_sex_woman, true);
        Activity head = AppRun.next(3000);
        avatar(head);
        LoginTest.type(head, R.id.et_head_name_name, "小林");
        click(head, R.id.btn_head_name_birthday);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_wheel_date_done).performClick();
        click(head, R.id.btn_head_name_next);
        // The head step starts the weight step for a result; handing RESULT_OK back makes the head
        // step finish with RESULT_OK too, passing the result back along the chain.
        Intent toWeight = shadowOf(head).getNextStartedActivityForResult().intent;
        shadowOf(head).receiveResult(toWeight, Activity.RESULT_OK, null);
        assertTrue(head.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(head).getResultCode());
    }
}
