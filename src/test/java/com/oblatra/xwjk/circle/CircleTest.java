/*
 * Exercises the older circle tab of the main screen against the stub server. It covers browsing
 * the public and personal feeds and hot topics, and posting with text, emoji, a picture or a
 * video. It also covers reading a post's details, acting on it, sharing, deleting and the error
 * paths. Each test starts signed in with the main screen on the circle tab, and tearDown closes
 * every screen opened. Feeds are read through their adapters with header wrappers removed, while
 * taps use the list's own item click with headers counted.
 */
package com.oblatra.xwjk.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.oblatra.xwjk.AppRun;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.MainActivity;
import com.oblatra.xwjk.mine.TaskActivity;
import com.oblatra.xwjk.response.DiscoveryListResponse;
import com.oblatra.xwjk.tools.MyPreferences;
import com.oblatra.xwjk.view.LineBreakLayout;
import com.oblatra.xwjk.view.XListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import server.Api;
import server.StubServer;

/** The older circle (MainActivity's circle tab): feeds and hot topics, posting, a post's details, sharing. */
@RunWith(RobolectricTestRunner.class)
public class CircleTest {
    private StubServer server;
    /**
     * The main screen opened in setUp; its fragment manager holds the circle's feed fragments.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        server = AppRun.server();
        AppRun.logIn();
        main = AppRun.open(MainActivity.class);
        main.findViewById(R.id.rb_main_fiver_circle).performClick();
        // A short idle lets the circle tab's fragments attach before a test looks them up.
        AppRun.idle(300);
    }

    @After
    public void tearDown() {
        // Closes the screens a test opened, so none carries over into the next test.
        AppRun.closeScreens();
    }

    private <F extends Fragment> F tab(Class<F> type) {
        // Returns the first attached fragment of the given type; when none is attached, the
        // AssertionError names the type.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static Adapter rows(ListView list) {
        // Unwraps a header-wrapped adapter so positions count posts only; a plain adapter is
        // returned as it is.
        return list.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
    }

    private static int count(ListView list) {
        // Gives -1 while the list has no adapter, so polling for a positive count waits through
        // that state.
        return list.getAdapter() == null ? -1 : rows(list).getCount();
    }

    /** The post's row of a feed, bound as the list would show it. */
    private static View row(ListView list, String postId) {
        Adapter a = rows(list);
        for (int i = 0; i < a.getCount(); i++)
            if (postId.equals(((DiscoveryListResponse.DiscoveryList) a.getItem(i)).id))
                return a.getView(i, null, list);
        throw new AssertionError("no row for post " + postId);
    }

    /** Taps the post's row as a person would (the list's item click, headers counted). */
    private static void open(ListView list, String postId) {
        // Walks the list's own positions, which include headers, so the position sent to
        // performItemClick is the one the list's listener expects. Header items fail the type
        // check and are skipped.
        for (int p = 0; p < list.getCount(); p++)
            if (list.getItemAtPosition(p) instanceof DiscoveryListResponse.DiscoveryList
                    && postId.equals(((DiscoveryListResponse.DiscoveryList) list.getItemAtPosition(p)).id)) {
                list.performItemClick(null, p, p);
                return;
            }
        throw new AssertionError("no row for post " + postId);
    }

    private ListView discovery() {
        // The discovery list sits in the fragment's view and fills asynchronously; it is returned
        // only once it has rows.
        ListView list = tab(DiscoveryFragment.class).getView().findViewById(R.id.lv_list);
        assertTrue(AppRun.until(() -> count(list) > 0, 5000));
        return list;
    }

    private ListView dynamic() {
        // Switches to the personal feed first, so its fragment is attached before the lookup.
        main.findViewById(R.id.rb_circle_dynamic).performClick();
        AppRun.idle(300);
        ListView list = tab(DynamicFragment.class).getView().findViewById(R.id.lv_list);
        assertTrue(AppRun.until(() -> count(list) > 0, 5000));
        return list;
    }

    /** Taps the view showing this text in the latest dialog. */
    private static void tap(String text) {
        // Only the latest dialog is searched; a missing text fails with that text in the message
        // instead of a NullPointerException.
        View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertNotNull("no " + text, v);
        v.performClick();
    }

    private static View find(View v, String text) {
        // contentEquals compares against the view's CharSequence directly, so styled text matches
        // as well.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = find(((ViewGroup) v).getChildAt(i), text);
                if (hit != null)
                    return hit;
            }
        return null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private TopicDetailsActivity details(String postId) {
        open(discovery(), postId);
        TopicDetailsActivity d = (TopicDetailsActivity) AppRun.next(3000);
        View head = d.findViewById(R.id.tv_topic_details_head_name);
        // The details count as loaded once the author's name is shown and not empty.
        assertTrue(AppRun.until(() -> head.isShown() && !((TextView) head).getText().toString().isEmpty(), 5000));
        return d;
    }

    private JsonObject post(String id) {
        return server.store().find("posts", "id", id);
    }

    private int mine(String table, String postId) {
        // Counts the rows of a table made by user 10001 for this post; both uid and postId are
        // read as strings, so every row must have both.
        return server.store().where(table, x -> "10001".equals(x.get("uid").getAsString()) && postId.equals(x.get("postId").getAsString())).size();
    }

    /** The picker's answer (a small picture, or a few bytes standing for a video) handed back to the screen that asked. */
    private static void pick(Activity a, String name) throws IOException {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream o = new FileOutputStream(f)) {
            // A name ending in .png gets a real 16 by 16 image; any other name gets a few bytes
            // written as the video file.
            if (name.endsWith(".png"))
                Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
            else
                o.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        LocalMedia m = new LocalMedia();
        m.setPath(f.getPath());
        // The path and the compress path name the same file, so the screen finds it whichever one
        // it reads.
        m.setCompressPath(f.getPath());
        m.setMimeType(name.endsWith(".png") ? "image/png" : "video/mp4");
        // Takes the intent the screen started for a result, so the picker must already have been
        // launched. One picked item is then replayed as its result.
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(m))));
    }

    /** AddTopicActivity opened from the circle's "+" popup: "发布话题" or, through the check-in dialog, a meal. */
    private AddTopicActivity addTopic(boolean checkIn) {
        main.findViewById(R.id.iv_circle_add).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The check-in choice goes through a meal-type dialog before the post screen opens; the
        // plain choice opens it directly.
        popup.findViewById(checkIn ? R.id.tv_circle_add_sign : R.id.tv_circle_add_republish).performClick();
        if (checkIn)
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_food_type_dialog_wu).performClick();
        return (AddTopicActivity) AppRun.next(3000);
    }

    @Test
    public void browseTheFeedsAndHotTopics() {
        ListView list = discovery();
        assertEquals("every public post and my own", 5, count(list));
        // Index 1 of the unwrapped adapter is the feed's second post.
        assertEquals("今天体重又降了半斤，继续加油！", ((DiscoveryListResponse.DiscoveryList) rows(list).getItem(1)).content);
        assertEquals("李营养师", ((TextView) row(list, "1").findViewById(R.id.tv_adapter_discovery_name)).getText().toString());
        LineBreakLayout hot = list.findViewById(R.id.lbl_discovery_hot_topic);
        // The hot-topic header shows four topics.
        assertEquals(4, hot.getChildCount());

        // a topic of the header: its posts
        find(hot, "控糖日记").performClick();
        Activity topic = AppRun.next(3000);
        assertTrue(topic instanceof TopicClassicActivity);
        assertEquals("控糖日记", text(topic, R.id.tv_view_title));
        ListView topicList = topic.findViewById(R.id.xlv_topic_classic);
        // One post carries this topic.
        assertTrue(AppRun.until(() -> count(topicList) == 1, 5000));

        // all hot topics, the most posted first; joining one opens its posts
        ((View) hot.getParent()).findViewById(R.id.layout_discovery_hot_topic).performClick();
        Activity hotTopics = AppRun.next(3000);
        assertTrue(hotTopics instanceof HotTopicActivity);
        ListView hotList = hotTopics.findViewById(R.id.xlv_list);
        assertTrue(AppRun.until(() -> count(hotList) == 4, 5000));
        // The join button on the first row opens that topic's posts.
        rows(hotList).getView(0, null, hotList).findViewById(R.id.btn_adapter_hot_topic_join).performClick();
        assertTrue(AppRun.next(3000) instanceof TopicClassicActivity);

        // my own posts, the private one too
        ListView mine = dynamic();
        // The personal feed holds two posts, one of them private.
        assertEquals(2, count(mine));
        assertEquals("只给自己看的饮食小结。", ((TextView) row(mine, "5").findViewById(R.id.tv_adapter_dynamic_content)).getText().toString());
    }

    @Test
    public void postACheckInWithAPicture() throws IOException {
        AddTopicActivity add = addTopic(true);
        EditText input = add.findViewById(R.id.et_add_topic_input);
        // The check-in opens with its tag and a space already in the text.
        assertEquals("#午餐打卡# ", input.getText().toString());
        input.append("清蒸鱼配糙米饭");
        // Focus is dropped and taken back on the text field before the emoji panel opens; the
        // assertion below expects the emoji at the end of the text.
        input.clearFocus();
        input.requestFocus();
        add.findViewById(R.id.tv_add_topic_emoji).performClick();
        assertTrue(add.findViewById(R.id.ll_emoji2).isShown());
        AppRun.idle(200);
        // The emoji grid is the pager's first child. Item 0 is read first, so the assertion does
        // not depend on which emoji that is.
        GridView emojis = (GridView) ((ViewGroup) add.findViewById(R.id.emoji_viewpage2)).getChildAt(0);
        String smile = (String) emojis.getAdapter().getItem(0);
        emojis.performItemClick(null, 0, 0);
        AppRun.idle(200);
        assertEquals("#午餐打卡# 清蒸鱼配糙米饭" + smile, input.getText().toString());
        add.findViewById(R.id.tv_add_topic_photos).performClick();
        pick(add, "lunch.png");
        GridView pics = add.findViewById(R.id.mgv_add_topic_pic);
        // The grid also counts its add cell, so two items means one uploaded picture.
        assertTrue("the picture is uploaded (beside the add cell)", AppRun.until(() -> pics.getAdapter().getCount() == 2, 8000));

        add.findViewById(R.id.flayout_view_title).performClick();
        assertTrue(AppRun.toast("发布成功", 5000));
        assertTrue(add.isFinishing());
        // The stored content has the tag removed; the topic is stored in its own field.
        JsonObject p = server.store().where("posts", x -> ("清蒸鱼配糙米饭" + smile).equals(x.get("content").getAsString())).get(0);
        assertEquals("午餐打卡", p.get("topic").getAsString());
        // The check-in is stored with type 2 and clock type 2, while a plain topic post later
        // stores type 1.
        assertEquals("2", p.get("type").getAsString());
        assertEquals("2", p.get("clockType").getAsString());
        assertTrue(p.toString(), p.get("images").getAsString().startsWith(server.base() + "/files/"));
        assertNotNull("a new check-in topic", server.store().find("topics", "name", "午餐打卡"));

        ListView mine = dynamic();
        // The new post comes first in the personal feed, which now holds three.
        assertEquals(3, count(mine));
        assertEquals("清蒸鱼配糙米饭" + smile, ((DiscoveryListResponse.DiscoveryList) rows(mine).getItem(0)).content);

        Activity tasks = AppRun.open(TaskActivity.class); // the day's check-in task counts it
        ListView daily = tasks.findViewById(R.id.xlv_task_list);
        // The task list has eleven rows once loaded, and the check-in task is at index 4.
        assertTrue(AppRun.until(() -> daily.getAdapter() != null && rows(daily).getCount() == 11, 3000));
        View clockIn = ((ListAdapter) rows(daily)).getView(4, null, daily);
        assertEquals("打卡、发布话题", ((TextView) clockIn.findViewById(R.id.tv_adapter_task_title)).getText().toString());
        // One of one done means this post counted toward the day's task.
        assertEquals("健康豆+5    完成（1/1）", ((TextView) clockIn.findViewById(R.id.tv_adapter_task_content)).getText().toString());
    }

    @Test
    public void readAPostCommentPraiseCollectAndReport() {
        TopicDetailsActivity d = details("2");
        assertEquals("王管理师", text(d, R.id.tv_topic_details_head_name));
        assertTrue(text(d, R.id.tv_topic_details_head_content).contains("晚饭后散步三十分钟"));

        ((EditText) d.findViewById(R.id.et_topic_details_input)).setText("我也试试");
        d.findViewById(R.id.btn_topic_details_send).performClick();
        assertTrue(AppRun.toast("评论成功", 5000));
        // The header's comment count shows 1 once the toast appears.
        assertEquals("1", text(d, R.id.tv_topic_details_head_comment));
        ListView comments = d.findViewById(R.id.xlv_topic_details);
        assertTrue(AppRun.until(() -> count(comments) == 1, 5000));
        assertEquals(1, mine("comments", "2"));

        d.findViewById(R.id.tv_topic_details_head_praise).performClick();
        // Praise and collect counts update asynchronously, so each is polled until it reads 1, and
        // each leaves one row in its table.
        assertTrue(AppRun.until(() -> "1".equals(text(d, R.id.tv_topic_details_head_praise)), 5000));
        assertEquals(1, mine("postLikes", "2"));
        d.findViewById(R.id.tv_topic_details_head_collect).performClick();
        assertTrue(AppRun.until(() -> "1".equals(text(d, R.id.tv_topic_details_head_collect)), 5000));
        assertEquals(1, mine("postCollects", "2"));

        d.findViewById(R.id.iv_topic_details_head_more).performClick();
        tap("举报");
        // Picks a reason in the report-reason dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_report_sale).performClick();
        assertTrue(AppRun.toast("举报成功，我们会尽快处理", 5000));
        assertEquals(1, mine("reports", "2"));
    }

    @Test
    public void shareACirclePost() {
        TopicDetailsActivity d = details("2");
        // The user's points rows before sharing, to compare with afterwards.
        int before = server.store().where("points", x -> "10001".equals(x.get("uid").getAsString())).size();
        d.findViewById(R.id.iv_topic_details_head_more).performClick();
        tap("分享");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_view_share_wechat).performClick();
        // The share client is not installed, so the app shows a toast and sends nothing.
        assertTrue(AppRun.toast("尚未安装微信客户端", 3000));
        // nothing was sent, so the share is not counted and earns no points
        AppRun.idle(1000);
        // No points row of this kind exists, and the user's points rows are unchanged.
        assertEquals(0, earned("action7"));
        assertEquals(before, server.store().where("points", x -> "10001".equals(x.get("uid").getAsString())).size());

        d.findViewById(R.id.iv_topic_details_head_more).performClick();
        tap("分享");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_view_share_qq).performClick();
        // The second share target fails as well, with its own error toast.
        assertTrue(AppRun.toast("QQ分享发生错误：未安装QQ", 3000));
    }

    private int earned(String kind) {
        // Counts points rows of this kind for any user.
        return server.store().where("points", x -> kind.equals(x.get("kind").getAsString())).size();
    }

    @Test
    public void deletingAPostRemovesItFromTheFeed() {
        ListView mine = dynamic();
        // The more button on a freshly bound row opens the menu whose delete entry is tapped next.
        row(mine, "3").findViewById(R.id.iv_adapter_dynamic_more).performClick();
        tap("删除");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_confirm).performClick();
        assertTrue(AppRun.toast("删除成功", 5000));
        // The feed drops to one post, and the store loses both the post and its comments.
        assertEquals(1, count(mine));
        assertEquals(null, post("3"));
        assertEquals(0, server.store().where("comments", x -> "3".equals(x.get("postId").getAsString())).size());

        // from the details of my own post: the menu offers delete, the screen closes
        main.findViewById(R.id.rb_circle_discovery).performClick();
        TopicDetailsActivity d = details("5");
        d.findViewById(R.id.iv_topic_details_head_more).performClick();
        tap("删除");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_confirm).performClick();
        // Deleting from the details screen finishes that screen.
        assertTrue(AppRun.until(d::isFinishing, 5000));
        assertEquals(null, post("5"));
    }

    @Test
    public void thePostFormsRefusalsAndAVideoPost() throws IOException {
        AddTopicActivity add = addTopic(false);
        // The post count before posting, used to prove the refused post stored nothing and, later,
        // to find the new post.
        int posts = server.store().rows("posts").size();
        add.findViewById(R.id.flayout_view_title).performClick();
        assertTrue(AppRun.toast("请输入话题内容", 2000));
        assertEquals(posts, server.store().rows("posts").size());

        add.findViewById(R.id.tv_add_topic_video).performClick();
        pick(add, "walk.mp4");
        // videoPath stays empty until the video upload finishes.
        assertTrue("the video is uploaded", AppRun.until(() -> !add.videoPath.isEmpty(), 8000));
        add.findViewById(R.id.tv_add_topic_photos).performClick();
        // With a video uploaded, both the photo button and the video button refuse with a toast.
        assertEquals("已上传视频，不可再上传图片，请删除视频后重试", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.tv_add_topic_video).performClick();
        assertEquals("最多可上传一个视频", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.flayout_view_title).performClick();
        assertTrue("a video alone is a post", AppRun.toast("发布成功", 5000));
        // The new post is appended, so it sits at the old count's index.
        JsonObject p = server.store().rows("posts").get(posts);
        assertEquals(add.videoPath, p.get("video").getAsString());
        // The stored video and thumbnail match the addresses the screen got from its uploads.
        assertEquals(add.videoImagePath, p.get("videoThumb").getAsString());

        TopicDetailsActivity d = details("1");
        ((EditText) d.findViewById(R.id.et_topic_details_input)).setText("");
        d.findViewById(R.id.btn_topic_details_send).performClick();
        // An empty comment is refused on the screen, and the post keeps its one stored comment.
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.store().where("comments", x -> "1".equals(x.get("postId").getAsString())).size());
    }

    @Test
    public void aFailedRefreshEnds() {
        // Runs AppRun's shared check that a refresh failing on the server ends the refresh state,
        // here on the discovery list.
        AppRun.aFailedRefreshEnds(server, "9001", (XListView) discovery());
    }

    @Test
    public void aPictureWhoseUploadFailsEndsItsLoading() throws IOException {
        // Replaces the server's upload route so every upload fails with this message.
        server.on("/legacy?action=12", false, r -> {
            throw Api.fail("上传失败");
        });
        AddTopicActivity add = addTopic(false);
        add.findViewById(R.id.tv_add_topic_photos).performClick();
        pick(add, "lunch.png");
        assertTrue(AppRun.toast("上传失败", 5000));
        // After the failure, the loading dialog must be dismissed.
        assertTrue(AppRun.until(() -> !ShadowDialog.getLatestDialog().isShowing(), 3000));
    }

    @Test
    public void aTopicPickedFromTheHotListOrTyped() {
        MyPreferences prefs = MyPreferences.getInstance(RuntimeEnvironment.getApplication());
        // The topic history is preset with six identical entries, so the new topic is added to a
        // list that already has entries.
        prefs.setTopicHistory("[" + String.join(",", java.util.Collections.nCopies(6, "{\"id\":900,\"name\":\"旧话题\"}")) + "]");
        AddTopicActivity add = addTopic(false);
        add.findViewById(R.id.tv_add_topic_type).performClick();
        Intent asked = shadowOf(add).getNextStartedActivityForResult().intent;
        // The topic picker is opened from the intent the post screen started, and its result is
        // replayed back by hand.
        SelectTopicActivity select = AppRun.open(asked);
        LineBreakLayout hot = select.findViewById(R.id.lbl_select_topic_hot);
        assertTrue(AppRun.until(() -> hot.getChildCount() == 4, 5000));
        find(hot, "控糖日记").performClick();
        assertTrue(select.isFinishing());
        shadowOf(add).receiveResult(asked, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        EditText input = add.findViewById(R.id.et_add_topic_input);
        // The picked topic becomes a tag at the start of the text.
        assertEquals("#控糖日记# ", input.getText().toString());
        input.append("少糖的一天");
        add.findViewById(R.id.flayout_view_title).performClick();
        assertTrue(AppRun.toast("发布成功", 5000));
        JsonObject p = server.store().where("posts", x -> "少糖的一天".equals(x.get("content").getAsString())).get(0);
        assertEquals("控糖日记", p.get("topic").getAsString());
        // A plain topic post is stored with type 1.
        assertEquals("1", p.get("type").getAsString());
        assertTrue("the topic joins a full history", prefs.getTopicHistory().contains("控糖日记"));

        // a #topic# typed into the text is a new topic
        AddTopicActivity again = addTopic(false);
        ((EditText) again.findViewById(R.id.et_add_topic_input)).setText("#晨跑# 五公里");
        again.findViewById(R.id.flayout_view_title).performClick();
        assertTrue(AppRun.until(again::isFinishing, 5000));
        assertEquals("晨跑", server.store().where("posts", x -> "五公里".equals(x.get("content").getAsString())).get(0).get("topic").getAsString());
        assertNotNull(server.store().find("topics", "name", "晨跑"));
    }

    @Test
    public void anActionTheServerRefusesIsShown() {
        TopicDetailsActivity d = details("1");
        // Reports twice. The second report is refused by the server, whose message is shown, so
        // only one report is stored.
        for (int i = 0; i < 2; i++) {
            d.findViewById(R.id.iv_topic_details_head_more).performClick();
            tap("举报");
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_report_law).performClick();
            AppRun.idle(500);
        }
        assertTrue(AppRun.toast("您已经举报过了，请等待处理", 5000));
        assertEquals(1, mine("reports", "1"));
    }
}
