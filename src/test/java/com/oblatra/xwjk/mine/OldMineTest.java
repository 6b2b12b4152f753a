/*
 * Robolectric tests drive the app's older mine screens against the same StubServer, covering
 * settings, password change, collections, lessons, report files, feedback, tasks with the daily
 * sign-in, and the wallet. Setup logs in and grants the media and camera permissions for every
 * test. Helpers wait for list adapters to reach an expected count, unwrapping header adapters
 * where present, and find views by their text. addPicture goes through the real picker launch by
 * intercepting its started activity and delivering a PictureSelector result. Some checks read the
 * store after an action, others the intents a screen starts, and one moves a wheel date picker by
 * synthetic touch and forced redraws.
 */
package com.oblatra.xwjk.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.oblatra.xwjk.AppRun;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.LoginActivity;
import com.oblatra.xwjk.activity.MainActivity;
import com.oblatra.xwjk.kroom.LessonDetailsActivity;
import com.oblatra.xwjk.mine.Fragment.ArticleFragment;
import com.oblatra.xwjk.mine.Fragment.CourseFragment;
import com.oblatra.xwjk.mine.Fragment.DynamicFragment;
import com.oblatra.xwjk.response.CollectArticleResponse;
import com.oblatra.xwjk.response.CollectCourseResponse;
import com.oblatra.xwjk.response.CollectDynamicResponse;
import com.oblatra.xwjk.response.MyLessonListResponse;
import com.oblatra.xwjk.response.WalletListResponse;
import com.oblatra.xwjk.view.wheeltime.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;

import server.Api;
import server.StubServer;

/** The older mine screens: settings, password, about, collections, lessons, report files, feedback, tasks, sign-in, wallet. */
@RunWith(RobolectricTestRunner.class)
public class OldMineTest {
    /**
     * The stub server for the current test, seeded and read back by each test.
     */
    private StubServer server;

    /**
     * Runs before each test: signs in and grants the media and camera permissions, so no picker or
     * camera path stops to ask.
     */
    @Before
    public void setUp() {
        server = AppRun.server();
        AppRun.logIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.CAMERA);
    }

    /**
     * Returns the list's real row adapter: the wrapped one when the list has a header or footer,
     * otherwise the adapter itself.
     */
    private static Adapter rows(ListView list) {
        Adapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter h ? h.getWrappedAdapter() : a;
    }

    /**
     * Waits up to 3000 ms until the list has an adapter with exactly count rows, failing the test
     * otherwise.
     */
    private static ListView list(Activity a, int id, int count) {
        ListView list = a.findViewById(id);
        assertTrue(AppRun.until(() -> list.getAdapter() != null && rows(list).getCount() == count, 3000));
        return list;
    }

    /**
     * Waits for a fragment of the given type, but does not assert that wait; if none appears,
     * findFirst().get() throws NoSuchElementException. The row-count wait is asserted, labelled
     * with the fragment's class name.
     */
    private static ListView tab(FragmentActivity a, Class<? extends Fragment> type, int count) {
        AppRun.until(() -> a.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance), 3000);
        Fragment f = a.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get();
        ListView list = f.getView().findViewById(R.id.lv_list);
        assertTrue(type.getSimpleName(), AppRun.until(() -> list.getAdapter() != null && rows(list).getCount() == count, 3000));
        return list;
    }

    /**
     * Expects a TextView under that id; any other view type throws ClassCastException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The first view under root that shows this text. */
    private static View find(View root, String text) {
        // contentEquals compares the shown CharSequence by content, so styled text with the same
        // characters still matches.
        if (root instanceof TextView t && text.contentEquals(t.getText()))
            return root;
        // Searches depth first in child order and returns the first match found, or null when
        // nothing under root shows the text.
        if (root instanceof ViewGroup g)
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = find(g.getChildAt(i), text);
                if (v != null)
                    return v;
            }
        return null;
    }

    /** Taps the grid's add cell, picks from the album, and hands back one picture as the picker would. */
    private static void addPicture(Activity a, int grid) throws IOException {
        AdapterView<?> g = a.findViewById(grid);
        AppRun.idle(900); // the picker's double-click guard (800 ms of real time) lets this click through
        // Builds the last grid cell, the add cell, straight from the adapter and taps its add
        // image.
        g.getAdapter().getView(g.getAdapter().getCount() - 1, null, g).findViewById(R.id.iv_adapter_add_pic).performClick();
        // Chooses the album from the dialog the add cell shows; if that text is absent, find
        // returns null and this throws NullPointerException.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择").performClick();
        // Takes the picker intent the album choice started for a result, so the result below is
        // matched to that request.
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        // Each call writes the same report.png in the cache, overwriting the last one.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "report.png");
        try (FileOutputStream o = new FileOutputStream(f)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        LocalMedia m = new LocalMedia();
        m.setPath(f.getPath());
        // Marked compressed with the compress path set, so the screen can take the compressed file
        // as the one to upload.
        m.setCompressPath(f.getPath());
        m.setCompressed(true);
        m.setMimeType("image/png");
        // Hands the picked media back through onActivityResult, as the picker's own screen would.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(m))));
    }

    @Test
    public void settingsChangeThePasswordAndShowTheLatestVersion() {
        // The latest version is seeded as 1.1.0, so the about screen should show 最新版本v1.1.0.
        server.store().config("appVersion").addProperty("version", "1.1.0");
        Activity set = AppRun.open(SetActivity.class);
        // The change-password row stays hidden until it becomes visible, so the test waits before
        // tapping it.
        assertTrue(AppRun.until(() -> set.findViewById(R.id.tv_change_password).getVisibility() == View.VISIBLE, 3000));
        set.findViewById(R.id.tv_about).performClick();
        Activity about = AppRun.next(3000);
        assertTrue(AppRun.until(() -> "最新版本v1.1.0".equals(text(about, R.id.tv_about_version_new)), 3000));

        set.findViewById(R.id.tv_change_password).performClick();
        Activity pwd = AppRun.next(3000);
        type(pwd, R.id.change_old_password, "123456");
        type(pwd, R.id.change_new_password, "654321");
        type(pwd, R.id.change_new_password_again, "654321");
        pwd.findViewById(R.id.change_button).performClick();
        assertTrue(AppRun.toast("密码修改成功，请重新登录", 5000));
        // The new password must have reached the store.
        assertEquals("654321", server.store().find("users", "uid", "10001").get("password").getAsString());
        // A successful change ends the session and opens the login screen.
        assertTrue(AppRun.next(3000) instanceof LoginActivity);
    }

    @Test
    public void collectionsAndMyLessonsListWhatIsStored() {
        JsonObject course = new JsonObject(), article = new JsonObject(), play = new JsonObject();
        course.addProperty("uid", "10001");
        course.addProperty("cid", "1");
        server.store().add("courseCollects", course);
        article.addProperty("uid", "10001");
        article.addProperty("articleId", "2");
        server.store().add("articleCollects", article);
        play.addProperty("uid", "10001");
        play.addProperty("cid", "1");
        play.addProperty("vid", "11");
        // The play record names course 1 and video 11, which lists course 1 under my lessons.
        server.store().add("coursePlays", play);

        CollectActivity collect = AppRun.open(CollectActivity.class);
        ListView courses = tab(collect, CourseFragment.class, 1);
        assertEquals("21天减脂入门", ((CollectCourseResponse.CourseList) rows(courses).getItem(0)).title);
        // Position 1 is the first data row under the list header; the started intent carries the
        // course id as lessonId.
        courses.performItemClick(null, 1, 1);
        assertEquals("1", shadowOf(collect).getNextStartedActivity().getStringExtra("lessonId"));
        collect.findViewById(R.id.rg_collect_article).performClick();
        // The expected title is read from the store's article 2, so the check does not depend on
        // the seeded text.
        assertEquals(server.store().find("articles", "id", "2").get("title").getAsString(),
                ((CollectArticleResponse.ArticleList) rows(tab(collect, ArticleFragment.class, 1)).getItem(0)).title);
        collect.findViewById(R.id.rg_collect_dynamic).performClick();
        assertEquals("早餐吃对了，一天都不饿：燕麦、鸡蛋加一杯牛奶。",
                ((CollectDynamicResponse.DynamicList) rows(tab(collect, DynamicFragment.class, 1)).getItem(0)).content);

        Activity lessons = AppRun.open(MyLessonActivity.class);
        ListView mine = list(lessons, R.id.xlv_list, 1);
        assertEquals("21天减脂入门", ((MyLessonListResponse.MyLessonList) rows(mine).getItem(0)).title);
        // Opening a lesson passes its course id, "1", as lessonId rather than the video id 11.
        mine.performItemClick(null, 1, 1);
        Intent open = shadowOf(lessons).getNextStartedActivity();
        assertEquals(LessonDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra("lessonId"));
    }

    @Test
    public void reportFilesOpenAndAReportIsUploaded() throws Exception {
        Activity files = AppRun.open(FileManageActivity.class);
        ((ListView) files.findViewById(R.id.xlv_list)).performItemClick(null, 1, 1);
        Activity reports = AppRun.next(3000);
        assertTrue(reports instanceof FileActivity);
        ((ListView) reports.findViewById(R.id.xlv_list)).performItemClick(null, 1, 1);
        assertTrue(AppRun.next(3000) instanceof FileDetailsActivity);

        files.findViewById(R.id.flayout_view_title).performClick();
        // The upload menu is a private popupWindow field, reached by reflection; renaming that
        // field breaks this test.
        Field f = FileManageActivity.class.getDeclaredField("popupWindow");
        f.setAccessible(true);
        ((PopupWindow) f.get(files)).getContentView().findViewById(R.id.tv_file_add_upload).performClick();
        Activity upload = AppRun.next(3000);
        assertTrue(upload instanceof UploadFileActivity);
        addPicture(upload, R.id.mgv_upload_file_pic);
        AdapterView<?> grid = upload.findViewById(R.id.mgv_upload_file_pic);
        // The add cell stays after the picture, so one upload gives 2 cells.
        assertTrue(AppRun.until(() -> grid.getAdapter().getCount() == 2, 5000)); // the picture and the add cell
        // Item 0 is the uploaded picture, stored as the server's file URL.
        String url = (String) grid.getAdapter().getItem(0);
        assertTrue(url, url.startsWith(server.base() + "/files/"));
    }

    @Test
    public void aFeedbackPictureWhoseUploadFailsIsNotKept() throws Exception {
        // Overrides that route so every call to it fails with the message 上传失败.
        server.on("/legacy?action=12", false, r -> {
            throw Api.fail("上传失败");
        });
        Activity fb = AppRun.open(FreeBackAc.class);
        addPicture(fb, R.id.mgv_set_freeback_pic);
        assertTrue(AppRun.toast("上传失败", 5000));
        assertEquals(1, ((AdapterView<?>) fb.findViewById(R.id.mgv_set_freeback_pic)).getAdapter().getCount()); // the add cell alone
    }

    @Test
    public void feedbackIsSentWithItsPicture() throws Exception {
        Activity fb = AppRun.open(FreeBackAc.class);
        addPicture(fb, R.id.mgv_set_freeback_pic);
        // Gives the picture's upload time to finish before the text is typed and submitted.
        AppRun.idle(1500);
        type(fb, R.id.et_feed_back_content, "打卡页面希望能加上饮水记录");
        // The counter shows characters typed out of 300; the text has 13 characters.
        assertEquals("13/300", text(fb, R.id.tv_feed_back_count));
        fb.findViewById(R.id.btn_feed_back_submit).performClick();
        assertTrue(AppRun.toast("提交成功，感谢您的反馈", 5000));
        assertTrue(fb.isFinishing());
        // The first feedbacks row is taken as the one just sent.
        JsonObject row = server.store().rows("feedbacks").get(0);
        assertEquals("打卡页面希望能加上饮水记录", row.get("content").getAsString());
        assertTrue(row.get("images").getAsString().startsWith(server.base() + "/files/"));
    }

    @Test
    public void mainActivitySignsInDailyAndTheTaskCentreShowsIt() {
        Activity tasks = AppRun.open(TaskActivity.class);
        // The task centre lists 11 tasks; index 10, the last, is the daily sign-in, still marked
        // as to do.
        ListView daily = list(tasks, R.id.xlv_task_list, 11);
        View sign = rows(daily).getView(10, null, daily);
        assertEquals("每日签到", ((TextView) sign.findViewById(R.id.tv_adapter_task_title)).getText().toString());
        assertEquals("去完成", ((TextView) sign.findViewById(R.id.tv_adapter_task_go)).getText().toString());

        // Opening the main screen signs in for the day and shows a dialog, which the test waits
        // for by its streak label.
        AppRun.open(MainActivity.class);
        assertTrue(AppRun.until(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_task_qd_day) != null, 5000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("已连续签到3天", ((TextView) dialog.findViewById(R.id.tv_task_qd_day)).getText().toString());
        // The sign-in must have updated the gold total on the user row.
        assertEquals(205, server.store().find("users", "uid", "10001").get("goldTotal").getAsInt());
        dialog.findViewById(R.id.tv_task_qd_dismiss).performClick();

        // A fresh task screen reloads the tasks, so the sign-in row now shows as done.
        Activity again = AppRun.open(TaskActivity.class);
        ListView done = list(again, R.id.xlv_task_list, 11);
        assertEquals("已完成", ((TextView) rows(done).getView(10, null, done).findViewById(R.id.tv_adapter_task_go)).getText().toString());
    }

    @Test
    public void theWalletShowsItsBalanceAndEachMonthsTransactions() {
        Activity wallet = AppRun.open(WalletActivity.class);
        // The balance arrives from the server after the screen opens, hence the wait.
        assertTrue(AppRun.until(() -> "50.0".equals(text(wallet, R.id.tv_wallet_total)), 3000));
        ListView list = list(wallet, R.id.xlv_wallet_list, 1);
        assertEquals("购买课程", ((WalletListResponse.WalletList) rows(list).getItem(0)).title);
        // The income tab reloads the same list view, so its first row changes to the top-up.
        wallet.findViewById(R.id.rb_wallet_in).performClick();
        assertTrue(AppRun.until(() -> "充值".equals(((WalletListResponse.WalletList) rows(list).getItem(0)).title), 3000));

        wallet.findViewById(R.id.rb_wallet_out).performClick();
        wallet.findViewById(R.id.tv_wallet_date).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The picker should end on last month; when the current month is January, last month falls
        // in the previous year, so the year wheel also moves up a row.
        LocalDate last = LocalDate.now().minusMonths(1);
        if (last.getYear() != LocalDate.now().getYear())
            tapRowAbove(picker.findViewById(R.id.wheel_year));
        tapRowAbove(picker.findViewById(R.id.wheel_month));
        picker.findViewById(R.id.tv_wheel_date_done).performClick();
        // The label is the year, 年, the month padded to two digits, and 月; month 3 gives 03月.
        assertEquals(last.getYear() + "年" + String.format("%02d", last.getMonthValue()) + "月", text(wallet, R.id.tv_wallet_date));
        assertTrue(AppRun.until(() -> rows(list).getCount() == 1
                && "在线抢答".equals(((WalletListResponse.WalletList) rows(list).getItem(0)).title), 3000));
    }

    /** A tap on the wheel's row just above the middle, which brings that row to the middle as the frames run. */
    private static void tapRowAbove(WheelView wheel) {
        AppRun.idle(300);
        // Aims a row above the middle: with a height of 700, y = 350 - 100 = 250.
        float y = wheel.getHeight() / 2f - wheel.getHeight() / 7f;
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart make a tap rather than a drag.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
        // the frames that run the wheel's settling animation
        View root = wheel.getRootView();
        // The bitmap takes the root's size, so the root must already be laid out; createBitmap
        // throws IllegalArgumentException on a zero width or height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Twenty frames of 50 ms each run the animation for 1000 ms.
        for (int i = 0; i < 20; i++) {
            AppRun.idle(50);
            root.draw(canvas);
        }
    }

    @Test
    public void formsRefuseWhatTheyCheckAndTheServerRefusalIsShown() {
        Activity pwd = AppRun.open(ChangePwdActivity.class);
        type(pwd, R.id.change_old_password, "123456");
        type(pwd, R.id.change_new_password, "654321");
        type(pwd, R.id.change_new_password_again, "654320");
        pwd.findViewById(R.id.change_button).performClick();
        // The mismatch is caught on the device, with the 1000 ms wait used for checks made without
        // the server.
        assertTrue(AppRun.toast("两次密码不一致，请重新输入", 1000));
        type(pwd, R.id.change_new_password_again, "654321");
        // The second new password is corrected first, so the only fault left is the wrong old
        // password, which the server refuses.
        type(pwd, R.id.change_old_password, "111111");
        pwd.findViewById(R.id.change_button).performClick();
        assertTrue(AppRun.toast("原密码错误", 5000));
        // The refused change must leave the stored password as it was.
        assertEquals("123456", server.store().find("users", "uid", "10001").get("password").getAsString());

        Activity fb = AppRun.open(FreeBackAc.class);
        // Text of spaces alone counts as empty.
        type(fb, R.id.et_feed_back_content, "   ");
        fb.findViewById(R.id.btn_feed_back_submit).performClick();
        assertTrue(AppRun.toast("请输入意见反馈内容", 1000));
        // The empty-feedback refusal sends nothing, so the feedbacks table stays empty.
        assertTrue(server.store().rows("feedbacks").isEmpty());
    }
}
