/*
 * Exercises the find section's topic square, search screen, another user's page, and the posting,
 * deleting and paging rules, each test driving real screens and checking the stub server's store.
 * Every test starts on the 精选 feed through FindTest.findTab and reuses FindTest's posts and text
 * helpers to wait on and read list rows. A step that changes data is checked twice: once by what
 * the screen shows, then by the rows in server.store(). The tests do not depend on each other,
 * since each one opens its own screens after setUp.
 */
package com.oblatra.xwjk.find;

import static com.oblatra.xwjk.find.FindTest.posts;
import static com.oblatra.xwjk.find.FindTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oblatra.xwjk.AppRun;
import com.oblatra.xwjk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import server.StubServer;

/** The topic square, the search, another user's page; then the rules: empty post, seventh picture, delete, paging. */
@RunWith(RobolectricTestRunner.class)
public class FindMoreTest {
    /**
     * Stub backend whose store the assertions read and, in rules_feedPaging, seed before the feed
     * loads.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = AppRun.server();
        // The server is fetched before logging in; the assertions then treat user 10001 as the
        // logged-in account.
        AppRun.logIn();
    }

    @Test
    public void topicSquareFollowAndRead() {
        FindJxFragment jx = FindTest.findTab();
        RecyclerView tui = jx.getView().findViewById(R.id.recy_tui);
        assertTrue(AppRun.until(() -> tui.getAdapter() != null && tui.getAdapter().getItemCount() == 4, 3000));
        // The topic square is the last of the four recommendation cells, so with four items its
        // position is 3.
        int square = tui.getAdapter().getItemCount() - 1;
        assertEquals("话题广场", text(tui, square, R.id.tv_find_tui_name));
        tui.findViewHolderForAdapterPosition(square).itemView.performClick();
        Activity talk = AppRun.next(3000);
        RecyclerView topics = talk.findViewById(R.id.recy);
        // Two rows are expected; the test uses the one at position 1 and leaves position 0
        // unchecked.
        assertTrue(AppRun.until(() -> topics.getAdapter() != null && topics.getAdapter().getItemCount() == 2, 3000));
        assertEquals("控糖日记", text(topics, 1, R.id.tv_name));
        assertEquals("关注", text(topics, 1, R.id.tv_care));
        topics.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_care).performClick();
        assertTrue(AppRun.until(() -> "已关注".equals(text(topics, 1, R.id.tv_care)), 3000));
        // The follow must also exist server-side, as exactly one topicFollows row with topicId
        // "2".
        assertEquals(1, server.store().where("topicFollows", t -> "2".equals(t.get("topicId").getAsString())).size());

        topics.findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity dyn = AppRun.next(3000);
        // The topic page's own list must hold exactly one post, which is matched against the
        // stored content of post 2.
        RecyclerView recy = posts(dyn.getWindow().getDecorView(), 1);
        assertEquals(server.store().find("posts", "id", "2").get("content").getAsString(), text(recy, 0, R.id.tv_content));
    }

    @Test
    public void searchPostsAndUsers() {
        FindJxFragment jx = FindTest.findTab();
        jx.getParentFragment().getView().findViewById(R.id.tv_search).performClick();
        Activity s = AppRun.next(3000);
        RecyclerView keys = s.findViewById(R.id.recy_tui);
        assertTrue(AppRun.until(() -> keys.getAdapter() != null && keys.getAdapter().getItemCount() == 2, 3000));
        assertEquals("早餐", text(keys, 0, R.id.tv_tag));
        keys.findViewHolderForAdapterPosition(0).itemView.performClick(); // a hot keyword searches at once
        RecyclerView found = s.findViewById(R.id.recy_dynamic);
        // Tapping a hot keyword fills in the search without tv_sure, so the result list must
        // settle at one post containing that keyword.
        assertTrue(AppRun.until(() -> found.getAdapter() != null && found.getAdapter().getItemCount() == 1, 3000));
        assertTrue(text(found, 0, R.id.tv_content).contains("早餐"));

        ((EditText) s.findViewById(R.id.et_search)).setText("王管理师"); // an author's name
        s.findViewById(R.id.tv_sure).performClick();
        // An author's name also matches: the single result's tv_name is the author, not the
        // content.
        assertTrue(AppRun.until(() -> found.getAdapter().getItemCount() == 1 && "王管理师".equals(text(found, 0, R.id.tv_name)), 3000));

        ((EditText) s.findViewById(R.id.et_search)).setText("没有这种内容");
        s.findViewById(R.id.tv_sure).performClick();
        // A query with no matches is detected by tv_null turning visible, not by the item count.
        assertTrue(AppRun.until(() -> s.findViewById(R.id.tv_null).getVisibility() == View.VISIBLE, 3000));
        ((EditText) s.findViewById(R.id.et_search)).setText("");
        s.findViewById(R.id.tv_sure).performClick();
        // An empty query is refused with a toast, before any result list changes.
        assertTrue(AppRun.toast("请先输入搜索内容", 1000));
    }

    @Test
    public void anotherUsersPageAndFollow() {
        FindJxFragment jx = FindTest.findTab();
        RecyclerView recy = posts(jx.getView(), 5);
        assertEquals("王管理师", text(recy, 3, R.id.tv_name)); // post 2, by 10003
        recy.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.ll_user).performClick();
        Activity page = AppRun.next(3000);
        TextView care = page.findViewById(R.id.tv_care);
        TextView fans = page.findViewById(R.id.tv_fensi_num);
        // The fans count starts at "0", and the button starts as unfollowed.
        assertTrue(AppRun.until(() -> "0".equals(fans.getText().toString()), 3000));
        assertEquals("关注", care.getText().toString());
        RecyclerView theirs = page.findViewById(R.id.recy_dy);
        assertTrue(AppRun.until(() -> theirs.getAdapter() != null && theirs.getAdapter().getItemCount() == 1, 3000));
        assertEquals(server.store().find("posts", "id", "2").get("content").getAsString(), text(theirs, 0, R.id.tv_content));
        care.performClick();
        assertTrue(AppRun.until(() -> "已关注".equals(care.getText().toString()), 3000));
        // The follow row must link follower uid 10001 to followId 10003, the author of post 2.
        assertEquals(1, server.store().where("follows", f -> "10003".equals(f.get("followId").getAsString())
                && "10001".equals(f.get("uid").getAsString())).size());
    }

    @Test
    public void rules_emptyPostRefusedSeventhPictureRefused() throws IOException {
        FindPostActivity a = FindTest.postScreen();
        int before = server.store().rows("posts").size();
        a.findViewById(R.id.tv_view_title_menu).performClick();
        assertTrue(AppRun.toast("请先输入内容", 1000));
        // The store count taken before the tap must be unchanged, so the refused post made no
        // server call that added a row.
        assertEquals(before, server.store().rows("posts").size());

        FindTest.addPictures(a, FindTest.pictures(6));
        RecyclerView grid = a.findViewById(R.id.recy);
        // After six pictures the grid holds six cells and no add cell, so there is no way left to
        // pick a seventh.
        assertEquals("six pictures leave no add cell", 6, grid.getAdapter().getItemCount());
    }

    @Test
    public void rules_deletedPostGoneFromFeed() {
        FindJxFragment jx = FindTest.findTab();
        RecyclerView recy = posts(jx.getView(), 5);
        recy.findViewHolderForAdapterPosition(1).itemView.performClick(); // post 3, mine
        DynamicDetailActivity d = (DynamicDetailActivity) AppRun.next(3000);
        // Position 1 of the newest-first feed is post 3, which the logged-in user owns, so the
        // detail menu offers delete as tv1.
        assertEquals("3", d.dynamic.getId());
        d.findViewById(R.id.iv_more).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv1).performClick(); // 删除
        assertTrue(AppRun.toast("删除成功", 3000));
        assertTrue(d.isFinishing());
        assertNull(server.store().find("posts", "id", "3"));
        // Deleting a post also drops every comment whose postId is "3".
        assertTrue(server.store().where("comments", c -> "3".equals(c.get("postId").getAsString())).isEmpty());
        // A freshly opened feed now holds 4 posts, one fewer than the seeded 5.
        posts(FindTest.findTab().getView(), 4);
    }

    @Test
    public void rules_feedPaging() {
        // Adds 12 posts by 10002, numbered 第0条 to 第11条, with times 10:10 to 10:21, so 第11条 is the
        // newest.
        for (int i = 0; i < 12; i++)
            server.store().add("posts", com.google.gson.JsonParser.parseString("{\"userid\":\"10002\",\"postType\":\"1\",\"content\":\"第" + i
                    + "条\",\"topic\":\"\",\"images\":\"\",\"video\":\"\",\"isAuthority\":\"0\",\"isopen\":\"1\",\"createTime\":\"2024-06-01 10:"
                    + (10 + i) + ":00\"}").getAsJsonObject());
        FindJxFragment jx = FindTest.findTab();
        // The first page shows only 10 of the 17 posts (12 added plus 5 seeded).
        RecyclerView recy = posts(jx.getView(), 10);
        assertEquals("第11条", text(recy, 0, R.id.tv_content));
        com.scwang.smartrefresh.layout.SmartRefreshLayout refresh = jx.getView().findViewById(R.id.refresh_layout);
        dragUp(refresh);
        posts(jx.getView(), 17);
        // After one more page all 17 are shown; the 12 added posts are newer than the seeded ones,
        // so positions 0 to 11 run from 第11条 down to 第0条.
        assertEquals("第0条", text(recy, 11, R.id.tv_content));
        dragUp(refresh); // a short page ended the list: no further load
        AppRun.idle(500);
        // The second page brought only 7 posts, fewer than 10, so a second drag loads nothing and
        // the count stays at 17.
        assertEquals(17, recy.getAdapter().getItemCount());
    }

    /**
     * Simulates an upward swipe by feeding touch events straight into the refresh layout, with no
     * dispatch through the view tree.
     */
    private static void dragUp(com.scwang.smartrefresh.layout.SmartRefreshLayout v) {
        long t = android.os.SystemClock.uptimeMillis();
        // The press is at x 10, y 1000; MotionEvent.obtain takes down time, event time, action, x,
        // y and meta state.
        v.onInterceptTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 1000, 0));
        // The release comes 50 ms later at y 400, a 600-pixel upward move, which is what the
        // layout reads as a pull to load more.
        v.onTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 10, 400, 0));
    }
}
