/*
 * Exercises the home tab's search screen against the server set up before each test. The search
 * helper opens MainActivity, clicks its search bar, takes the started HomeSearchActivity, types
 * the keyword and fires the search editor action. The tests then switch result tabs with radio
 * buttons and read each tab fragment's lv_list. They count only the list's own rows through
 * Room.rows and click through Room.click, which skips past the header views.
 */
package com.oblatra.xwjk.kroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oblatra.xwjk.AppRun;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home tab's search, its short-video, lesson and replay results, a found replay and a found short video opened. */
@RunWith(RobolectricTestRunner.class)
public class RoomSearchTest {

    @Before
    public void setUp() {
        AppRun.server();
        AppRun.logIn();
    }

    @After
    public void tearDown() {
        AppRun.closeScreens();
    }

    private HomeSearchActivity search(String keyword) {
        MainActivity main = AppRun.open(MainActivity.class);
        // Gives the home screen 500 ms to settle before its search bar is clicked.
        AppRun.idle(500);
        main.findViewById(R.id.layout_home_search).performClick();
        HomeSearchActivity s = (HomeSearchActivity) AppRun.next(3000);
        EditText input = s.findViewById(R.id.et_home_search_input);
        input.setText(keyword);
        // onEditorAction with IME_ACTION_SEARCH runs the same editor-action path as the keyboard's
        // search key.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRun.idle(300);
        return s;
    }

    @Test
    public void searchShortVideosLessonsAndReplaysAndOpenAFoundReplay() {
        HomeSearchActivity s = search("减脂");
        ListView videos = Room.in(s, SearchShortVideoFragment.class, R.id.lv_list);
        assertTrue(AppRun.until(() -> Room.rows(videos).getCount() == 1, 8000));

        // Each tab's fragment is looked up only after its radio button is clicked and 300 ms have
        // passed, because Room.fragment throws AssertionError when no fragment of that class is
        // shown yet.
        s.findViewById(R.id.rb_home_search_lesson).performClick();
        AppRun.idle(300);
        ListView lessons = Room.in(s, SearchLessonFragment.class, R.id.lv_list);
        assertTrue(AppRun.until(() -> Room.rows(lessons).getCount() == 1, 8000));

        s.findViewById(R.id.rb_home_search_live).performClick();
        AppRun.idle(300);
        ListView replays = Room.in(s, SearchLiveFragment.class, R.id.lv_list);
        assertTrue(AppRun.until(() -> Room.rows(replays).getCount() == 2, 8000));
        // Index 1 counts the list's own rows from zero, so this opens the second replay;
        // Room.click adds the header count before performItemClick.
        Room.click(replays, 1);
        Activity replay = AppRun.next(3000);
        assertTrue(replay instanceof ReplayActivity);
        assertEquals("2", replay.getIntent().getStringExtra("replayId"));
    }

    @Test
    public void aKeywordNothingHoldsFindsNothingAndAnEmptyOneFindsAll() {
        HomeSearchActivity s = search("没有这个词");
        ListView videos = Room.in(s, SearchShortVideoFragment.class, R.id.lv_list);
        // A fixed wait is used instead of AppRun.until because a count of zero already holds
        // before any results load, so polling for it would pass at once.
        AppRun.idle(1500);
        assertEquals(0, Room.rows(videos).getCount());

        EditText input = s.findViewById(R.id.et_home_search_input);
        input.setText("");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue("the code sends an empty keyword as it is: every short video", AppRun.until(() -> Room.rows(videos).getCount() == 2, 8000));

        Room.click(videos, 1); // the older one opens the short-video screen on its page
        VideoListActivity2 list = (VideoListActivity2) AppRun.next(3000);
        RecyclerView pages = list.findViewById(R.id.recycler_video_list);
        // ShortVideoTest.playing treats page 1 as playing once its thumbnail is no longer visible,
        // which also requires the page to be laid out.
        assertTrue(AppRun.until(() -> ShortVideoTest.playing(pages, 1), 8000));
        assertEquals("一分钟学会看营养标签", ((TextView) pages.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_title)).getText().toString());
    }
}
