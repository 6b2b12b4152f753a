/*
 * Robolectric tests that drive the article details screen against a stub server and check both the
 * screen and the server's store. Each test logs in, then firstArticle opens the main screen's
 * article tab, taps its first article and waits for that article's title. The first test seeds
 * another reader's comment, then walks through commenting, praising, collecting, reporting, an
 * unpaid reward, a QQ share that adds points and a share that becomes a post. The second test
 * checks that an empty comment is refused on the screen and that a wallet reward is refused, with
 * nothing stored for either. List counts and labels are read through AskTest's helpers, and
 * AppRun.until waits for a condition within a time limit in milliseconds.
 */
package com.oblatra.xwjk.kroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.oblatra.xwjk.AppRun;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.MainActivity;
import com.oblatra.xwjk.circle.AddTopicActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.Store;
import server.StubServer;

/** An older article read from the knowledge room's article tab: comment, praise, collect, report, reward (unpaid), share, also to 小五圈. */
@RunWith(RobolectricTestRunner.class)
public class ArticleDetailsTest {
    /**
     * Set before each test; the tests seed rows into its store and read back what the screens
     * wrote.
     */
    private StubServer server;

    /**
     * Takes the server before logging in; the user with uid 10001 is then the one whose gold and
     * collects the tests read.
     */
    @Before
    public void setUp() {
        server = AppRun.server();
        AppRun.logIn();
    }

    /**
     * Returns the details screen only after its title has loaded, so each test starts from a fully
     * shown article.
     */
    private ArticleDetailsActivity firstArticle() {
        MainActivity main = AppRun.open(MainActivity.class);
        AppRun.idle(1000);
        main.findViewById(R.id.rb_home_article).performClick();
        // A one-slot array lets the polling lambda hand the found list out, since a lambda can
        // only capture effectively final locals.
        ListView[] shown = new ListView[1];
        // The list is searched again on every poll because it may not be shown until the tab
        // switch settles; 4 counts article rows only, not header rows.
        assertTrue(AppRun.until(() -> (shown[0] = shownList(main.getWindow().getDecorView())) != null && AskTest.rows(shown[0]) == 4, 5000));
        ListView list = shown[0];
        // Position 0 is the list's header row, so position 1 is the first article.
        list.performItemClick(null, 1, 1);
        ArticleDetailsActivity a = (ArticleDetailsActivity) AppRun.next(3000);
        assertTrue(AppRun.until(() -> "三餐怎么吃才健康".equals(AskTest.text(a, R.id.tv_article_details_title)), 5000));
        return a;
    }

    /** The article tab's list: the shown one of the tabs' lists. */
    private static ListView shownList(View v) {
        // Every tab's list has the id lv_list, so only the one currently shown counts; the search
        // is depth-first and returns the first match.
        if (v.getId() == R.id.lv_list && v.isShown())
            return (ListView) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView l = shownList(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null)
                    return l;
            }
        // Null when no shown list is in this subtree; the caller's until loop simply tries again.
        return null;
    }

    /**
     * Robolectric's most recently created dialog, so each call right after a click returns the
     * dialog that click opened.
     */
    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void readAnArticleCommentPraiseReportRewardAndShare() {
        // Written by user 10002, so it shows as someone else's comment and can be reported below.
        JsonObject other = new JsonObject(); // a reader's comment already there
        other.addProperty("articleId", "1");
        other.addProperty("parent", "0");
        other.addProperty("userid", "10002");
        other.addProperty("content", "很实用");
        other.addProperty("createTime", "2024-05-01 10:00:00");
        server.store().add("articleComments", other);
        ArticleDetailsActivity a = firstArticle();
        ListView comments = a.findViewById(R.id.xlv_article_details);
        // Waits for the seeded comment to load before the test adds its own.
        assertTrue(AppRun.until(() -> AskTest.rows(comments) == 1, 5000));
        // Read once here; the asserts below read commentTotal and praiseTotal from this object
        // after the actions.
        JsonObject article = server.store().find("articles", "id", "1");

        ((EditText) a.findViewById(R.id.et_article_details_input)).setText("明天开始照做");
        a.findViewById(R.id.btn_article_details_send).performClick();
        assertTrue(AppRun.toast("评论成功", 5000));
        assertTrue(AppRun.until(() -> AskTest.rows(comments) == 2, 5000));
        // Both the label and commentTotal read 1 while the list has two rows: the seeded comment
        // went straight into the store and only the sent one was counted.
        assertEquals("全部评论（1）", AskTest.text(a, R.id.tv_article_details_count));
        assertEquals(1, article.get("commentTotal").getAsInt());

        a.findViewById(R.id.layout_article_details_praise).performClick();
        assertTrue(AppRun.until(() -> "6".equals(AskTest.text(a, R.id.tv_article_details_praise)), 5000));
        a.findViewById(R.id.layout_article_details_collect).performClick();
        assertTrue(AppRun.until(() -> "4".equals(AskTest.text(a, R.id.tv_article_details_collect)), 5000));
        // The stored praise count must match the label's 6, and exactly one collect row is
        // written.
        assertEquals(6, article.get("praiseTotal").getAsInt());
        assertEquals(1, server.store().rows("articleCollects").size());

        // Position 0 is the header, 1 the user's new comment and 2 the seeded one.
        View theirs = comments.getAdapter().getView(2, null, comments); // newest first: mine, then theirs
        theirs.findViewById(R.id.iv_adapter_comment_report).performClick();
        // Picks an option in the report dialog; exactly one report row must then be stored.
        dialog().findViewById(R.id.tv_report_blue).performClick();
        assertTrue(AppRun.toast("举报成功", 5000));
        assertEquals(1, server.store().rows("articleReports").size());

        a.findViewById(R.id.iv_article_details_pay).performClick();
        // The pay dialog may appear after a delay, so the test waits for its type before using it.
        assertTrue(AppRun.until(() -> dialog() instanceof com.oblatra.xwjk.view.PayVideoDialog, 5000));
        Dialog pay = dialog();
        pay.findViewById(R.id.rb_view_pay_video_alipay).performClick();
        pay.findViewById(R.id.btn_view_pay_video_submit).performClick();
        assertTrue(AppRun.toast("支付失败", 5000)); // the pay SDK answers unpaid
        // Even though payment failed, a reward order is stored with status unpaid and amount 1.0.
        JsonObject order = server.store().rows("articleRewards").get(0);
        assertEquals("unpaid", order.get("status").getAsString());
        assertEquals(1.0, order.get("amount").getAsDouble(), 0);

        // The balance is taken before sharing so the +5 check below is relative to it.
        double gold = server.store().find("users", "uid", "10001").get("goldTotal").getAsDouble();
        a.findViewById(R.id.layout_article_details_share).performClick();
        dialog().findViewById(R.id.tv_view_share_qq).performClick();
        // The share count label is checked at once, with no wait.
        assertEquals("3", AskTest.text(a, R.id.tv_article_details_share));
        assertTrue("a share's points reach the balance", AppRun.until(() ->
                server.store().find("users", "uid", "10001").get("goldTotal").getAsDouble() == gold + 5, 5000));

        a.findViewById(R.id.layout_article_details_share).performClick();
        // Sharing to 小五圈 starts the post editor, prefilled from the article.
        dialog().findViewById(R.id.tv_view_share_fiver).performClick();
        AddTopicActivity post = (AddTopicActivity) AppRun.next(3000);
        // The title bar's action sends the post, and the editor finishes once it has been stored.
        post.findViewById(R.id.flayout_view_title).performClick();
        assertTrue(AppRun.until(post::isFinishing, 5000));
        // The new post links to article 1 through link_snsid and carries its title.
        assertEquals("三餐怎么吃才健康", Store.text(server.store().find("posts", "link_snsid", "1"), "link_title"));
        // Robolectric does not pass a finished screen's result back to its caller, so the test
        // delivers it and the share count goes from 3 to 4.
        shadowOf(a).receiveResult(post.getIntent(), shadowOf(post).getResultCode(), null);
        assertEquals("4", AskTest.text(a, R.id.tv_article_details_share));
    }

    @Test
    public void anEmptyCommentIsRefusedAndTheWalletPaysNoReward() {
        ArticleDetailsActivity a = firstArticle();
        // No text has been typed, so the screen refuses before sending anything.
        a.findViewById(R.id.btn_article_details_send).performClick();
        assertTrue(AppRun.toast("请输入评论内容", 1000));
        a.findViewById(R.id.iv_article_details_pay).performClick();
        assertTrue(AppRun.until(() -> dialog() instanceof com.oblatra.xwjk.view.PayVideoDialog, 5000));
        Dialog pay = dialog();
        pay.findViewById(R.id.rb_view_pay_video_wallet).performClick();
        pay.findViewById(R.id.btn_view_pay_video_submit).performClick();
        // The wallet dialog opened by the submit click is now the latest dialog.
        Dialog wallet = dialog();
        ((EditText) wallet.findViewById(R.id.et_wallet_pay_code)).setText("123456");
        wallet.findViewById(R.id.btn_view_wallet_pay_submit).performClick();
        assertTrue(AppRun.toast("钱包暂不支持打赏，请选择其他支付方式", 5000));
        // Neither refusal left anything in the store: no reward order and no comment.
        assertEquals(0, server.store().rows("articleRewards").size());
        assertEquals(0, server.store().rows("articleComments").size());
    }
}
