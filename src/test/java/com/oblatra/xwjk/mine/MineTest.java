/*
 * Robolectric tests drive the app's newer mine screens against a StubServer, clicking real views
 * and checking both what the screens show and what the server's store holds afterwards. Each test
 * gets the server and logs in first. Helpers open the mine tab from MainAc2, read TextViews, count
 * list rows under the header and footer, sum user 10001's point rows in the store, and write small
 * PNGs that are handed back as if picked from the gallery. Activities reached by a click are taken
 * from AppRun.next, and results that arrive later are awaited with AppRun.until or AppRun.toast,
 * each given a limit in milliseconds.
 */
package com.oblatra.xwjk.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.oblatra.xwjk.AppRun;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.MainAc2;
import com.oblatra.xwjk.activity.WebAc;
import com.oblatra.xwjk.home.KCDetailsAc;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

import server.StubServer;

/** The mine tab, profile, home page, collections, courses, shop, archive, feedback, settings, follows, points. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    /**
     * The stub server for the current test, kept so tests can seed its store before opening
     * screens and read it back after an action.
     */
    private StubServer server;

    /**
     * Runs before every test, so each one starts signed in against the server returned by
     * AppRun.server().
     */
    @Before
    public void setUp() {
        server = AppRun.server();
        AppRun.logIn();
    }

    /**
     * Opens MainAc2, taps the mine radio button and returns the root view of the MineFragment that
     * the tap shows.
     */
    private static View mineTab() {
        MainAc2 main = AppRun.open(MainAc2.class);
        main.findViewById(R.id.rb_main_mine).performClick();
        // Gives the fragment transaction time to run; without it the loop below may not yet find
        // the mine fragment.
        AppRun.idle(300);
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof MineFragment)
                return f.getView();
        // Fails the calling test outright when no MineFragment is attached, instead of returning
        // null and failing later on a lookup.
        throw new AssertionError("no mine tab");
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView, and
     * NullPointerException if root does not contain it.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The rows of an XListView, without its header and footer. */
    private static int rows(ListView list) {
        // Returns -1 while the list has no adapter, so a wait on an exact count keeps failing
        // instead of throwing. The cast assumes the list has a header or footer; a plain adapter
        // would throw ClassCastException.
        return list.getAdapter() == null ? -1 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /**
     * Total points of user 10001, summed from the amount of every row in the store's points table.
     * The tests expect 25 before any action, so a sign-in that adds 5 gives 30.
     */
    private int points() {
        int sum = 0;
        for (JsonObject p : server.store().where("points", p -> "10001".equals(p.get("uid").getAsString())))
            sum += p.get("amount").getAsInt();
        return sum;
    }

    /**
     * Writes a 16 by 16 PNG into the app cache under the given name, overwriting any earlier file
     * of that name, and describes it as picked media.
     */
    private static LocalMedia picture(String name) throws IOException {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream o = new FileOutputStream(f)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        LocalMedia m = new LocalMedia();
        // The path, real path and crop path all point at the same file, so whichever of them the
        // screen reads, it uploads this PNG.
        m.setPath(f.getPath());
        m.setRealPath(f.getPath());
        m.setCutPath(f.getPath());
        m.setMimeType("image/png");
        return m;
    }

    @Test
    public void dashboardAndTheDailySignIn() {
        View tab = mineTab();
        // Waits until both the name and the points count have come back from the server, since the
        // tab fills them in after it is shown.
        assertTrue(AppRun.until(() -> "小健".equals(text(tab, R.id.tv_mine_name)) && "25".equals(text(tab, R.id.tv_mine_kd_num)), 5000));
        assertEquals("已测量2次", text(tab, R.id.tv_mine_device));
        assertEquals("第2周第3天", text(tab, R.id.tv_mine_plan));
        // The first sign-in of the day should add 5 points, taking the store total from 25 to 30.
        tab.findViewById(R.id.tv_mine_vip_check).performClick();
        assertTrue(AppRun.toast("签到成功，积分+5", 3000));
        assertEquals(30, points());
        tab.findViewById(R.id.tv_mine_vip_check).performClick(); // a second sign-in the same day
        assertTrue(AppRun.toast("今天已经签到过了", 3000));
        // The refused second sign-in must leave the store total unchanged.
        assertEquals(30, points());
    }

    @Test
    public void editMyProfileWithAvatarAndCover() throws IOException {
        // Granted up front so the picker that the avatar and cover taps open does not stop to ask
        // for permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.CAMERA);
        // Tapping the name on the mine tab opens the profile editor, which is taken from
        // AppRun.next and cast to MineEditActivity.
        mineTab().findViewById(R.id.tv_mine_name).performClick();
        MineEditActivity a = (MineEditActivity) AppRun.next(3000);
        EditText name = a.findViewById(R.id.et_name);
        assertTrue(AppRun.until(() -> "小健".equals(name.getText().toString()), 3000));
        assertEquals("男", text(a.getWindow().getDecorView(), R.id.tv_sex));
        // a height typed one key at a time passes through "." before it is a number
        EditText height = a.findViewById(R.id.et_height);
        ((EditText) a.findViewById(R.id.et_weight)).setText("60");
        // After "." the height is set to 150, so the BMI is 60 / (1.50 × 1.50) = 60 / 2.25 =
        // 26.666..., shown to two places as 26.67.
        height.setText(".");
        height.setText("150");
        assertEquals("26.67", text(a.getWindow().getDecorView(), R.id.et_BMI));
        name.setText("小健&康+"); // the query string carries these as they are typed
        // The avatar tap leaves a result listener in PictureSelectionConfig.listener; calling it
        // below hands back the picture as the picker would.
        a.findViewById(R.id.iv_header).performClick();
        AppRun.idle(100);
        PictureSelectionConfig.listener.onResult(Collections.singletonList(picture("head.png")));
        RecyclerView covers = a.findViewById(R.id.recy_bg);
        // A RecyclerView creates no view holders until it is measured and laid out, so without
        // these two calls the lookup below returns null.
        covers.measure(0, 0);
        covers.layout(0, 0, 1080, 400);
        // Taps the last cell of the cover grid, which opens the picker for a new cover.
        covers.findViewHolderForAdapterPosition(covers.getAdapter().getItemCount() - 1).itemView.findViewById(R.id.iv_grid_image).performClick();
        AppRun.idle(100);
        PictureSelectionConfig.listener.onResult(Collections.singletonList(picture("cover.png")));
        a.findViewById(R.id.tv_edit).performClick();
        assertTrue(AppRun.toast("修改成功", 5000));
        JsonObject u = server.store().find("users", "uid", "10001");
        // The nickname with & and + must reach the store exactly as typed.
        assertEquals("小健&康+", u.get("nickname").getAsString());
        // Both pictures are uploaded first, and the profile stores the server's file URLs rather
        // than the local paths.
        assertTrue(u.get("gyhHeadimg").getAsString().startsWith(server.base() + "/files/"));
        // A comma-separated list with one entry, meaning one cover was saved.
        assertEquals(1, u.get("coverImg").getAsString().split(",").length);
    }

    @Test
    public void myHomePageAndMyPosts() {
        // Seeds two comma-separated cover URLs on the user row before the home page loads them.
        server.store().find("users", "uid", "10001").addProperty("coverImg", server.base() + "/files/thumb.png," + server.base() + "/files/icon.png");
        mineTab().findViewById(R.id.tv_mine_home).performClick();
        MineHomeActivity a = (MineHomeActivity) AppRun.next(3000);
        // The banner's first child is its ViewPager; its adapter count is the number of covers the
        // page is showing.
        androidx.viewpager.widget.ViewPager covers = (androidx.viewpager.widget.ViewPager) ((ViewGroup) a.findViewById(R.id.banner)).getChildAt(0);
        assertTrue("the covers saved by the profile", AppRun.until(() -> covers.getAdapter() != null && covers.getAdapter().getCount() == 2, 5000));
        RecyclerView posts = a.findViewById(R.id.recy_dy);
        // The expected post count comes from the store itself, so the check holds whatever posts
        // the server holds for user 10001.
        int mine = server.store().where("posts", p -> "10001".equals(p.get("userid").getAsString())).size();
        assertTrue(AppRun.until(() -> posts.getAdapter() != null && posts.getAdapter().getItemCount() == mine, 5000));
        assertEquals("小健", text(a.getWindow().getDecorView(), R.id.tv_name));
    }

    @Test
    public void myCollectionsOfPostsCoursesAndArticles() {
        // One collected article, course and post are added for user 10001; the post tab expects
        // one more, as the loop's comment notes.
        server.store().add("articleCollects", JsonParser.parseString("{\"uid\":\"10001\",\"articleId\":\"2\"}").getAsJsonObject());
        server.store().add("courseCollects", JsonParser.parseString("{\"uid\":\"10001\",\"cid\":\"1\"}").getAsJsonObject());
        server.store().add("postCollects", JsonParser.parseString("{\"uid\":\"10001\",\"postId\":\"2\"}").getAsJsonObject());
        mineTab().findViewById(R.id.tv_mine_collect).performClick();
        CollectionAc a = (CollectionAc) AppRun.next(3000);
        int[] tabs = {R.id.layout_collection_dy, R.id.layout_collection_kc, R.id.layout_collection_kp};
        // Paired by index with the tab ids above, so tab i is checked against the fragment class
        // at kinds[i].
        Class<?>[] kinds = {CollectionDYFragment.class, CollectionKCFragment.class, CollectionKPFragment.class};
        for (int i = 0; i < 3; i++) {
            a.findViewById(tabs[i]).performClick();
            AppRun.idle(300);
            Class<?> kind = kinds[i];
            // Throws NoSuchElementException if the tapped tab's fragment is not attached after the
            // idle.
            Fragment f = a.getSupportFragmentManager().getFragments().stream().filter(kind::isInstance).findFirst().get();
            ListView list = f.getView().findViewById(R.id.xlv_list);
            int n = i == 0 ? 2 : 1; // post 1 was collected before
            // The fragment's class name labels the failure, so a failing tab can be told apart.
            assertTrue(kind.getSimpleName(), AppRun.until(() -> rows(list) == n, 5000));
        }
    }

    @Test
    public void myCoursesOpenTheirPage() {
        // A play record for course 1 is what makes the course appear under my courses.
        server.store().add("coursePlays", JsonParser.parseString("{\"uid\":\"10001\",\"cid\":\"1\",\"vid\":\"1\"}").getAsJsonObject());
        mineTab().findViewById(R.id.layout_mine_kc).performClick();
        MyKCAc a = (MyKCAc) AppRun.next(3000);
        ListView list = a.findViewById(R.id.xlv_list);
        assertTrue(AppRun.until(() -> rows(list) >= 1, 5000));
        list.performItemClick(null, 1, 1); // row 0 after the pull header
        KCDetailsAc k = (KCDetailsAc) AppRun.next(3000);
        // The details screen must have received a course id from the tapped row.
        assertNotNull(k.kcId);
    }

    @Test
    public void shopWithoutWeChatAndTheHealthArchive() {
        View tab = mineTab();
        tab.findViewById(R.id.tv_mine_order).performClick();
        // The order entry here ends in the install-WeChat toast instead of opening the shop.
        assertTrue(AppRun.toast("请先安装微信", 1000));
        tab.findViewById(R.id.layout_mine_files).performClick();
        // The archive screen is kept only as an Activity, since the test reads nothing from it but
        // a row to tap.
        Activity files = AppRun.next(3000);
        AppRun.idle(300);
        files.findViewById(R.id.layout_files_info).performClick();
        WebAc web = (WebAc) AppRun.next(3000);
        assertEquals("编辑资料", web.getIntent().getStringExtra("title"));
        // The edit page's URL must carry the user id 10001.
        assertTrue(web.getIntent().getStringExtra("url").contains("10001"));
    }

    @Test
    public void feedbackWithTypeTextContactAndAPicture() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.CAMERA);
        SetAc set = AppRun.open(SetAc.class);
        set.findViewById(R.id.tv_set_feedback).performClick();
        FeedBackTypeAc type = (FeedBackTypeAc) AppRun.next(3000);
        // The type screen tags its choices; the tag "6" choice is stored as the type 闪退, as
        // checked at the end.
        View first = type.getWindow().getDecorView().findViewWithTag("6");
        first.performClick();
        FeedBackInputAc in = (FeedBackInputAc) AppRun.next(3000);
        EditText content = in.findViewById(R.id.et_feedback_input_content);
        content.setText("打开就闪退");
        // submit is called directly with a null view, so it must not use its argument.
        in.submit(null);
        assertTrue(AppRun.toast("请输入10字以上的反馈意见", 1000)); // shorter than the code allows
        content.setText("打开课程页面以后应用就闪退了，请尽快处理");
        ((EditText) in.findViewById(R.id.et_feedback_input_contact)).setText("13800000000");
        RecyclerView grid = in.findViewById(R.id.recy);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 400);
        // Position 0 of the grid is taken as the add cell while no picture has been added yet.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_grid_image).performClick();
        AppRun.idle(100);
        PictureSelectionConfig.listener.onResult(Collections.singletonList(picture("shot.png")));
        // The counter reads pictures chosen out of the limit of 4.
        assertTrue(AppRun.until(() -> "1/4".equals(text(in.getWindow().getDecorView(), R.id.tv_feedback_input_image)), 5000));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the gallery it opened
        in.submit(null);
        // Waits for the feedback row to reach the store before the done screen is checked.
        assertTrue(AppRun.until(() -> server.store().find("feedbacks", "uid", "10001") != null, 5000));
        assertTrue(AppRun.next(3000) instanceof FeedBackDoneAc);
        JsonObject f = server.store().find("feedbacks", "uid", "10001");
        assertEquals("闪退", f.get("type").getAsString());
        // The picture is uploaded first and the feedback keeps the server's file URL.
        assertTrue(f.get("images").getAsString().startsWith(server.base() + "/files/"));
    }

    @Test
    public void aboutVersionCheckAndInstructions() {
        SetAc set = AppRun.open(SetAc.class);
        set.findViewById(R.id.tv_set_about).performClick();
        AboutAc about = (AboutAc) AppRun.next(3000);
        // Lets the about screen finish loading before the version row is tapped.
        AppRun.idle(500);
        about.findViewById(R.id.layout_about_version).performClick();
        assertTrue(AppRun.toast("当前已是最新版本", 3000));
        // The settings screen is still reachable after about opened, so its rows can be tapped in
        // turn.
        set.findViewById(R.id.tv_set_operation).performClick();
        assertTrue(AppRun.next(3000) instanceof WebAc);
        set.findViewById(R.id.layout_set_clear).performClick();
        // Clearing the cache asks first: the tap only shows a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void myFollowsAndTheProfileFields() {
        CareAc care = AppRun.open(CareAc.class);
        // Gives the follow list a fixed time to load, so the row check below runs only once.
        AppRun.idle(1500);
        assertTrue(rows(care.findViewById(R.id.xlv_care_list)) > 0);
        EditInfoAc info = AppRun.open(EditInfoAc.class);
        // The profile fields screen reads its own data, so the name here is 张健 rather than the
        // nickname 小健 shown on the mine tab.
        assertTrue(AppRun.until(() -> "张健".equals(text(info.getWindow().getDecorView(), R.id.tv_edit_info_name)), 3000));
        assertEquals("北京", text(info.getWindow().getDecorView(), R.id.tv_edit_info_city));
    }

    @Test
    public void myPointsAndTheirLog() {
        mineTab().findViewById(R.id.layout_mine_kd).performClick();
        KDAc a = (KDAc) AppRun.next(3000);
        // The amount shown must match the 25 points the store holds at the start.
        assertTrue(AppRun.until(() -> "25".equals(text(a.getWindow().getDecorView(), R.id.tv_kd_amount)), 3000));
        ListView log = a.findViewById(R.id.xlv_kd_list);
        assertTrue(AppRun.until(() -> rows(log) == 2, 3000));
    }

    @Test
    public void tasksForPointsAndTheDailySignIn() {
        KDTaskAc a = AppRun.open(KDTaskAc.class);
        AppRun.idle(300);
        // Throws NoSuchElementException if TaskNewFragment is not attached after the idle.
        Fragment f = a.getSupportFragmentManager().getFragments().stream().filter(x -> x instanceof TaskNewFragment).findFirst().get();
        ListView tasks = f.getView().findViewById(R.id.xlv_list);
        assertTrue(AppRun.until(() -> rows(tasks) == 2, 3000));
        // The row is built straight from the wrapped adapter at index 1, the second task, so no
        // layout pass is needed to reach its button.
        View row = ((HeaderViewListAdapter) tasks.getAdapter()).getWrappedAdapter().getView(1, null, tasks);
        row.findViewById(R.id.btn_adapter_task_done).performClick(); // read an article: +10, to the articles
        assertTrue(AppRun.next(3000) instanceof com.oblatra.xwjk.home.KPAc);
        // The read-article task adds 10 to the starting 25, giving 35.
        assertEquals(35, points());
        a.findViewById(R.id.btn_kd_task_sign).performClick();
        assertTrue(AppRun.toast("签到成功，积分+5", 3000));
    }

    @Test
    public void buyingPointsLeftUnpaid() {
        KDGetAc a = AppRun.open(KDGetAc.class);
        a.findViewById(R.id.btn_kd_get_5).performClick();
        // Buying opens a payment dialog, found as the latest dialog shown.
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.rb_view_pay_market_alipay).performClick();
        d.findViewById(R.id.btn_pay_market_submit).performClick();
        assertTrue(AppRun.toast("支付失败", 5000)); // the Alipay stand-in answers unpaid
        JsonObject order = server.store().find("recharges", "userId", "10001");
        // An order row is kept with pay status "0" and the Alipay plugin, while the points stay at
        // their starting 25.
        assertEquals("0", order.get("payStatus").getAsString());
        assertEquals("alipayPlugin", order.get("paymentPluginId").getAsString());
        assertEquals(25, points());
    }
}
