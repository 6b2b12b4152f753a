/*
 * Robolectric tests of the home tab and the screens it opens: article lists by category, the
 * article search, a recommend list, banners and the diet prescription page. setUp stores a login
 * token and user id 10001 in MyPreferences and keeps the token to compare with web page URLs. home
 * returns the visible home fragment's view; articles waits until the article list of the category
 * page shown holds a given row count; loaded returns the last URL a screen's web view loaded.
 * HealthRecordTest reuses loaded, and these tests reuse CourseTest.withText.
 */
package com.oblatra.xwjk.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.oblatra.xwjk.AppRun;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.MainAc2;
import com.oblatra.xwjk.activity.WebAc;
import com.oblatra.xwjk.tools.MyPreferences;

import org.junit.Before;
import androidx.viewpager.widget.ViewPager;
import com.oblatra.xwjk.response.DictDataResponse;
import java.util.ArrayList;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

/** The home tab's data and a banner jump, articles by category (read, share), searching articles, a recommend list item, the diet prescription page. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private StubServer server;
    /**
     * The token stored in setUp, compared with the token= part of web page URLs.
     */
    private String token;

    @Before
    public void setUp() {
        server = AppRun.server();
        MyPreferences prefs = MyPreferences.getInstance(RuntimeEnvironment.getApplication());
        token = AppRun.loginToken();
        // Token and user id are written straight into the preferences before any screen opens.
        prefs.setToken(token);
        prefs.setUserId("10001");
    }

    /** The home tab's view, once its blocks have loaded. */
    private static View home() {
        MainAc2 main = AppRun.open(MainAc2.class);
        // The first visible HomeFragment2's view; an AssertionError when none is visible.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof HomeFragment2 && f.isVisible())
                return f.getView();
        throw new AssertionError("no home tab");
    }

    /** The article list of the category tab shown in KPAc, once it holds n rows. */
    private static ListView articles(KPAc kp, int n) {
        ListView[] lv = new ListView[1];
        AppRun.until(() -> {
            if (((androidx.viewpager.widget.ViewPager) kp.findViewById(R.id.vp_kp)).getAdapter() == null)
                return false; // the categories have not arrived yet
            // The fragment of the page now shown; its xListView is null until the fragment has
            // built its view.
            KPFragment f = (KPFragment) ((androidx.viewpager.widget.ViewPager) kp.findViewById(R.id.vp_kp)).getAdapter()
                    .instantiateItem(kp.findViewById(R.id.vp_kp), ((androidx.viewpager.widget.ViewPager) kp.findViewById(R.id.vp_kp)).getCurrentItem());
            lv[0] = f.xListView;
            // Data rows: the adapter count minus headers and footers.
            return lv[0] != null && lv[0].getAdapter().getCount() - headers(lv[0]) == n;
        }, 5000);
        // The wait's result is ignored, so this assertion fails when the count never reaches n.
        assertEquals(n, lv[0].getAdapter().getCount() - headers(lv[0]));
        return lv[0];
    }

    private static int headers(ListView lv) {
        // Both headers and footers are counted, so subtracting this from the adapter count leaves
        // the data rows.
        return lv.getHeaderViewsCount() + lv.getFooterViewsCount();
    }

    private static void clickRow(ListView lv, int row) {
        // Row 0 under one header is position 1.
        int pos = lv.getHeaderViewsCount() + row;
        lv.performItemClick(lv.getChildAt(pos), pos, lv.getAdapter().getItemId(pos));
    }

    static String loaded(Activity a, int webId) {
        View v = a.findViewById(webId);
        // The view under webId is either a platform WebView or the SDK WebView; for the latter its
        // getView() is the inner view whose shadow records the loads.
        WebView web = (WebView) (v instanceof WebView ? v : ((com.tencent.smtt.sdk.WebView) v).getView());
        String[] url = new String[1];
        // Polls up to 5 s for a load; null comes back when none happened.
        AppRun.until(() -> (url[0] = shadowOf(web).getLastLoadedUrl()) != null, 5000);
        return url[0];
    }

    @Test
    public void articlesOfACategoryOpenTheirPageAndShare() {
        home().findViewById(R.id.kp_more).performClick();
        KPAc kp = (KPAc) AppRun.next(3000);
        RadioGroup tabs = kp.findViewById(R.id.rg_kp);
        assertTrue(AppRun.until(() -> tabs.getChildCount() == 3, 5000));
        ListView list = articles(kp, 3);
        clickRow(list, 0);
        KPDetailsAc2 detail = (KPDetailsAc2) AppRun.next(3000);
        assertEquals(server.base() + "/h5/article?id=1", loaded(detail, R.id.webView));
        // Opening article 1 raised its stored view count to 321.
        assertEquals("321", server.store().find("articles", "id", "1").get("viewNum").getAsString());
        // A click on the title area brings up the share dialog.
        detail.findViewById(R.id.flayout_view_title).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        // Nothing is asserted after the share click; the test checks that it runs through.
        share.findViewById(R.id.tv_view_share_wechat).performClick();
    }

    @Test
    public void aFilterLabelNarrowsTheArticles() {
        KPAc kp = AppRun.open(KPAc.class);
        articles(kp, 3);
        ViewPager pager = kp.findViewById(R.id.vp_kp);
        KPFragment f = (KPFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        // DictData is an inner class, so it needs an outer DictDataResponse instance.
        DictDataResponse.DictData tag = new DictDataResponse().new DictData();
        tag.dictLabel = "控糖";
        tag.dictValue = "2";
        // No items from the first list and one label with value 2; the page then holds 1 article.
        f.onSelectDone(new ArrayList<>(), new ArrayList<>(Collections.singletonList(tag)));
        articles(kp, 1);
    }

    @Test
    public void aCategoryWithNoArticlesShowsTheEmptyList() {
        KPAc kp = AppRun.open(KPAc.class);
        articles(kp, 3);
        ((RadioGroup) kp.findViewById(R.id.rg_kp)).check(2);
        articles(kp, 0);
    }

    @Test
    public void searchOffersHotWordsAndArticlesAndFindsByKeyword() {
        home().findViewById(R.id.layout_home_search).performClick();
        SearchAc search = (SearchAc) AppRun.next(3000);
        ListView hot = search.findViewById(R.id.mlv_search_health);
        // Three hot-search rows and two labels must load before the search is made.
        assertTrue(AppRun.until(() -> hot.getAdapter().getCount() == 3, 5000));
        assertTrue(AppRun.until(() -> ((ViewGroup) search.findViewById(R.id.lbl_search)).getChildCount() == 2, 5000));

        ((android.widget.EditText) search.findViewById(R.id.et_search_input)).setText("水果");
        search.findViewById(R.id.tv_search_submit).performClick();
        KPAc kp = (KPAc) AppRun.next(3000);
        AppRun.until(() -> ((RadioGroup) kp.findViewById(R.id.rg_kp)).getChildCount() == 3, 5000);
        ((RadioGroup) kp.findViewById(R.id.rg_kp)).check(0);
        clickRow(articles(kp, 1), 0);
        assertEquals(server.base() + "/h5/article?id=2", loaded(AppRun.next(3000), R.id.webView));
    }

    @Test
    public void aSearchWithNoResultShowsTheEmptyList() {
        SearchAc search = AppRun.open(SearchAc.class);
        ((android.widget.EditText) search.findViewById(R.id.et_search_input)).setText("不存在的词");
        search.findViewById(R.id.tv_search_submit).performClick();
        KPAc kp = (KPAc) AppRun.next(3000);
        AppRun.until(() -> ((RadioGroup) kp.findViewById(R.id.rg_kp)).getChildCount() == 3, 5000);
        ((RadioGroup) kp.findViewById(R.id.rg_kp)).check(0);
        articles(kp, 0);
    }

    @Test
    public void theDietPrescriptionOpensWithTheSession() {
        home().findViewById(R.id.iv_home_chufang).performClick();
        WebAc web = (WebAc) AppRun.next(3000);
        String url = loaded(web, R.id.wv_web);
        // The diet page URL carries the stored token and user id 10001.
        assertTrue(url, url.startsWith(server.base() + "/app/index.html#/pages/digitalMedical/firstPage/index?"));
        assertTrue(url, url.contains("token=" + token + "&uid=10001"));
    }

    @Test
    public void anItemOfARecommendListOpensItsArticleAndTheLastPageAddsNone() {
        androidx.recyclerview.widget.RecyclerView tui = home().findViewById(R.id.tuiRecycler);
        assertTrue(AppRun.until(() -> tui.getAdapter() != null && tui.getAdapter().getItemCount() == 2, 5000));
        // Laid out exactly 1080 × 1920 so the holders of both blocks exist.
        tui.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        tui.layout(0, 0, 1080, 1920);
        View block = tui.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("减脂必看", ((android.widget.TextView) block.findViewById(R.id.tvTitle)).getText().toString());
        // The second block hides its "more" link.
        assertEquals(View.GONE, tui.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvMore).getVisibility());
        block.findViewById(R.id.tvMore).performClick();
        RecommendListAct list = (RecommendListAct) AppRun.next(3000);
        assertEquals("减脂必看", ((android.widget.TextView) list.findViewById(R.id.tvTitle)).getText().toString());
        ListView lv = list.findViewById(R.id.xlv_list);
        assertTrue(AppRun.until(() -> lv.getAdapter().getCount() - headers(lv) == 5, 5000));
        // Loading past the last page leaves 5 rows.
        list.onLoadMore();
        AppRun.idle(500);
        assertEquals(5, lv.getAdapter().getCount() - headers(lv));
        // Row 1 of the recommend list opens article 2.
        clickRow(lv, 1);
        assertEquals(server.base() + "/h5/article?id=2", loaded(AppRun.next(3000), R.id.webView));
    }

    @Test
    public void theHomeTabShowsMenusBannersBlocksAndPlanAndABannerJumps() {
        View home = home();
        View menus = home.findViewById(R.id.scroll_view2);
        assertTrue(AppRun.until(() -> CourseTest.withText(menus, "健康商城") != null, 5000));
        for (String t : new String[]{"健康科普", "健康电台", "精品课程", "饮食记录"})
            assertTrue(t, CourseTest.withText(menus, t) != null);
        // A menu the server does not offer is absent from the menu bar.
        assertEquals(null, CourseTest.withText(menus, "体脂评估"));
        // The banner widget's first child is its ViewPager, which must hold 2 banners.
        androidx.viewpager.widget.ViewPager banners = (androidx.viewpager.widget.ViewPager) ((ViewGroup) home.findViewById(R.id.b_home_banner2)).getChildAt(0);
        assertTrue(AppRun.until(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 2, 5000));
        androidx.recyclerview.widget.RecyclerView tui = home.findViewById(R.id.tuiRecycler);
        assertTrue(AppRun.until(() -> tui.getAdapter() != null && tui.getAdapter().getItemCount() == 2, 5000));
        // The home load also sets the app's service id to s1.
        assertTrue(AppRun.until(() -> "s1".equals(com.oblatra.xwjk.DemoApplication.getInstance().getServId()), 5000));
        HomeFragment2 f = null;
        for (Fragment x : ((MainAc2) home.getContext()).getSupportFragmentManager().getFragments())
            if (x instanceof HomeFragment2)
                f = (HomeFragment2) x;
        // OnBannerClick is called directly with index 1, which opens article 1's page.
        f.OnBannerClick(1);
        assertEquals(server.base() + "/h5/article?id=1", loaded(AppRun.next(3000), R.id.webView));
    }
}
