/*
 * Tests the MainAc main screen and the article, recommend and record screens reached from it, each
 * logged in against the stub server. The tab helper clicks a bottom button, idles, and returns the
 * visible fragment of the requested type. rows counts a list's data rows through the wrapped
 * adapter, and loaded polls a WebView for the URL it loaded. Tests check the views and then the
 * store rows the app's requests produced.
 */
package com.oblatra.xwjk.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonParser;
import com.oblatra.xwjk.AppRun;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.MainAc;
import com.oblatra.xwjk.activity.WebAc;
import com.oblatra.xwjk.discovery.DiscoveryFragment;
import com.oblatra.xwjk.market.MarketFragment;
import com.oblatra.xwjk.mine.MineFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

/** The in-between main screen MainAc: its tabs, update check and notification prompt; an article's comments, the recommend tab, the record tools. */
@RunWith(RobolectricTestRunner.class)
public class MidTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = AppRun.server();
        AppRun.logIn();
    }

    /**
     * Returns the fragment itself rather than its view, so callers can reach fields such as
     * webView. AssertionError names the type if no visible fragment matches.
     */
    private static <F extends Fragment> F tab(MainAc main, int button, Class<F> kind) {
        main.findViewById(button).performClick();
        AppRun.idle(300);
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (kind.isInstance(f) && f.isVisible())
                return kind.cast(f);
        throw new AssertionError("no " + kind.getSimpleName());
    }

    private static int rows(ListView list) {
        // Returns -1 while the adapter is unset, so a wait for 0 or more rows cannot pass before
        // the list is first filled. Headers and footers are left out because the wrapped adapter's
        // count is used.
        return list.getAdapter() == null ? -1 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private static String loaded(android.webkit.WebView web) {
        // A one-element array lets the lambda store the URL it found, since a lambda cannot assign
        // a local variable. The result is null if nothing loads within 5 seconds.
        String[] url = new String[1];
        AppRun.until(() -> (url[0] = org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl()) != null, 5000);
        return url[0];
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void mainAcPromptsForNotificationsAndShowsEachTab() {
        // Notifications are turned off before MainAc opens, so its start-up shows the
        // ConfirmDialog prompt. The prompt is dismissed before the tabs are clicked.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class))
                .setNotificationsEnabled(false);
        MainAc main = AppRun.open(MainAc.class);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof com.oblatra.xwjk.view.ConfirmDialog && prompt.isShowing());
        prompt.dismiss();
        tab(main, R.id.rb_main_home, HomeFragment.class);
        String discover = loaded(tab(main, R.id.rb_main_discovery, DiscoveryFragment.class).webView);
        // The discovery page is loaded from the stub server's base with the uid in its query.
        assertTrue(discover, discover.startsWith(server.base() + "/agyx/index.html#/pages/newDiscover/index?") && discover.contains("uid=10001"));
        tab(main, R.id.rb_main_health_record, HealthRecordFragment.class);
        String mall = loaded(tab(main, R.id.rb_main_market, MarketFragment.class).webView);
        assertTrue(mall, mall.contains("#/pages/mall/index?"));
        View mine = tab(main, R.id.rb_main_mine, MineFragment.class).getView();
        // The user's name appears on the mine tab after its profile request returns.
        assertTrue(AppRun.until(() -> "小健".equals(text(mine, R.id.tv_mine_name)), 3000));
    }

    @Test
    public void mainAcOffersANewerVersion() {
        // With the update preference on and the server reporting version 1.1.0, MainAc shows an
        // AlertDialog whose title carries that version.
        com.oblatra.xwjk.tools.MyPreferences.getInstance(RuntimeEnvironment.getApplication()).setShowUpdate(true);
        server.store().config("appVersion").addProperty("version", "1.1.0");
        AppRun.open(MainAc.class);
        assertTrue(AppRun.until(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        assertTrue(org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().contains("1.1.0"));
    }

    @Test
    public void readCommentReplyPraiseAndCollectAnArticle() {
        KPDetailsAc a = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), KPDetailsAc.class).putExtra("articleId", "2"));
        View root = a.getWindow().getDecorView();
        assertTrue(AppRun.until(() -> "减脂期间可以吃水果吗".equals(text(root, R.id.tv_kp_details_title)), 5000));
        a.findViewById(R.id.tv_kp_details_reply).performClick();
        // The reply button opens an input dialog. The text is set in its field and sent by
        // clicking ll_tv.
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.et_input_message)).setText("水果要控制分量");
        d.findViewById(R.id.ll_tv).performClick();
        assertTrue(AppRun.toast("评论成功", 3000));
        ListView comments = a.findViewById(R.id.xlv_list);
        assertTrue(AppRun.until(() -> rows(comments) == 1, 3000));
        // The row is built fresh from the wrapped adapter, and its reply button opens another
        // input dialog that answers that comment.
        View row = ((HeaderViewListAdapter) comments.getAdapter()).getWrappedAdapter().getView(0, null, comments);
        row.findViewById(R.id.tv_adapter_comment_reply).performClick();
        d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.et_input_message)).setText("同意");
        d.findViewById(R.id.ll_tv).performClick();
        assertTrue(AppRun.toast("回复成功", 3000));
        // A parent of "0" marks a top-level comment, so exactly one row with another parent means
        // the reply was stored under the first comment.
        assertEquals(1, server.store().where("articleComments", c -> !"0".equals(c.get("parent").getAsString())).size());
        a.findViewById(R.id.tv_kp_details_praise).performClick();
        // The praise TextView shows the article's count, which goes from its seeded 5 to 6.
        assertTrue(AppRun.until(() -> "6".equals(text(root, R.id.tv_kp_details_praise)), 3000));
        a.findViewById(R.id.tv_kp_details_collection).performClick();
        assertTrue(AppRun.until(() -> server.store().find("articleCollects", "articleId", "2") != null, 3000));
    }

    @Test
    public void theRecommendTabAndItsLists() {
        // A viewing record for user 10001 is seeded, which is what the recent list later shows as
        // its single row.
        server.store().add("views", JsonParser.parseString("{\"uid\":\"10001\",\"type\":1,\"targetId\":\"1\",\"title\":\"三餐怎么吃才健康\",\"createTime\":\"2024-05-01 08:00:00\"}").getAsJsonObject());
        MainAc main = AppRun.open(MainAc.class);
        TJFragment tj = new TJFragment(); // no screen of the tree hosts it: shown in the main screen's frame
        // commitNow creates the fragment's view at once, so getView is not null below. The idle
        // gives its requests time to fill the screen.
        main.getSupportFragmentManager().beginTransaction().add(R.id.layout_main, tj).commitNow();
        AppRun.idle(1500);
        tj.getView().findViewById(R.id.tv_tj_head_more_kp).performClick();
        Activity more = AppRun.next(3000);
        assertTrue(more instanceof KPMoreAc);
        ListView kp = more.findViewById(R.id.xlv_kp_all_list);
        // The full article list must match the number of seeded articles with status 1.
        int published = server.store().where("articles", x -> x.get("status").getAsInt() == 1).size();
        assertTrue(AppRun.until(() -> rows(kp) == published, 3000));
        tj.getView().findViewById(R.id.tv_tj_head_more_kc).performClick();
        Activity free = AppRun.next(3000);
        ListView kc = free.findViewById(R.id.xlv_kc_free_list);
        // The free course list must hold every course row in the store.
        assertTrue(AppRun.until(() -> rows(kc) == server.store().rows("courses").size(), 3000));
        tj.getView().findViewById(R.id.tv_tj_head_more_recent).performClick();
        Activity recent = AppRun.next(3000);
        assertTrue(recent instanceof KPAllAc);
        ListView seen = recent.findViewById(R.id.xlv_kp_all_list);
        assertTrue(AppRun.until(() -> rows(seen) == 1, 3000));
    }

    @Test
    public void theRecordToolsOpenTheirPages() {
        MainAc main = AppRun.open(MainAc.class);
        // The blood-sugar tool opens a web page whose URL carries the user id.
        View record = tab(main, R.id.rb_main_health_record, HealthRecordFragment.class).getView();
        record.findViewById(R.id.tv_health_record_jxt).performClick();
        WebAc web = (WebAc) AppRun.next(3000);
        assertEquals("记血糖", web.getIntent().getStringExtra("title"));
        assertTrue(web.getIntent().getStringExtra("url").contains("10001"));
        // HealthRecordAc is opened directly to reach the BMI tool.
        HealthRecordAc tools = AppRun.open(HealthRecordAc.class);
        tools.findViewById(R.id.tv_health_record_bmi).performClick();
        assertEquals("BMI", AppRun.next(3000).getIntent().getStringExtra("title"));
    }

    @Test
    public void rules_anEmptyCommentIsRefusedAndAPraiseTogglesBack() {
        KPDetailsAc a = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), KPDetailsAc.class).putExtra("articleId", "1"));
        View root = a.getWindow().getDecorView();
        assertTrue(AppRun.until(() -> "5".equals(text(root, R.id.tv_kp_details_praise)), 5000));
        a.findViewById(R.id.tv_kp_details_reply).performClick();
        // Sending with an empty field shows a prompt and stores no comment.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_tv).performClick();
        assertTrue(AppRun.toast("请输入评论内容", 1000));
        assertEquals(0, server.store().rows("articleComments").size());
        a.findViewById(R.id.tv_kp_details_praise).performClick();
        assertTrue(AppRun.until(() -> "6".equals(text(root, R.id.tv_kp_details_praise)), 3000));
        // A second praise undoes the first, so the count returns to 5. The store keeps no praise
        // rows, and the article's praiseTotal is back to its seeded 5.
        a.findViewById(R.id.tv_kp_details_praise).performClick();
        assertTrue(AppRun.until(() -> "5".equals(text(root, R.id.tv_kp_details_praise)), 3000));
        assertEquals(0, server.store().rows("articlePraises").size());
        assertEquals(5, server.store().find("articles", "id", "1").get("praiseTotal").getAsInt());
    }
}
