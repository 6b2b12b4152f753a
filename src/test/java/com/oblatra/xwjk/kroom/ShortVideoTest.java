/*
 * Tests the short-video screens against a StubServer kept in the server field, so each test can
 * read and seed its Store tables alongside the UI. There are three ways in: the home tab's
 * short-video button into VideoListActivity2's paging RecyclerView, a ShortVideoFragment added by
 * hand into layout_home, and the video helper. That helper opens ShortVideoDetailsActivity
 * directly for an id and waits until the comment-count header is filled. Each check polls with
 * AppRun.until or AppRun.toast, because the clicks send requests whose answers arrive later.
 */
package com.oblatra.xwjk.kroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.oblatra.xwjk.AppRun;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.Store;
import server.StubServer;

/**
 * The home tab's 短视频 button pages through the short videos (VideoListActivity2); a short video's page
 * (comment, praise, collect, report, reward, full screen). The list ShortVideoFragment, which nothing shows, is put
 * into the home tab's page holder as HomeFragment's own initShortVideoFragment would.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortVideoTest {
    /**
     * Set in setUp from AppRun.server(); tests use it to check or seed store rows before and after
     * UI actions.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = AppRun.server();
        AppRun.logIn();
    }

    @After
    public void tearDown() {
        AppRun.closeScreens();
    }

    private ShortVideoDetailsActivity video(String id) {
        // Opens the details screen directly with the videoId extra, so the test starts on a known
        // video without going through a list.
        ShortVideoDetailsActivity a = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), ShortVideoDetailsActivity.class)
                .putExtra("videoId", id));
        TextView count = a.getWindow().getDecorView().findViewById(R.id.tv_short_video_details_count);
        // The count text starting with the comment-count prefix shows that the video's details
        // have been loaded.
        assertTrue(AppRun.until(() -> count != null && count.getText().toString().startsWith("全部评论"), 8000));
        return a;
    }

    /**
     * Searches the view tree depth-first for a TextView whose text equals the given string. It
     * returns the first match in child order, or null when none matches. This finds a control by
     * its label when it is not looked up by id.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * A page counts as playing when a holder exists for that adapter position and its img_thumb
     * cover is not visible. A page with no holder, such as one scrolled off, reads as not playing.
     */
    static boolean playing(RecyclerView pages, int position) {
        RecyclerView.ViewHolder h = pages.findViewHolderForAdapterPosition(position);
        return h != null && h.itemView.findViewById(R.id.img_thumb).getVisibility() != View.VISIBLE;
    }

    @Test
    public void theShortVideoButtonPagesThroughTheVideosPlayingEachPraiseCollectShareAndComments() {
        MainActivity main = AppRun.open(MainActivity.class);
        AppRun.idle(500);
        main.findViewById(R.id.rb_home_short_video).performClick();
        VideoListActivity2 list = (VideoListActivity2) AppRun.next(3000);
        RecyclerView pages = list.findViewById(R.id.recycler_video_list);
        assertTrue(AppRun.until(() -> pages.getAdapter().getItemCount() == 2, 8000));
        assertTrue("the first one plays", AppRun.until(() -> playing(pages, 0), 3000));
        View first = pages.findViewHolderForAdapterPosition(0).itemView;
        // The first page is video id 2, as the store checks and the comment screen's extra below
        // confirm.
        assertEquals("减脂期的三种加餐", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());

        first.findViewById(R.id.tv_praise).performClick();
        assertTrue(AppRun.until(() -> "1".equals(((TextView) first.findViewById(R.id.tv_praise)).getText().toString()), 8000));
        first.findViewById(R.id.tv_collection).performClick();
        assertTrue(AppRun.until(() -> "1".equals(((TextView) first.findViewById(R.id.tv_collection)).getText().toString()), 8000));
        // The store is read only after the UI has shown 1 for both counts, so both requests have
        // been answered by then.
        assertEquals(1, server.store().where("videoPraises", p -> Store.text(p, "videoId").equals("2")).size());
        assertEquals(1, server.store().where("videoCollects", p -> Store.text(p, "videoId").equals("2")).size());

        TextView share = first.findViewById(R.id.tv_share);
        // The expected share count is computed before the click as the current label plus one, so
        // 0 becomes "1". parseInt throws if the label is not a plain number.
        String shared = String.valueOf(Integer.parseInt(share.getText().toString()) + 1);
        share.performClick();
        // The share click opens a dialog, and picking its tv_view_share_qq entry completes the
        // share.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_view_share_qq).performClick();
        assertTrue("a share counts on its page", AppRun.until(() -> shared.equals(share.getText().toString()), 3000));
        // The points row is matched by kind action4 and by itemId 2, the video that was shared.
        assertTrue("and earns its points", AppRun.until(() -> !server.store().where("points", p ->
                Store.text(p, "kind").equals("action4") && Store.text(p, "itemId").equals("2")).isEmpty(), 8000));

        pages.smoothScrollToPosition(1);
        assertTrue("the next page plays as it comes into view", AppRun.until(() -> playing(pages, 1), 5000));

        // first still refers to page 0's item view after the scroll, so its comment button opens
        // video 2's details.
        first.findViewById(R.id.tv_comment).performClick();
        Activity details = AppRun.next(3000);
        assertTrue(details instanceof ShortVideoDetailsActivity);
        assertEquals("2", details.getIntent().getStringExtra("videoId"));
    }

    @Test
    public void watchAShortVideoCommentPraiseCollectRewardAndGoFullScreen() {
        MainActivity main = AppRun.open(MainActivity.class);
        AppRun.idle(500);
        // commitNow runs the transaction at once, so Room.in can find the fragment and its view on
        // the next line.
        main.getSupportFragmentManager().beginTransaction().add(R.id.layout_home, new ShortVideoFragment()).commitNow();
        ListView list = Room.in(main, ShortVideoFragment.class, R.id.lv_list);
        assertTrue("newest first", AppRun.until(() -> Room.rows(list).getCount() == 2, 8000));
        // Row 1 is the older of the two rows, which opens video 1; the store checks below use
        // videoId 1.
        Room.click(list, 1);
        ShortVideoDetailsActivity a = (ShortVideoDetailsActivity) AppRun.next(3000);
        View root = a.getWindow().getDecorView();
        TextView count = root.findViewById(R.id.tv_short_video_details_count);
        assertTrue(AppRun.until(() -> "全部评论（1）".equals(count.getText().toString()), 8000));
        ListView comments = a.findViewById(R.id.xlv_short_video_details);
        assertTrue(AppRun.until(() -> Room.rows(comments).getCount() == 1, 8000));

        ((EditText) a.findViewById(R.id.et_short_video_details_input)).setText("学会了");
        a.findViewById(R.id.btn_short_video_details_send).performClick();
        assertTrue(AppRun.toast("评论成功", 8000));
        // Both the header text and the list's own rows must reach 2, so the list itself is
        // reloaded and not only the counter.
        assertTrue(AppRun.until(() -> "全部评论（2）".equals(count.getText().toString()) && Room.rows(comments).getCount() == 2, 8000));

        TextView praise = a.findViewById(R.id.tv_video_details_praise), collect = a.findViewById(R.id.tv_video_details_collect);
        praise.performClick();
        assertTrue(AppRun.until(() -> "1".equals(praise.getText().toString()), 8000));
        collect.performClick();
        assertTrue(AppRun.until(() -> "1".equals(collect.getText().toString()), 8000));
        assertEquals(1, server.store().where("videoPraises", p -> Store.text(p, "videoId").equals("1")).size());
        assertEquals(1, server.store().where("videoCollects", p -> Store.text(p, "videoId").equals("1")).size());

        // Builds row 1, the second and older comment, straight from the wrapped adapter so that
        // its report button can be clicked.
        View oldest = Room.rows(comments).getView(1, null, comments);
        oldest.findViewById(R.id.iv_adapter_comment_report).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_report_sale).performClick();
        assertTrue(AppRun.toast("举报成功", 8000));
        // The chosen report reason is stored as type "2" in the first videoReports row.
        assertEquals("2", Store.text(server.store().rows("videoReports").get(0), "type"));

        a.findViewById(R.id.iv_short_video_details_pay).performClick();
        // The reward dialog is identified by its payment radio button, because until it appears
        // the report dialog is still the latest dialog.
        assertTrue(AppRun.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.rb_view_pay_video_alipay) != null, 8000));
        Dialog reward = ShadowDialog.getLatestDialog();
        reward.findViewById(R.id.rb_view_pay_video_alipay).performClick();
        reward.findViewById(R.id.btn_view_pay_video_submit).performClick();
        assertTrue("the Alipay stand-in answers unpaid", AppRun.toast("支付失败", 8000));
        // The order row is written before payment and keeps orderStatus "0" after the failed
        // payment.
        assertEquals("0", Store.text(server.store().rows("rewardOrders").get(0), "orderStatus"));

        // If no view carries this label, withText returns null and this line throws
        // NullPointerException.
        withText(root, "全屏").performClick();
        Activity full = AppRun.next(3000);
        assertTrue(full instanceof FullActivity);
        assertTrue(full.getIntent().getStringExtra("url").endsWith("/files/short1.mp4"));
    }

    @Test
    public void anEmptyCommentIsNotSentAndAPraiseGivenElsewhereIsRefused() {
        // video waits until the details have loaded, so this send click tests the empty-input
        // check and not a loading race.
        ShortVideoDetailsActivity a = video("1");
        a.findViewById(R.id.btn_short_video_details_send).performClick();
        assertTrue(AppRun.toast("请输入评论内容", 2000));
        // No comment from the logged-in uid reaches the store.
        assertTrue(server.store().where("videoComments", c -> Store.text(c, "uid").equals("10001")).isEmpty());

        // The praise is seeded straight into the store after the screen has loaded, so the screen
        // has not seen it and the server must refuse the click.
        JsonObject elsewhere = new JsonObject();
        elsewhere.addProperty("uid", "10001");
        elsewhere.addProperty("videoId", "1");
        elsewhere.addProperty("commentId", "");
        server.store().add("videoPraises", elsewhere);
        a.findViewById(R.id.tv_video_details_praise).performClick();
        assertTrue("the server's refusal is shown", AppRun.toast("您已点赞", 8000));
        // The praise count staying at 1 shows that the refused click added no row.
        assertEquals(1, server.store().rows("videoPraises").size());
    }

    @Test
    public void theNextVideoOpensFromTheRecommendedList() {
        ShortVideoDetailsActivity a = video("1");
        ListView next = a.findViewById(R.id.mlv_short_video_details_recommend);
        assertTrue(AppRun.until(() -> next.getCount() == 1, 8000));
        // Clicking position 0 must open video 2 and finish this screen, so details screens do not
        // stack up.
        next.performItemClick(null, 0, 0);
        Intent opened = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals("2", opened.getStringExtra("videoId"));
        assertTrue(a.isFinishing());
    }
}
