/*
 * Drives the basic-information form under Robolectric against the stub server, as a signed-in
 * user, and checks both what the screens show and what the server stores. Each test opens screens
 * through AppRun and taps views directly or inside the latest dialog. When a child screen
 * finishes, its result is handed back to the caller by hand with back. The first test walks the
 * whole form through its job, sport, rest and area screens, saves it, then reopens it to read the
 * saved values. The second checks each sub-screen's validation toasts and a refusal coming from
 * the server.
 */
package com.oblatra.xwjk.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.oblatra.xwjk.AppRun;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.mine.SelectArea2Activity;
import com.oblatra.xwjk.mine.SelectArea3Activity;
import com.oblatra.xwjk.mine.SelectAreaActivity;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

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
import java.util.ArrayList;
import java.util.Collections;

import server.Store;
import server.StubServer;

/** The older health form (BasicInfoActivity) with its job, sport, rest and area screens and its select dialogs. */
@RunWith(RobolectricTestRunner.class)
public class BasicInfoTest {
    /**
     * The run's stub server; its store is read after a save to check what was written.
     */
    private StubServer server;

    @Before
    public void setUp() {
        // The server is fetched and the login runs before each test, so every screen opened
        // afterwards starts signed in.
        server = AppRun.server();
        AppRun.logIn();
    }

    private static String text(Activity a, int id) {
        // Casts to TextView, so the id must name a TextView or a subclass such as EditText; an id
        // missing from the screen throws NullPointerException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Taps the view of the dialog showing now. */
    private static void pick(int id) {
        // Only the most recently shown dialog is searched, so this must follow right after the tap
        // that opens the dialog.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** The view under root that shows this text, or null. */
    private static View withText(View root, String text) {
        // Depth-first search: an exact text match is returned before its siblings are visited, so
        // with several matches the first in child order wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
            return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null)
                    return v;
            }
        // Leaves that are not TextViews, and groups with no match below them, give null.
        return null;
    }

    /** The screen's result handed back to the screen that started it. */
    private static void back(Activity caller, Activity callee) {
        // The callee must already have called finish, otherwise there is no result to forward and
        // the assertion fails.
        assertTrue(callee.isFinishing());
        // Replays the callee's result code and data into the caller's onActivityResult, keyed by
        // the intent that started the callee, as if the system had returned it.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /** Taps the row of a list screen that shows name, once the list has loaded. */
    private static void tapRow(Activity a, String name) {
        ListView list = a.findViewById(R.id.lv_list);
        // The list loads from the server asynchronously, so this waits up to five seconds for the
        // adapter to fill.
        assertTrue(AppRun.until(() -> list.getAdapter().getCount() > 0, 5000));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter without a convertView, only to read its
            // text. The click then passes that row, with its position as both position and id.
            View row = list.getAdapter().getView(i, null, list);
            if (withText(row, name) != null) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        // Reached when no row shows the name, including when the list loaded other rows.
        throw new AssertionError("no row " + name);
    }

    /** A picture file, as the gallery's crop leaves it. */
    private static File picture() {
        // Written to the app cache, so the file exists on disk when the form reads the crop path.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "head.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A blank 30 by 30 bitmap compressed to PNG gives a real, decodable image file.
            Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return f;
    }

    @Test
    public void theFormIsFilledThroughItsScreensAndDialogsAndSaved() {
        BasicInfoActivity basic = AppRun.open(BasicInfoActivity.class);
        EditText name = basic.findViewById(R.id.et_name);
        // The form fills in from the server after opening; the seeded name appearing shows the
        // load finished before anything is edited.
        assertTrue(AppRun.until(() -> "张健".equals(name.getText().toString()), 5000));
        // The phone number comes back masked, with its middle digits hidden.
        assertEquals("138****0000", text(basic, R.id.tv_phone));
        assertEquals("男", text(basic, R.id.tv_sex));
        name.setText("张小健");
        click(basic, R.id.fl_sex);
        Dialog sex = ShadowDialog.getLatestDialog();
        // The sex dialog's choices are found by their text rather than by id.
        withText(sex.getWindow().getDecorView(), "女").performClick();
        click(basic, R.id.fl_shape);
        pick(R.id.tv_select_habitus_normal);
        click(basic, R.id.fl_height);
        // Confirming the height wheel without scrolling keeps its default, which the next line
        // expects to read 170cm.
        pick(R.id.tv_wheel_height_done);
        assertEquals("170cm", text(basic, R.id.tv_height));

        click(basic, R.id.fl_head);
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择").performClick();
        // The gallery is not run. Its starting intent is taken, and a result with one photo whose
        // crop path points at the picture file is replayed into the form.
        Intent gallery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        LocalMedia photo = new LocalMedia();
        photo.setCutPath(picture().getPath());
        shadowOf(basic).receiveResult(gallery, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(photo))));
        // Gives the photo's upload time to finish before the next screen opens.
        AppRun.idle(2000);

        click(basic, R.id.fl_job);
        Activity job = AppRun.next(3000);
        assertTrue(job instanceof JobActivity);
        AppRun.idle(500);
        ((TextView) job.findViewById(R.id.et_job)).setText("教师");
        click(job, R.id.layout_basic_job_strength);
        // Strength option 3 is later stored as job_type 3 and shown after the job text as a
        // light-work label.
        pick(R.id.tv_select_jobstatus_3);
        // The title bar's action confirms the sub-screen, which finishes with its result.
        click(job, R.id.flayout_view_title);
        back(basic, job);
        assertEquals("教师，轻体力", text(basic, R.id.tv_job));

        click(basic, R.id.fl_sport);
        Activity sport = AppRun.next(3000);
        assertTrue(sport instanceof SportActivity);
        ViewGroup labels = sport.findViewById(R.id.lbl_sport_label);
        // Four sport labels load from the server as checkable views; waiting for all four keeps
        // the indexes below valid.
        assertTrue(AppRun.until(() -> labels.getChildCount() == 4, 5000));
        click(sport, R.id.layout_sport_status);
        pick(R.id.tv_select_physical_3);
        ((CompoundButton) labels.getChildAt(0)).performClick();
        ((CompoundButton) labels.getChildAt(1)).performClick();
        // The summary joins the activity level and the two checked label names with commas, while
        // the store keeps level 3 and the names apart.
        click(sport, R.id.flayout_view_title);
        back(basic, sport);
        assertEquals("活跃,跑步,游泳", text(basic, R.id.tv_sport_status));

        click(basic, R.id.fl_rest);
        Activity rest = AppRun.next(3000);
        assertTrue(rest instanceof RestActivity);
        click(rest, R.id.fl_rest1);
        // These picks are stored as habit 4, issmoke 0 and isdrink 1.
        pick(R.id.tv_select_rest_4);
        click(rest, R.id.rb_smoke_no);
        click(rest, R.id.rb_drink_yes);
        click(rest, R.id.rb_ismed_no);
        click(rest, R.id.flayout_view_title);
        back(basic, rest);
        assertEquals("没有恶习", text(basic, R.id.tv_rest));

        click(basic, R.id.fl_address);
        Activity province = AppRun.next(3000);
        assertTrue(province instanceof SelectAreaActivity);
        // The area is chosen over three nested list screens; tapping a row in each one starts the
        // next.
        tapRow(province, "北京市");
        Activity city = AppRun.next(3000);
        assertTrue(city instanceof SelectArea2Activity);
        tapRow(city, "北京市");
        Activity district = AppRun.next(3000);
        assertTrue(district instanceof SelectArea3Activity);
        tapRow(district, "朝阳区");
        // Results go back innermost first, district to city to province to form, so each level can
        // pass the choice up in turn.
        back(city, district);
        back(province, city);
        back(basic, province);
        assertEquals("朝阳区", text(basic, R.id.tv_address));

        click(basic, R.id.flayout_view_title);
        // Saving is asynchronous, so the success toast is awaited before the store is read.
        assertTrue(AppRun.toast("保存成功", 5000));
        assertTrue(basic.isFinishing());
        JsonObject u = server.store().find("users", "uid", "10001");
        assertEquals("张小健", Store.text(u, "realname"));
        assertEquals("2", Store.text(u, "sex"));
        assertEquals("2", Store.text(u, "shape"));
        // Height is stored as a decimal string, so 170 becomes 170.0.
        assertEquals("170.0", Store.text(u, "height"));
        assertEquals("教师", Store.text(u, "job"));
        assertEquals("3", Store.text(u, "job_type"));
        assertEquals("3", Store.text(u, "sports"));
        assertEquals("跑步,游泳", Store.text(u, "sports_text"));
        assertEquals("4", Store.text(u, "habit"));
        assertEquals("0", Store.text(u, "issmoke"));
        assertEquals("1", Store.text(u, "isdrink"));
        assertEquals("110105", Store.text(u, "region_code"));
        // The photo was uploaded, and its stored address points into the stub server's file area.
        assertTrue("the photo is kept", Store.text(u, "zfg_headimg").startsWith(server.base() + "/files/"));

        // A fresh form reads the saved values back from the server.
        BasicInfoActivity again = AppRun.open(BasicInfoActivity.class);
        assertTrue("the saved form reads back", AppRun.until(() -> "教师，轻体力".equals(text(again, R.id.tv_job)), 5000));
        // Stored shape 2 is shown as the body-shape label picked earlier.
        assertEquals("标准", text(again, R.id.tv_habitus));
    }

    @Test
    public void theFormsRefuseWhatTheyCheckAndTheServerRefusalIsShown() {
        // Opened alone, the job screen checks one field at a time. With nothing filled it asks for
        // the job, then, once a job is typed, for the strength.
        JobActivity job = AppRun.open(JobActivity.class);
        AppRun.idle(500);
        click(job, R.id.flayout_view_title);
        assertEquals("请输入您的职业", ShadowToast.getTextOfLatestToast());
        ((TextView) job.findViewById(R.id.et_job)).setText("教师");
        click(job, R.id.flayout_view_title);
        assertEquals("请选择体力", ShadowToast.getTextOfLatestToast());

        // The empty label string means no sport starts checked.
        SportActivity sport = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), SportActivity.class).putExtra("sportLabelsStr", ""));
        ViewGroup labels = sport.findViewById(R.id.lbl_sport_label);
        assertTrue(AppRun.until(() -> labels.getChildCount() == 4, 5000));
        click(sport, R.id.flayout_view_title);
        assertEquals("请选择运动情况", ShadowToast.getTextOfLatestToast());
        click(sport, R.id.layout_sport_status);
        pick(R.id.tv_select_physical_1);
        click(sport, R.id.flayout_view_title);
        assertEquals("请选择运动方式", ShadowToast.getTextOfLatestToast());
        // Checking all four labels exceeds the limit of three, so the fourth tap gives the limit
        // toast.
        for (int i = 0; i < 4; i++)
            ((CompoundButton) labels.getChildAt(i)).performClick();
        assertEquals("最多可选择3个运动方式", ShadowToast.getTextOfLatestToast());

        // Every earlier choice is passed as an empty string, so the checks meet a blank form.
        RestActivity rest = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), RestActivity.class)
                .putExtra("restIdStr", "").putExtra("restStr", "").putExtra("smokeStr", "").putExtra("drinkStr", "").putExtra("medStr", ""));
        click(rest, R.id.flayout_view_title);
        assertEquals("请选择作息习惯", ShadowToast.getTextOfLatestToast());
        click(rest, R.id.fl_rest1);
        pick(R.id.tv_select_rest_1);
        click(rest, R.id.flayout_view_title);
        assertEquals("请选择是否吸烟", ShadowToast.getTextOfLatestToast());

        BasicInfoActivity basic = AppRun.open(BasicInfoActivity.class);
        EditText name = basic.findViewById(R.id.et_name);
        assertTrue(AppRun.until(() -> "张健".equals(name.getText().toString()), 5000));
        // The name is cleared only after the load, so the load cannot fill it back in.
        name.setText("");
        click(basic, R.id.flayout_view_title);
        // The empty name passes the form's own checks and is refused by the server, whose message
        // is shown as a toast.
        assertTrue("the server wants a name", AppRun.toast("请输入姓名", 5000));
        // After the refusal the form stays open and the stored name is unchanged.
        assertFalse(basic.isFinishing());
        assertEquals("张健", Store.text(server.store().find("users", "uid", "10001"), "realname"));
    }
}
