/*
 * Drives the home tab's recommend list under Robolectric against the server started in setUp, with
 * a fresh login before each test and all screens closed after it. The single test finds
 * RecommendFragment's list and polls with AppRun.until until its header views hold the expected
 * week title and row counts. It then clicks a banner, the first weekly lesson and the advert, and
 * checks the class and extras of each screen started.
 */
package com.oblatra.xwjk.kroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.oblatra.xwjk.AppRun;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.MainActivity;
import com.oblatra.xwjk.activity.WebAc;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** The home tab's recommend page: banners, my service and weight, today's videos, lessons, services, the advert. */
@RunWith(RobolectricTestRunner.class)
public class RecommendTest {

    @Before
    public void setUp() {
        AppRun.server();
        AppRun.logIn();
    }

    @After
    public void tearDown() {
        AppRun.closeScreens();
    }

    @Test
    public void theRecommendPageShowsItsSectionsAndOpensThem() {
        MainActivity main = AppRun.open(MainActivity.class);
        // The sections live in the list's header views, not its rows, so Room.head searches each
        // header view for the id instead of calling findViewById on the page.
        ListView page = Room.in(main, RecommendFragment.class, R.id.xlv_home_main);
        TextView weekOne = Room.head(page, R.id.tv_kroom_this_week_title_one);
        // Each count is taken from the wrapped adapter's own rows, so header views are never
        // counted. The 8000 ms wait covers the loads that fill these sections after the page
        // opens.
        assertTrue(AppRun.until(() -> "控糖饮食精讲".equals(weekOne.getText().toString())
                && Room.rows(Room.head(page, R.id.mlv_home_lesson)).getCount() == 3
                && Room.rows(Room.head(page, R.id.mgv_home_today)).getCount() == 2
                && Room.rows(Room.head(page, R.id.mlv_home_service)).getCount() == 1, 8000));
        assertTrue("my plan and my weight", AppRun.until(() -> Room.head(page, R.id.layout_kroom_my_service).getVisibility() == View.VISIBLE
                && Room.head(page, R.id.layout_kroom_my_fat).getVisibility() == View.VISIBLE, 8000));
        assertEquals(View.VISIBLE, Room.head(page, R.id.iv_kroom_ad).getVisibility());

        // The banner widget's first child is taken as its ViewPager; the cast throws
        // ClassCastException if the layout puts another view there.
        androidx.viewpager.widget.ViewPager banners = (androidx.viewpager.widget.ViewPager)
                ((android.view.ViewGroup) Room.head(page, R.id.b_home_banner)).getChildAt(0);
        assertTrue("the home banners that are on", AppRun.until(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 2, 8000));
        ((View) banners.getAdapter().instantiateItem(banners, 1)).performClick();
        // getNextStartedActivity removes the intent it returns, so the advert check further down
        // sees only intents started after this one.
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(ArticleDetailsActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("1", article.getStringExtra("articleId"));

        Room.head(page, R.id.layout_kroom_this_week_one).performClick();
        // Here the started screen itself is taken from AppRun.next, so the lesson id is read from
        // that screen's own intent.
        Activity lesson = AppRun.next(3000);
        assertTrue(lesson instanceof LessonDetailsActivity);
        assertEquals("3", lesson.getIntent().getStringExtra("lessonId"));

        Room.head(page, R.id.iv_kroom_ad).performClick();
        Intent ad = shadowOf(main).getNextStartedActivity();
        assertEquals(WebAc.class.getName(), ad.getComponent().getClassName());
        assertTrue(ad.getStringExtra("url").endsWith("/h5/vip.html"));
    }
}
