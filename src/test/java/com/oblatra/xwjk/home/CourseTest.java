/*
 * Robolectric tests that drive the course screens against the stub server, then read both the
 * widgets and the server's store to check what the app showed and sent. Before each test, setUp
 * takes the shared server and logs in. The screens load their data asynchronously, so every step
 * first waits with AppRun.until until a list, tab set or detail object has arrived, and only then
 * asserts. withText searches a view tree for a text and is reused by HomeTest; courses, rows and
 * clickRow turn data-row counts and indexes into ListView positions by skipping header and footer
 * views.
 */
package com.oblatra.xwjk.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.aliyun.vodplayerview.constants.PlayParameter;
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView;
import com.google.gson.JsonObject;
import com.oblatra.xwjk.AppRun;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.MainAc2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.Store;
import server.StubServer;

/** Courses by category, one opened, its video watched, collected and bought, then the course rules. */
@RunWith(RobolectricTestRunner.class)
public class CourseTest {
    /**
     * Kept so the tests can read the rows the app wrote, such as collects, plays and orders, from
     * its store.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = AppRun.server();
        // Logs in before every test so the course screens load with a session.
        AppRun.logIn();
    }

    /** The first view under root showing text. */
    static View withText(View root, String text) {
        // contentEquals compares against any CharSequence, so styled text also matches; a matching
        // view is returned before its children are searched.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()))
            return root;
        // Children are searched depth-first in index order, so the first match in that order wins;
        // null comes back when nothing under root matches.
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null)
                    return v;
            }
        return null;
    }

    /** The course list of the tab shown, once it holds n rows. */
    private static ListView courses(ClassListActivity a, int n) {
        ViewPager vp = a.findViewById(R.id.vp_class);
        // A one-element array, because the lambda below may only capture effectively final locals
        // but must hand the found list back out.
        ListView[] lv = new ListView[1];
        AppRun.until(() -> {
            // The pager has no adapter until the category tabs have been loaded.
            if (vp.getAdapter() == null)
                return false;
            // Asks the adapter for the fragment at the page now shown and takes that fragment's
            // list.
            lv[0] = ((KCFragment) vp.getAdapter().instantiateItem(vp, vp.getCurrentItem())).xListView;
            return lv[0] != null && rows(lv[0]) == n;
        }, 5000);
        // The result of until is ignored, so this assertion is what fails when the row count never
        // reaches n within the wait.
        assertEquals(n, rows(lv[0]));
        return lv[0];
    }

    private static int rows(ListView lv) {
        // Data rows only: an adapter count of 5 with one header and one footer gives 3.
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    private static void clickRow(ListView lv, int row) {
        // A data row index becomes a list position by adding the headers, so row 1 under one
        // header is position 2.
        int pos = lv.getHeaderViewsCount() + row;
        lv.performItemClick(null, pos, lv.getAdapter().getItemId(pos));
    }

    private KCDetailsAc course(String kcId) {
        // Opens the details screen directly with the course id as the "kcId" extra, then waits
        // until its obj holds the loaded course.
        KCDetailsAc a = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), KCDetailsAc.class).putExtra("kcId", kcId));
        assertTrue(AppRun.until(() -> a.obj != null, 5000));
        return a;
    }

    @Test
    public void aCourseOfACategoryIsWatchedCollectedAndBought() {
        MainAc2 main = AppRun.open(MainAc2.class);
        View home = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof HomeFragment2 && f.isVisible())
                home = f.getView();
        View[] menu = new View[1];
        // A final copy of home, since home is reassigned in the loop above and cannot be captured
        // by the lambda.
        View root = home;
        assertTrue(AppRun.until(() -> (menu[0] = withText(root.findViewById(R.id.scroll_view2), "精品课程")) != null, 5000));
        ((View) menu[0].getParent()).performClick();
        ClassListActivity list = (ClassListActivity) AppRun.next(3000);
        RadioGroup tabs = list.findViewById(R.id.rg_class);
        assertTrue(AppRun.until(() -> tabs.getChildCount() == 3, 5000));
        assertEquals("控糖课程", ((TextView) tabs.getChildAt(2)).getText().toString());
        courses(list, 3);
        // RadioGroup.check takes a view id, so this selects the second tab only while the tab
        // buttons carry ids equal to their positions; that tab holds 2 courses.
        tabs.check(1);
        ListView lv = courses(list, 2);
        clickRow(lv, 1);

        KCDetailsAc kc = (KCDetailsAc) AppRun.next(3000);
        AppRun.until(() -> kc.obj != null, 5000);
        assertEquals("科学增肌训练营", ((TextView) kc.findViewById(R.id.tv_kc_details_title)).getText().toString());
        assertEquals("主讲人：王晨", ((TextView) kc.findViewById(R.id.tv_kc_details_speaker)).getText().toString());
        // The details screen puts the URL of the video it plays into this static; course 2 starts
        // with course21.mp4.
        assertEquals(server.base() + "/files/course21.mp4", PlayParameter.PLAY_PARAM_URL);
        // Opening the course raised its stored view count to 21.
        assertEquals(21, server.store().find("courses", "id", "2").get("viewNum").getAsInt());

        kc.findViewById(R.id.tv_kc_details_collection).performClick();
        assertTrue(AppRun.until(() -> server.store().rows("courseCollects").size() == 1, 5000));
        // One collect row is written and the course's collectTotal reads 4 afterwards.
        assertEquals(4, server.store().find("courses", "id", "2").get("collectTotal").getAsInt());

        // The second video plays; the first one's place is stored.
        ListView videos = kc.findViewById(R.id.lv_list);
        videos.performItemClick(null, 2, 0);
        assertTrue(AppRun.until(() -> server.base().concat("/files/course22.mp4").equals(PlayParameter.PLAY_PARAM_URL), 5000));
        assertEquals("21", Store.text(server.store().rows("coursePlays").get(0), "vid"));

        // Past the free 30 seconds the buy word shows; buying with Alipay makes an unpaid order.
        AliyunVodPlayerView player = kc.findViewById(R.id.video_view);
        // 40 000 ms is past the 30 free seconds, which brings up the buy prompt inside the player.
        player.seekTo(40_000);
        View buy = withText(player, "试看结束，点击购买");
        assertEquals(View.VISIBLE, buy.getVisibility());
        buy.performClick();
        // The pay dialog is the newest dialog Robolectric recorded; the wait covers its being
        // built after the click.
        assertTrue(AppRun.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
        Dialog pay = ShadowDialog.getLatestDialog();
        assertEquals("￥17.9", ((TextView) pay.findViewById(R.id.tv_pay_lesson_pay_amount)).getText().toString());
        ((RadioGroup) pay.findViewById(R.id.rg_pay_lesson)).check(R.id.rb_view_pay_lesson_alipay);
        pay.findViewById(R.id.btn_pay_lesson_submit).performClick();
        // The app reports a failed payment, yet the order has already been stored, unpaid, with
        // the Alipay plugin and course id 2.
        assertTrue(AppRun.toast("支付失败", 5000));
        JsonObject order = server.store().rows("courseOrders").get(0);
        assertEquals("0", Store.text(order, "orderStatus"));
        assertEquals("alipayPlugin", Store.text(order, "paymentPluginId"));
        assertEquals(200, order.get("totalGold").getAsInt());
        assertEquals("2", Store.text(order, "cid"));
    }

    @Test
    public void aFreeCoursePlaysWholeAndThePaidOneStopsAtItsTrailer() {
        // Course 1 is free: a seek to 400 000 ms lands there and no buy prompt is visible.
        KCDetailsAc free = course("1");
        AliyunVodPlayerView player = free.findViewById(R.id.video_view);
        player.seekTo(400_000);
        assertEquals(400_000, player.getCurrentPosition());
        // The prompt may be absent or present but hidden; both give null here, so the test passes
        // in either case.
        assertEquals(null, withText(player, "试看结束，点击购买") == null ? null : visible(withText(player, "试看结束，点击购买")));

        KCDetailsAc paid = course("3");
        AliyunVodPlayerView p2 = paid.findViewById(R.id.video_view);
        p2.seekTo(400_000);
        // Course 3 is paid: the same seek stops at 60 000 ms and the buy prompt shows.
        assertEquals(60_000, p2.getCurrentPosition());
        assertEquals(Boolean.TRUE, visible(withText(p2, "试看结束，点击购买")));
    }

    private static Boolean visible(View v) {
        // Returns TRUE or null, never FALSE, so assertEquals(null, …) accepts any view that is not
        // visible.
        return v.getVisibility() == View.VISIBLE ? Boolean.TRUE : null;
    }

    @Test
    public void theLastPageOfCoursesAddsNothingAndASearchFinds() {
        ClassListActivity list = AppRun.open(ClassListActivity.class);
        ListView lv = courses(list, 3);
        ViewPager vp = list.findViewById(R.id.vp_class);
        // The fragment of the first tab, the one loadMore is called on.
        KCFragment all = (KCFragment) vp.getAdapter().instantiateItem(vp, 0);
        all.onLoadMore();
        AppRun.idle(500);
        // Loading one more page moves page to 2 while the row count stays 3, so the last page adds
        // no rows.
        assertEquals(2, all.page);
        courses(list, 3);
        ((TextView) list.findViewById(R.id.et_input)).setText("控糖");
        list.findViewById(R.id.tv_submit).performClick();
        courses(list, 1);
        // lv is the list found at the start; after the search it holds the single result.
        clickRow(lv, 0);
        // AppRun.next is called on each poll, so the wait ends once the next screen opened is the
        // details of course 3.
        assertTrue(AppRun.until(() -> ((KCDetailsAc) AppRun.next(3000)).kcId.equals("3"), 5000));
    }
}
