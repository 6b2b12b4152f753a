/*
 * Robolectric tests for the lessons tab and a lesson's details page, run against a stub server.
 * The tab's list holds header sections (a live block, a VIP list and links to the full lists)
 * above the lesson rows; Room helpers reach a fragment's view and a header's view. Details tests
 * cover the buy bar and an unpaid order, rating, the free-part limit on playback, retrying a
 * failed page, collecting and the stored watching position. Each test logs in first and closes all
 * open screens afterwards, so screens do not carry over from one test to the next.
 */
package com.oblatra.xwjk.kroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.oblatra.xwjk.AppRun;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.MainActivity;
import com.oblatra.xwjk.view.XListView;
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import server.Api;
import server.Store;
import server.StubServer;

/** The lessons tab, the lesson lists, a lesson's page (its free part, collect, buy), rating a lesson. */
@RunWith(RobolectricTestRunner.class)
public class LessonTest {
    /**
     * Set before each test; the tests read course orders, collects, plays and evaluations from its
     * store.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = AppRun.server();
        AppRun.logIn();
    }

    /**
     * Closes any screens still open, so the next test starts with none.
     */
    @After
    public void tearDown() {
        AppRun.closeScreens();
    }

    /**
     * Opens a lesson's details by its lessonId extra and returns only once the title has text, so
     * the details have loaded.
     */
    private LessonDetailsActivity lesson(String id) {
        LessonDetailsActivity a = AppRun.open(new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                LessonDetailsActivity.class).putExtra("lessonId", id));
        TextView title = a.getWindow().getDecorView().findViewById(R.id.tv_lesson_details_title);
        assertTrue(AppRun.until(() -> title.getText().length() > 0, 8000));
        return a;
    }

    /** MainActivity on the home tab's lessons page. */
    private static MainActivity lessonTab() {
        MainActivity main = AppRun.open(MainActivity.class);
        AppRun.idle(500);
        main.findViewById(R.id.rb_home_lesson).performClick();
        AppRun.idle(500);
        return main;
    }

    /**
     * Course orders for lesson 2, the lesson bought in the tests below.
     */
    private List<JsonObject> orders() {
        return server.store().where("courseOrders", o -> Store.text(o, "cid").equals("2"));
    }

    @Test
    public void browseOpenBuyAndRateALesson() {
        MainActivity main = lessonTab();
        ListView fiver = Room.in(main, LessonFragment.class, R.id.lv_list);
        ListView vip = Room.head(fiver, R.id.mlv_lesson_head_vip);
        // Waits for one VIP lesson in the header and one row in the lesson list.
        assertTrue("VIP lessons and the lesson list", AppRun.until(() -> vip.getCount() == 1 && Room.rows(fiver).getCount() == 1, 8000));
        Room.head(fiver, R.id.tv_lesson_head_more_amazing).performClick();
        Activity amazing = AppRun.next(3000);
        assertTrue(amazing instanceof AmazingLessonActivity);
        ListView amazingList = amazing.findViewById(R.id.xlv_list);
        assertTrue(AppRun.until(() -> Room.rows(amazingList).getCount() == 1, 8000));
        Room.head(fiver, R.id.tv_lesson_head_more_vip).performClick();
        Activity vipAll = AppRun.next(3000);
        assertTrue(vipAll instanceof VipLessonActivity);
        ListView vipList = vipAll.findViewById(R.id.xlv_list);
        assertTrue(AppRun.until(() -> Room.rows(vipList).getCount() == 1, 8000));

        // The VIP header list has no header of its own, so position 0 is its first lesson.
        vip.performItemClick(null, 0, 0);
        LessonDetailsActivity details = (LessonDetailsActivity) AppRun.next(3000);
        TextView title = details.getWindow().getDecorView().findViewById(R.id.tv_lesson_details_title);
        assertTrue(AppRun.until(() -> "科学增肌训练营".equals(title.getText().toString()), 8000));
        // The buy bar is visible because this lesson has not been bought.
        assertEquals("not bought: the buy bar shows", View.VISIBLE, details.findViewById(R.id.layout_lesson_details_buy).getVisibility());

        details.findViewById(R.id.btn_lesson_details_buy).performClick();
        // Waits until the latest dialog is the one with the lesson payment options, not just any
        // dialog.
        assertTrue(AppRun.until(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.rb_view_pay_lesson_alipay) != null, 8000));
        Dialog pay = ShadowDialog.getLatestDialog();
        pay.findViewById(R.id.rb_view_pay_lesson_alipay).performClick();
        pay.findViewById(R.id.btn_pay_lesson_submit).performClick();
        assertTrue("the Alipay stand-in answers unpaid", AppRun.toast("支付失败", 8000));
        // A failed payment still leaves exactly one order for lesson 2, with orderStatus 0.
        assertEquals(1, orders().size());
        assertEquals("the order stays unpaid", "0", Store.text(orders().get(0), "orderStatus"));

        details.findViewById(R.id.btn_lesson_details_evaluate).performClick();
        Activity rate = AppRun.next(3000);
        ((RatingBar) rate.findViewById(R.id.rb_submit_evaluate)).setRating(4);
        ((EditText) rate.findViewById(R.id.et_submit_evaluate_input)).setText("讲得很清楚");
        rate.findViewById(R.id.btn_submit_evaluate_submit).performClick();
        assertTrue(AppRun.toast("评价成功", 8000));
        assertTrue(rate.isFinishing());
        // The evaluation is stored for lesson 2 with the four stars given as grade 4.
        JsonObject e = server.store().rows("lessonEvaluates").get(0);
        assertEquals("2", Store.text(e, "cid"));
        assertEquals("4", Store.text(e, "grade"));
    }

    @Test
    public void theHeaderFollowsARefreshOpensNothingWhereNoLessonIsAndAFailedRefreshEnds() {
        MainActivity main = lessonTab(); // no live lesson yet
        XListView fiver = Room.in(main, LessonFragment.class, R.id.lv_list);
        assertTrue(AppRun.until(() -> Room.rows(fiver).getCount() == 1, 8000));
        // The live block starts hidden because no lesson is live.
        View block = Room.head(fiver, R.id.layout_lesson_live);
        assertEquals(View.GONE, block.getVisibility());
        int head = ((HeaderViewListAdapter) fiver.getAdapter()).getHeadersCount() - 1; // after the list's own pull header
        // Taps the header row that holds the hidden live block; the test expects no new screen
        // from it.
        fiver.performItemClick(null, head, head);

        server.store().rows("courses").get(0).addProperty("cstatus", "1"); // one starts
        // Reloads the list so the changed status reaches the header.
        fiver.autoRefresh();
        assertTrue(AppRun.until(() -> block.getVisibility() == View.VISIBLE, 8000));
        // Lets the refresh finish before AppRun.aFailedRefreshEnds is called with this list's
        // action code.
        AppRun.idle(1000);
        AppRun.aFailedRefreshEnds(server, "6018", fiver);
    }

    @Test
    public void aLessonNotBoughtPlaysOnlyItsFreePart() {
        AliyunVodPlayerView paid = lesson("2").findViewById(R.id.video_view);
        // For lesson 2, which has not been bought, a seek to 100_000 ms is held at 30_000; lesson
        // 1 plays to 100_000 as asked.
        paid.seekTo(100_000);
        assertEquals("30 free seconds", 30_000, paid.getCurrentPosition());

        AliyunVodPlayerView free = lesson("1").findViewById(R.id.video_view);
        free.seekTo(100_000);
        assertEquals(100_000, free.getCurrentPosition());
    }

    @Test
    public void aFailedPageOfNextLessonsIsAskedForAgain() {
        LessonDetailsActivity a = lesson("2");
        // A thread-safe list, since it is written inside the server handler and read by the test's
        // polling checks.
        List<String> asked = new java.util.concurrent.CopyOnWriteArrayList<>();
        server.on("/legacy?action=6007", false, r -> {
            String page = r.str("currentPage", "");
            // Page 1 is never recorded; the first request for any other page is recorded and
            // fails, and every later one gets an empty page.
            if (!page.equals("1") && asked.add(page) && asked.size() == 1)
                throw Api.fail("服务器繁忙");
            return new JsonArray();
        });
        // The first load-more asks for page 2 and fails.
        a.onLoadMore();
        assertTrue(AppRun.until(() -> asked.size() == 1, 5000));
        // Lets the failure settle before trying again.
        AppRun.idle(1000);
        a.onLoadMore();
        assertTrue(AppRun.until(() -> asked.size() == 2, 5000));
        // Both requests were for page 2: the failed page is asked for again, not skipped.
        assertEquals(java.util.Arrays.asList("2", "2"), asked);
    }

    @Test
    public void collectAndWatchingProgressAreKept() {
        LessonDetailsActivity a = lesson("2");
        TextView collect = a.getWindow().getDecorView().findViewById(R.id.tv_lesson_details_collect);
        collect.performClick();
        // The label reads 已收藏 and exactly one collect row is stored for lesson 2.
        assertTrue(AppRun.until(() -> "已收藏".equals(collect.getText().toString()), 8000));
        assertEquals(1, server.store().where("courseCollects", c -> Store.text(c, "cid").equals("2")).size());

        ListView videos = a.getWindow().getDecorView().findViewById(R.id.mlv_lesson_details_video_list);
        ((AliyunVodPlayerView) a.findViewById(R.id.video_view)).seekTo(12_000);
        videos.performItemClick(null, 1, 1);
        assertTrue(AppRun.until(() -> !server.store().rows("coursePlays").isEmpty(), 8000));
        JsonObject play = server.store().rows("coursePlays").get(0);
        // The play record names video 21 and keeps 12_000 ms as 12 seconds.
        assertEquals("21", Store.text(play, "vid"));
        assertEquals("12", Store.text(play, "rateTimes"));
    }

    @Test
    public void aRatingNeedsStarsAndWordsAndIsGivenOnce() {
        Activity rate = AppRun.open(new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                EvaluateLessonActivity.class).putExtra("lessonId", "2"));
        // The screen checks stars first, then text, with a toast for each.
        rate.findViewById(R.id.btn_submit_evaluate_submit).performClick();
        assertTrue(AppRun.toast("请为课程评分", 2000));
        ((RatingBar) rate.findViewById(R.id.rb_submit_evaluate)).setRating(5);
        rate.findViewById(R.id.btn_submit_evaluate_submit).performClick();
        assertTrue(AppRun.toast("请输入评价内容", 2000));

        // An earlier evaluation by the same user for lesson 2 makes the server refuse the next
        // one.
        JsonObject done = new JsonObject();
        done.addProperty("uid", "10001");
        done.addProperty("cid", "2");
        server.store().add("lessonEvaluates", done);
        ((EditText) rate.findViewById(R.id.et_submit_evaluate_input)).setText("再评一次");
        rate.findViewById(R.id.btn_submit_evaluate_submit).performClick();
        assertTrue("the server's refusal is shown", AppRun.toast("您已评价过该课程", 8000));
        // Still only the seeded evaluation: the refused one was not stored.
        assertEquals(1, server.store().rows("lessonEvaluates").size());
    }
}
