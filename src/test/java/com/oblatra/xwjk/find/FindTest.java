/*
 * Drives the find section's feeds, post detail and posting screen under Robolectric against a stub
 * server, checking both the screen and the server store. The package-level helpers here are shared
 * with FindMoreTest. findTab opens the main screen and returns the 精选 fragment. posts waits for a
 * list to hold an exact number of rows. text lays a list out, then reads a row's view. postScreen
 * and addPictures open the editor and feed it media. Most tests start from the five-post seeded
 * feed, read newest first, and identify posts by their positions in it.
 */
package com.oblatra.xwjk.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.oblatra.xwjk.AppRun;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.MainAc2;

import android.Manifest;
import android.graphics.Bitmap;

import com.google.gson.JsonObject;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

/** Browsing the feeds with their filters; a post read, its picture viewed, commented, replied, liked, collected, followed, not wanted; publishing with pictures and a topic. */
@RunWith(RobolectricTestRunner.class)
public class FindTest {
    /**
     * Stub backend whose store every test reads to confirm that a change reached the server.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = AppRun.server();
        AppRun.logIn();
    }

    /** The find tab's 精选 page, opened from the main screen's bottom bar. */
    static FindJxFragment findTab() {
        MainAc2 main = AppRun.open(MainAc2.class);
        main.findViewById(R.id.rb_main_discovery).performClick();
        // The short idle lets the fragment switch that the tab click starts finish before the
        // fragment managers are searched.
        AppRun.idle(300);
        // The 精选 page is nested two levels down: a FindFragment in the activity's manager, then a
        // FindJxFragment in that fragment's child manager.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof FindFragment)
                for (Fragment c : f.getChildFragmentManager().getFragments())
                    if (c instanceof FindJxFragment)
                        return (FindJxFragment) c;
        // Reached only when no such pair of fragments exists, so the calling test fails at once.
        throw new AssertionError("no find tab");
    }

    /**
     * Waits up to 5000 ms until the view's R.id.recy list has an adapter, holds exactly n items
     * and is visible, then returns it. A timeout fails the calling test with the message "posts:
     * n".
     */
    static RecyclerView posts(View root, int n) {
        RecyclerView recy = root.findViewById(R.id.recy);
        assertTrue("posts: " + n, AppRun.until(() -> recy.getAdapter() != null && recy.getAdapter().getItemCount() == n
                && recy.getVisibility() == View.VISIBLE, 5000));
        return recy;
    }

    static String text(RecyclerView recy, int pos, int id) {
        // The list is measured with zero (unspecified) specs and laid out 1080 wide and 20000
        // tall, so holders exist even for rows beyond a phone-sized screen; otherwise
        // findViewHolderForAdapterPosition could return null.
        recy.measure(0, 0);
        recy.layout(0, 0, 1080, 20000);
        RecyclerView.ViewHolder h = recy.findViewHolderForAdapterPosition(pos);
        return ((TextView) h.itemView.findViewById(id)).getText().toString();
    }

    /**
     * Opens the feed-type popup, then taps the chosen option inside the most recent popup window,
     * which Robolectric tracks.
     */
    private static void pick(FindJxFragment jx, int option) {
        jx.getView().findViewById(R.id.tv_dynamic_type).performClick();
        PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pw.getContentView().findViewById(option).performClick();
    }

    @Test
    public void browseFeedsWithFilters() {
        FindJxFragment jx = findTab();
        View v = jx.getView();
        RecyclerView recy = posts(v, 5); // my own unpublished post 5 too, newest first
        assertEquals(server.store().find("posts", "id", "5").get("content").getAsString(), text(recy, 0, R.id.tv_content));
        RecyclerView topics = v.findViewById(R.id.recy_tui);
        assertTrue(AppRun.until(() -> topics.getAdapter() != null && topics.getAdapter().getItemCount() > 0, 3000));
        // The banner's first child is its ViewPager, and the banner counts as loaded once the
        // pager reports two pages.
        androidx.viewpager.widget.ViewPager banners = (androidx.viewpager.widget.ViewPager) ((android.view.ViewGroup) v.findViewById(R.id.banner_find)).getChildAt(0);
        assertTrue(AppRun.until(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 2, 3000));
        // The radio label must read 第, then one or more digits, then 期.
        assertTrue(((TextView) v.findViewById(R.id.tv_diantai_now_num)).getText().toString().matches("第\\d+期"));
        v.findViewById(R.id.tv_diantai_play).performClick();
        assertTrue(AppRun.next(3000) instanceof com.oblatra.xwjk.find.RadioListActivity);
        pick(jx, R.id.tv_official);
        // The expected count of official posts is taken from the store's rows with isAuthority
        // "1", not from a fixed number.
        int official = server.store().where("posts", p -> "1".equals(p.get("isAuthority").getAsString())).size();
        // The result is not asserted here, so a timeout shows up below as a count mismatch that
        // prints both numbers.
        AppRun.until(() -> recy.getAdapter().getItemCount() == official, 3000);
        assertEquals("官方", ((TextView) v.findViewById(R.id.tv_dynamic_type)).getText().toString());
        assertEquals(official, recy.getAdapter().getItemCount());
        pick(jx, R.id.tv_care); // posts of 10002, whom I follow
        assertTrue(AppRun.until(() -> recy.getAdapter().getItemCount() == 2, 3000));
        assertEquals("10002", jx.dynamicList.get(1).getUserid());
        pick(jx, R.id.tv_hot); // posts 3 and 1 have likes, comments or collects, equally many; the newer first
        // Posts 3 and 1 tie on activity, so the newer post 3 must come first.
        assertTrue(AppRun.until(() -> "3".equals(jx.dynamicList.get(0).getId()), 3000));
        assertEquals("1", jx.dynamicList.get(1).getId());

        jx.getParentFragment().getView().findViewById(R.id.rb_yingyangshuo).performClick();
        AppRun.idle(300);
        // The 营养说 fragment shares the parent's manager with the 精选 page and is found there by
        // type.
        Fragment yys = jx.getParentFragmentManager().getFragments().stream().filter(f -> f instanceof com.oblatra.xwjk.find.FindYysFragment).findFirst().get();
        posts(yys.getView(), 2); // the nutritionist's posts only
    }

    @Test
    public void readCommentReplyLikeCollectFollow() {
        FindJxFragment jx = findTab();
        RecyclerView recy = posts(jx.getView(), 5);
        // The read result is ignored; the call only lays out the list so the holder at position 3
        // exists before it is clicked.
        text(recy, 3, R.id.tv_content); // post 2, by 10003
        recy.findViewHolderForAdapterPosition(3).itemView.performClick();
        Activity a = AppRun.next(3000);
        assertTrue(a instanceof DynamicDetailActivity);
        String postId = ((DynamicDetailActivity) a).dynamic.getId();
        RecyclerView comments = a.findViewById(R.id.recy_comment);
        // The comment count is taken before posting, so the check below needs exactly one new row,
        // whatever the seed holds.
        int before = server.store().where("comments", c -> postId.equals(c.get("postId").getAsString())).size();

        a.findViewById(R.id.tv_comment).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_comment)).setText("写得真好");
        d.findViewById(R.id.tv_send).performClick();
        assertTrue(AppRun.toast("评论成功", 3000));
        // The new comment must be at position 0, so the newest comment is listed first.
        assertTrue(AppRun.until(() -> comments.getAdapter() != null && comments.getAdapter().getItemCount() >= 1
                && "写得真好".equals(text(comments, 0, R.id.tv_comment)), 3000));
        assertEquals(before + 1, server.store().where("comments", c -> postId.equals(c.get("postId").getAsString())).size());

        comments.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_reply).performClick();
        d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_comment)).setText("谢谢");
        d.findViewById(R.id.tv_send).performClick();
        assertTrue(AppRun.toast("回复成功", 3000));
        // A reply is stored as a comments row whose parent field is not empty; a top-level comment
        // would fail this check.
        assertEquals(1, server.store().where("comments", c -> "谢谢".equals(c.get("content").getAsString())
                && !c.get("parent").getAsString().isEmpty()).size());

        TextView zan = a.findViewById(R.id.tv_zan_num), collect = a.findViewById(R.id.tv_collect_num), care = a.findViewById(R.id.tv_care);
        zan.performClick();
        // Waiting for the like view to be clickable again keeps the collect tap from overlapping
        // the like request.
        AppRun.until(zan::isClickable, 3000);
        collect.performClick();
        AppRun.until(collect::isClickable, 3000);
        care.performClick();
        assertTrue(AppRun.until(() -> "已关注".equals(care.getText().toString()), 3000));
        assertEquals(1, server.store().where("postLikes", l -> postId.equals(l.get("postId").getAsString())
                && "10001".equals(l.get("uid").getAsString())).size());
        assertEquals(1, server.store().where("postCollects", l -> postId.equals(l.get("postId").getAsString())
                && "10001".equals(l.get("uid").getAsString())).size());
        assertEquals("1", ((DynamicDetailActivity) a).dynamic.getIsFollow());
        // The follow row is looked up by the author's id, taken from the loaded post rather than a
        // literal.
        assertNotNull(server.store().find("follows", "followId", ((DynamicDetailActivity) a).dynamic.getUserid()));
    }

    /** n pictures as the served PictureSelector hands them back. */
    static List<LocalMedia> pictures(int n) throws IOException {
        List<LocalMedia> out = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Files are named by index in the cache dir, so a later call overwrites earlier ones:
            // pictures(2) writes p0.png and p1.png.
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p" + i + ".png");
            try (FileOutputStream o = new FileOutputStream(f)) {
                // Each picture is a real 20x20 ARGB PNG at quality 100, so code that decodes or
                // uploads it gets a valid image.
                Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
            }
            LocalMedia m = new LocalMedia();
            m.setPath(f.getPath());
            m.setRealPath(f.getPath());
            m.setMimeType("image/png");
            out.add(m);
        }
        return out;
    }

    /** The post screen from the find tab's edit button. */
    static FindPostActivity postScreen() {
        // Media and camera permissions are granted up front, so the editor's picker finds them
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FindJxFragment jx = findTab();
        // The feed is waited for at its five posts before the edit button is tapped.
        posts(jx.getView(), 5);
        jx.getParentFragment().getView().findViewById(R.id.iv_find_edit).performClick();
        return (FindPostActivity) AppRun.next(3000);
    }

    /** Taps the grid's add cell; the gallery hands back the pictures. */
    static void addPictures(FindPostActivity a, List<LocalMedia> picked) {
        RecyclerView grid = a.findViewById(R.id.recy);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 2000);
        // The add cell is the grid's last item; with no pictures yet it is the only one.
        int last = grid.getAdapter().getItemCount() - 1;
        grid.findViewHolderForAdapterPosition(last).itemView.findViewById(R.id.iv_grid_image).performClick();
        AppRun.idle(200);
        // The result is delivered through the picker's static listener, which the tap above is
        // expected to register; without the tap there may be no listener to call.
        PictureSelectionConfig.listener.onResult(picked);
        AppRun.idle(100);
    }

    @Test
    public void publishPicturesWithTopic() throws IOException {
        FindPostActivity a = postScreen();
        ((EditText) a.findViewById(R.id.et_input)).setText("今天的午餐很清淡");
        a.findViewById(R.id.tv_select_talk).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        RecyclerView talks = d.findViewById(R.id.recy);
        assertTrue(AppRun.until(() -> talks.getAdapter() != null && talks.getAdapter().getItemCount() > 0, 3000));
        // The topic name is read from the first row of the dialog before tapping it, and the same
        // name must then show on tv_select_talk and in the stored post.
        String topic = text(talks, 0, R.id.tv_name);
        talks.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(topic, ((TextView) a.findViewById(R.id.tv_select_talk)).getText().toString());
        addPictures(a, pictures(2));
        ((android.widget.CheckBox) a.findViewById(R.id.checkbox)).setChecked(true);
        a.findViewById(R.id.tv_view_title_menu).performClick();
        assertTrue(AppRun.toast("发布成功", 5000));
        assertTrue(a.isFinishing());
        JsonObject p = server.store().find("posts", "content", "今天的午餐很清淡");
        assertEquals(topic, p.get("topic").getAsString());
        // The stored images field is a comma-separated list, here two uploaded paths, each under
        // /files/.
        assertEquals(2, p.get("images").getAsString().split(",").length);
        assertTrue(p.get("images").getAsString().contains("/files/"));
        assertEquals("10001", p.get("userid").getAsString());
    }

    @Test
    public void publishVideo() throws IOException {
        FindPostActivity a = postScreen();
        ((EditText) a.findViewById(R.id.et_input)).setText("晚饭后散步");
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "walk.mp4");
        try (FileOutputStream o = new FileOutputStream(f)) {
            // The video is 2048 zero bytes; only its .mp4 path and video/mp4 type are checked.
            o.write(new byte[2048]);
        }
        LocalMedia m = new LocalMedia();
        m.setPath(f.getPath());
        m.setRealPath(f.getPath());
        m.setMimeType("video/mp4");
        addPictures(a, java.util.Collections.singletonList(m));
        a.findViewById(R.id.tv_view_title_menu).performClick();
        assertTrue(AppRun.toast("发布成功", 5000));
        JsonObject p = server.store().find("posts", "content", "晚饭后散步");
        assertTrue(p.get("video").getAsString().endsWith(".mp4"));
        // A video post stores empty images and topic strings, since no picture or topic was
        // chosen.
        assertEquals("", p.get("images").getAsString());
        assertEquals("", p.get("topic").getAsString());

        // The feed now holds 6 posts with the new video newest, at position 0.
        RecyclerView recy = posts(findTab().getView(), 6);
        assertEquals("晚饭后散步", text(recy, 0, R.id.tv_content));
        recy.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fl_v).performClick();
        DynamicDetailActivity d = (DynamicDetailActivity) AppRun.next(3000);
        cn.jzvd.JzvdStd player = d.findViewById(R.id.jzvdstd);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(p.get("video").getAsString(), player.jzDataSource.getCurrentUrl().toString());
        // Opening from fl_v must leave the player past idle and normal, with the stored video URL
        // as its source.
        assertTrue(player.state != cn.jzvd.Jzvd.STATE_IDLE && player.state != cn.jzvd.Jzvd.STATE_NORMAL);
    }

    @Test
    public void viewPicturesAndMarkNotInterested() {
        FindJxFragment jx = findTab();
        RecyclerView recy = posts(jx.getView(), 5);
        // Reading the row lays out the list so the holder at position 2 exists before the click.
        text(recy, 2, R.id.tv_content); // post 1, by 10002, one picture
        recy.findViewHolderForAdapterPosition(2).itemView.performClick();
        DynamicDetailActivity a = (DynamicDetailActivity) AppRun.next(3000);
        assertEquals("1", a.dynamic.getId());
        RecyclerView pics = a.findViewById(R.id.recy_pic);
        pics.measure(0, 0);
        // The picture list is laid out by hand so its first holder exists to be tapped.
        pics.layout(0, 0, 1080, 1000);
        pics.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity check = AppRun.next(3000);
        assertTrue(check instanceof com.oblatra.xwjk.activity.ImageCheckActivity);
        // Post 1 has one picture, so the viewer's pager has one page.
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) check.findViewById(R.id.vp_image_check)).getAdapter().getCount());

        a.findViewById(R.id.iv_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv1).performClick(); // 不感兴趣
        assertTrue(AppRun.toast("标记成功", 3000));
        assertNotNull(server.store().find("postHides", "postId", "1"));
        // The hidden post drops out of a freshly opened feed, leaving 4 of 5.
        posts(findTab().getView(), 4);
    }
}
