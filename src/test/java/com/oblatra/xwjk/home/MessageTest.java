/*
 * Drives the app's message screens under Robolectric against the stub server, and each test starts
 * logged in as the seeded user 10001. Small helpers do the repeated work. They find a tab's
 * visible fragment, read TextViews, check that a badge is gone or shows a number, open the message
 * centre once its counts have loaded, wait for a ListView to hold a number of data rows, build or
 * click a row through the adapter, and fake a JPush broadcast. Each test clicks its way through
 * screens, takes the activity that started next from AppRun.next, and checks both the views and
 * the rows the server's store now holds. Some tests add rows to that store before the first screen
 * opens, so the app's first load already sees them.
 */
package com.oblatra.xwjk.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.oblatra.xwjk.AppRun;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.MainAc2;
import com.oblatra.xwjk.activity.WebAc;
import com.oblatra.xwjk.mine.DetailsInfoAc;
import com.oblatra.xwjk.mine.FatCountActivity;
import com.oblatra.xwjk.mine.FeedBackTypeAc;
import com.oblatra.xwjk.mine.MineFragment;
import com.oblatra.xwjk.mine.MsgCommentAtAc;
import com.oblatra.xwjk.mine.MsgFeedBackAc;
import com.oblatra.xwjk.mine.MsgFunsAc;
import com.oblatra.xwjk.mine.MsgPraiseRecommendAc;
import com.oblatra.xwjk.mine.SelectDeviceActivity;
import com.oblatra.xwjk.tools.MyPreferences;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;
import server.StubServer;

/**
 * Unread badges and the message centre, the conversation list, system messages, meal reminders,
 * comments and @, followers, likes, feedback replies, a push opening its target, registering for push,
 * the red dot over the socket. The seed holds for user 10001: 3 unread
 * interactions (a comment, a like, an @), 3 unread system messages, 2 unread meal reminders, 1 unread
 * chat message.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    /**
     * Set again for each test in setUp, so store rows a test adds do not carry over into the next
     * test.
     */
    private StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The server is taken before logging in, and the rest of the test relies on that login:
        // the expected URLs and store lookups all use uid 10001.
        server = AppRun.server();
        AppRun.logIn();
    }

    /**
     * Returns the root view of the first fragment that has the given type and is visible, skipping
     * hidden instances of the same type. Call it only after a tab switch has settled, as the badge
     * test does with idle(300). If no fragment matches, it throws AssertionError with the type's
     * name, which fails the test.
     */
    private static View tab(MainAc2 main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (type.isInstance(f) && f.isVisible())
                return f.getView();
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * A null num means the badge must be GONE, so an INVISIBLE badge fails the check. Otherwise
     * the badge must be VISIBLE and its text must equal num exactly, so "9" matches but "09" does
     * not.
     */
    private static boolean shows(Activity a, int id, String num) {
        View v = a.findViewById(id);
        return num == null ? v.getVisibility() == View.GONE : v.getVisibility() == View.VISIBLE && text(a, id).equals(num);
    }

    /** The message centre as the home tab's message icon opens it. */
    private static MsgAc2 centre(MainAc2 main) {
        main.findViewById(R.id.layout_home_msg).performClick();
        // The cast fails with ClassCastException if the click starts some other activity within
        // the 3 seconds.
        return (MsgAc2) AppRun.next(3000);
    }

    private static MsgAc2 centre() {
        MsgAc2 c = centre(AppRun.open(MainAc2.class));
        // Waits until the system badge reads the seeded 3, so callers get a centre whose counts
        // have loaded. The result of until is not asserted here, so a timeout only surfaces in the
        // caller's own checks.
        AppRun.until(() -> shows(c, R.id.tv_msg_system_num, "3"), 5000);
        return c;
    }

    /** The list once it holds n rows. */
    private static ListView list(View root, int id, int n) {
        ListView lv = root.findViewById(id);
        // The adapter count includes header and footer views, so both are subtracted. For example,
        // 1 header, 3 items and 1 footer give 5 - 1 - 1 = 3.
        AppRun.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == n, 5000);
        // Repeats the condition as an assertion, so a timeout fails with the expected and actual
        // row counts rather than passing silently.
        assertEquals(n, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
        return lv;
    }

    private static ListView list(Activity a, int id, int n) {
        return list(a.getWindow().getDecorView(), id, n);
    }

    /** Row i as its adapter builds it. */
    private static View row(ListView lv, int i) {
        // Builds a fresh view for data index i, not counting headers, with no convertView. It
        // reflects the adapter's current data rather than the row on screen. The cast assumes the
        // list wraps its adapter, which ListView does once headers or footers are added.
        return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(i, null, lv);
    }

    private static void clickRow(ListView lv, int i) {
        // Item-click positions count header views, so with one header, data row 0 is clicked at
        // position 1.
        int pos = lv.getHeaderViewsCount() + i;
        lv.performItemClick(row(lv, i), pos, lv.getAdapter().getItemId(pos));
    }

    private static JsonObject json(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }

    /** A JPush broadcast as the SDK sends it: the extras' extra_key holds the type, task and custom content. */
    private void push(String action, String type, String taskId, String custom) {
        // The extras JSON holds extra_key whose value is itself a JSON string, so the type,
        // task_id and optional custom_content are encoded twice. Category and package are set to
        // the app's own, so only the app's receiver gets the broadcast. The 200 ms idle lets the
        // receiver run before the caller checks anything, and the checked JSONException is
        // rethrown unchecked.
        try {
            JSONObject key = new JSONObject().put("type", type).put("task_id", taskId);
            if (custom != null)
                key.put("custom_content", new JSONObject(custom));
            Intent i = new Intent(action).addCategory(app.getPackageName()).setPackage(app.getPackageName())
                    .putExtra(JPushInterface.EXTRA_EXTRA, new JSONObject().put("extra_key", key.toString()).toString());
            app.sendBroadcast(i);
            AppRun.idle(200);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void unreadBadgesOnTheTabsAndTheMessageCentre() {
        MainAc2 main = AppRun.open(MainAc2.class);
        // home: interactions 3 + meals 2 + system 3 + chat 1; mine: interactions 3 + chat 1
        assertTrue(AppRun.until(() -> shows(main, R.id.tv_home_msg_num, "9"), 5000));
        // The mine tab is clicked and the looper idled first, so its fragment is visible before
        // tab() looks for it.
        main.findViewById(R.id.rb_main_mine).performClick();
        AppRun.idle(300);
        View mine = tab(main, MineFragment.class);
        assertTrue(AppRun.until(() -> shows(main, R.id.tv_mine_msg_num, "4"), 5000));
        mine.findViewById(R.id.layout_mine_msg).performClick();
        MsgAc2 c = (MsgAc2) AppRun.next(3000);
        // The centre also opens from the mine tab, and the test waits again for the system count
        // because the centre loads it separately.
        assertEquals("消息", text(c, R.id.tv_view_title));
        assertTrue(AppRun.until(() -> shows(c, R.id.tv_msg_system_num, "3"), 5000));
        // The centre splits the seeded counts by kind: 2 meal reminders here, the comment and the
        // @ under one badge, the like under another.
        assertTrue(shows(c, R.id.tv_msg_drink_num, "2"));
        assertTrue(shows(c, R.id.tv_msg_pl_num, "2")); // the comment and the @
        assertTrue(shows(c, R.id.tv_msg_zan_num, "1"));
        assertTrue(shows(c, R.id.tv_msg_fs_num, null)); // the follow was read
    }

    @Test
    public void conversationListPinnedFirstAndOpened() {
        // a newer chat with the other doctor lists above the seeded one until that one is pinned
        server.store().add("chats", json("{\"chatId\":\"c9\",\"groupId\":\"g9\",\"doctorId\":\"d2\",\"members\":[\"10001\",\"10003\"]}"));
        server.store().add("chatMessages", json("{\"msgId\":\"90\",\"chatId\":\"c9\",\"msgType\":\"0\",\"content\":\"欢迎咨询\","
                + "\"formUserId\":\"10003\",\"sendTime\":\"2099-01-01 09:00:00\",\"readBy\":[\"10001\"]}"));
        MsgAc2 c = centre();
        // The chat list is read from the centre's chatFragment field, and only its 2 conversations
        // are expected.
        ListView lv = list(c.chatFragment.getView(), R.id.xlv_list, 2);
        assertEquals("王晨", text(row(lv, 0), R.id.tv_adapter_msg_title));
        View seeded = row(lv, 1);
        assertEquals("李青", text(seeded, R.id.tv_adapter_msg_title));
        assertEquals("很好，晚饭注意少油少盐", text(seeded, R.id.tv_adapter_msg_content));
        assertEquals("1", text(seeded, R.id.tv_adapter_msg_num));
        assertEquals("置顶", text(seeded, R.id.tv_delete));
        // The slide-out action on the seeded row pins it on the server. The test then expects it
        // first, with a corner mark and the cancel-pin label.
        seeded.findViewById(R.id.tv_delete).performClick();
        assertTrue(AppRun.toast("操作成功", 3000));
        // row(lv, 0) is rebuilt on each poll, so the check sees the adapter's current order once
        // the refreshed list arrives.
        assertTrue(AppRun.until(() -> text(row(lv, 0), R.id.tv_adapter_msg_title).equals("李青"), 3000));
        View pinned = row(lv, 0);
        assertEquals(View.VISIBLE, pinned.findViewById(R.id.triangle).getVisibility());
        assertEquals("取消置顶", text(pinned, R.id.tv_delete));
        // The pin is stored on the chat row as a topBy array holding the pinning user's id.
        assertEquals("[\"10001\"]", server.store().find("chats", "chatId", "c1").get("topBy").toString());

        // Clicking the row's content view, not the action button, opens the chat screen with the
        // doctor and chat ids from the seeded conversation.
        pinned.findViewById(R.id.content).performClick();
        DetailsInfoAc chat = (DetailsInfoAc) AppRun.next(3000);
        assertEquals("d1", chat.getIntent().getStringExtra("docId"));
        assertEquals("c1", chat.getIntent().getStringExtra("chatId"));
        assertTrue(chat.getIntent().getBooleanExtra("isChat", false));
    }

    @Test
    public void systemMessagesMealRemindersCommentsFollowersLikes() {
        MsgAc2 c = centre();
        c.findViewById(R.id.layout_msg_system).performClick();
        // The system list screen also holds shortcuts to the comment, follower and like lists,
        // which are used further down.
        MsgListActivity sys = (MsgListActivity) AppRun.next(3000);
        assertEquals("系统消息", text(sys, R.id.tvTitle));
        ListView lv = list(sys, R.id.xlv_list, 3);
        assertEquals("健康周报", text(row(lv, 0), R.id.tv_adapter_msg_name)); // newest first
        assertEquals("您的健康周报已生成，点击查看", text(row(lv, 0), R.id.tv_adapter_msg_operation));
        assertEquals("2024-05-05 08:00", text(row(lv, 0), R.id.tv_adapter_msg_time));
        clickRow(lv, 0);
        WebAc web = (WebAc) AppRun.next(3000);
        assertEquals("健康周报", web.getIntent().getStringExtra("title"));
        // The web URL is built on server.base(), so it follows whatever address the stub server
        // runs at.
        assertEquals(server.base() + "/h5/index.html#/pages/project/summReport/summReport", web.getIntent().getStringExtra("url"));

        // This screen shows the same comment-and-@ count of 2 that the centre showed.
        assertTrue(AppRun.until(() -> shows(sys, R.id.tv_notice_pl, "2"), 3000));
        sys.findViewById(R.id.layout_notice_pl).performClick();
        MsgCommentAtAc at = (MsgCommentAtAc) AppRun.next(3000);
        lv = list(at, R.id.xlv_list, 2);
        assertEquals("李营养师", text(row(lv, 0), R.id.tv_adapter_msg_name));
        assertEquals("@了你", text(row(lv, 0), R.id.tv_adapter_msg_operation));
        clickRow(lv, 0);
        // Only the url extra is checked, not the type of the activity. startsWith lets the app
        // append more query parameters after uid.
        String url = AppRun.next(3000).getIntent().getStringExtra("url");
        assertTrue(url, url.startsWith("https://web.app.example/agyx/index.html#/pages/dynamic/dynamicDetail?id=3&SOURCE=APP&uid=10001"));

        sys.findViewById(R.id.layout_notice_fs).performClick();
        MsgFunsAc fans = (MsgFunsAc) AppRun.next(3000);
        // The operation text and the time are joined by two em spaces in one TextView.
        assertEquals("关注了你\u2003\u20032024-05-02 09:00", text(row(list(fans, R.id.xlv_list, 1), 0), R.id.tv_adapter_msg_operation));
        sys.findViewById(R.id.layout_notice_zan).performClick();
        MsgPraiseRecommendAc likes = (MsgPraiseRecommendAc) AppRun.next(3000);
        assertEquals("王管理师赞了你的动态", text(row(list(likes, R.id.xlv_list, 1), 0), R.id.tv_adapter_msg_content));

        c.findViewById(R.id.layout_msg_drink).performClick();
        MsgListActivity meals = (MsgListActivity) AppRun.next(3000);
        assertEquals("用餐提醒", text(meals, R.id.tvTitle));
        // The same list activity serves meal reminders, with the system section hidden.
        assertEquals(View.GONE, meals.findViewById(R.id.systemLL).getVisibility());
        // The list holds 3 reminders even though the centre counted only 2 unread, so read
        // reminders are listed too.
        lv = list(meals, R.id.xlv_list, 3);
        assertEquals("晚餐提醒", text(row(lv, 0), R.id.tvTitle));
        assertEquals("用餐提醒", text(row(lv, 0), R.id.tvTagTxt));
        clickRow(lv, 0);
        assertEquals("晚餐提醒", AppRun.next(3000).getIntent().getStringExtra("title"));
    }

    @Test
    public void feedbackRepliesAndANewFeedback() {
        // The feedback screen is opened directly with type "8" in its intent, not reached through
        // the centre.
        MsgFeedBackAc fb = AppRun.open(new Intent(app, MsgFeedBackAc.class).putExtra("type", "8"));
        assertEquals("帮助与反馈", text(fb, R.id.tv_view_title));
        ListView lv = list(fb, R.id.xlv_feedback_msg, 1);
        assertEquals("您反馈的问题已处理，感谢支持", text(row(lv, 0), R.id.tv_adapter_msg_operation));
        // Tapping the input field opens the feedback-type screen instead of taking text in place.
        fb.findViewById(R.id.et_feedback_msg_input).performClick();
        assertTrue(AppRun.next(3000) instanceof FeedBackTypeAc);
    }

    @Test
    public void unreadCountsFallAsTheListsAreRead() {
        MsgAc2 c = centre();
        c.findViewById(R.id.layout_msg_system).performClick();
        // list() waits for the rows, so each list has loaded, and with it marked its items read,
        // before the next list is opened.
        list(AppRun.next(3000), R.id.xlv_list, 3);
        c.findViewById(R.id.layout_msg_pl).performClick();
        list(AppRun.next(3000), R.id.xlv_list, 2);
        c.findViewById(R.id.layout_msg_drink).performClick();
        list(AppRun.next(3000), R.id.xlv_list, 3);
        // opened again, the tab and the centre count what is left: the like and the chat message
        MainAc2 main = AppRun.open(MainAc2.class);
        // A fresh main screen is opened so the home badge is fetched again after the reads.
        assertTrue(AppRun.until(() -> shows(main, R.id.tv_home_msg_num, "2"), 5000));
        MsgAc2 again = centre(main);
        assertTrue(AppRun.until(() -> shows(again, R.id.tv_msg_zan_num, "1"), 5000));
        // Every badge whose list was opened must now be gone rather than show 0.
        assertTrue(shows(again, R.id.tv_msg_system_num, null) && shows(again, R.id.tv_msg_drink_num, null)
                && shows(again, R.id.tv_msg_pl_num, null));
    }

    @Test
    public void aReceivedPushRefreshesTheCentreAndOpeningItOpensTheCentre() {
        MsgAc2 c = centre();
        assertTrue(AppRun.until(() -> shows(c, R.id.tv_msg_zan_num, "1"), 3000));
        // A new unread like is added to the store. The badge stays at 1 until the push tells the
        // centre to fetch again.
        server.store().add("notices", json("{\"uid\":\"10001\",\"type\":\"2\",\"eventType\":3,\"title\":\"点赞\",\"content\":\"李营养师赞了你的动态\",\"status\":0,\"createTime\":\"2024-05-06 09:00:00\"}"));
        // A received (not opened) push of type 5010 refreshes the centre that is already open, and
        // the like badge goes from 1 to 2.
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "5010", "0", null);
        assertTrue(AppRun.until(() -> shows(c, R.id.tv_msg_zan_num, "2"), 3000));

        // Opening the same push type starts a new centre, which still counts 2 because nothing
        // marked the likes read.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "5010", "0", null);
        MsgAc2 opened = (MsgAc2) AppRun.next(3000);
        assertTrue(AppRun.until(() -> shows(opened, R.id.tv_msg_zan_num, "2"), 3000));
    }

    @Test
    public void eachPushTypeOpensItsScreen() {
        String h5 = "{\"h5_url\":\"https://h5.example/page?uid=#USERID#\"}";
        // Each case lists the push type, the custom_content JSON or null, the expected activity
        // class, an extra to check (or null), and that extra's value. The task id 42 sent with
        // every case comes back as kcId or articleId, and the #USERID# placeholder in h5_url is
        // replaced by the logged-in uid.
        Object[][] cases = {
                {"5000", h5, WebAc.class, "url", "https://h5.example/page?uid=10001"},
                {"5000", null, MsgAc2.class, null, null},
                {"5001", null, KCDetailsAc.class, "kcId", "42"},
                {"5003", null, KPDetailsAc2.class, "articleId", "42"},
                {"5005", null, MainAc2.class, null, null},
                {"5006", null, MainAc2.class, null, null},
                {"5031", null, MainAc2.class, null, null},
                {"5007", h5, WebAc.class, "title", ""},
                {"5008", h5, WebAc.class, "title", "商城"},
                {"5009", "{\"chatId\":\"c1\",\"doctorId\":\"d1\",\"groupId\":\"g1\"}", DetailsInfoAc.class, "docId", "d1"},
                {"5010", null, MsgAc2.class, null, null},
                {"5012", null, MsgAc2.class, null, null},
                {"5013", h5, WebAc.class, "title", "健康档案"},
                {"5014", null, MsgAc2.class, null, null},
                {"5015", null, MsgAc2.class, null, null},
                {"5016", null, MsgAc2.class, null, null},
                {"5017", null, MsgAc2.class, null, null},
                {"5019", null, MsgAc2.class, null, null},
                {"5018", h5, WebAc.class, "title", "科普贴士"},
                {"5020", h5, WebAc.class, "title", "风险评估"},
                {"5021", h5, WebAc.class, "title", "执行期周报告"},
                {"5022", h5, WebAc.class, "title", "执行期总结报告"},
                {"5023", h5, WebAc.class, "title", "持续期总结报告"},
                {"5024", h5, WebAc.class, "title", "食谱定制"},
                {"5025", h5, WebAc.class, "title", "评价"},
                {"5026", h5, WebAc.class, "title", "餐食提醒"},
                {"5027", null, SelectDeviceActivity.class, "isFirst", true},
                {"5028", h5, WebAc.class, "title", "腰臀围数据"},
                {"5029", h5, WebAc.class, "title", "血压血糖数据"},
                {"5032", null, WebAc.class, "title", "随访"},
        };
        for (Object[] k : cases) {
            push(JPushInterface.ACTION_NOTIFICATION_OPENED, (String) k[0], "42", (String) k[1]);
            // getNextStartedActivity removes the intent it returns from the queue, so each case
            // reads only the start its own push caused. A push that starts nothing yields null
            // here and fails at getComponent.
            Intent i = shadowOf(app).getNextStartedActivity();
            String what = "type " + k[0];
            assertEquals(what, ((Class<?>) k[2]).getName(), i.getComponent().getClassName());
            if (k[3] != null)
                assertEquals(what, k[4], i.getExtras().get((String) k[3]));
        }
        // With a device selection stored, type 5027 leads to the count screen instead of device
        // selection.
        MyPreferences.getInstance(app).setDeviceSelect("two");
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "5027", "0", null);
        assertEquals(FatCountActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "4999", "0", null);
        // An unlisted type starts no activity at all.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void registeringForPushBindsThisDevice() {
        // Registration hands the app a push id, which it sends to the server. The server stores it
        // under the user's client object as channelId, with deviceType "3".
        Intent reg = new Intent(JPushInterface.ACTION_REGISTRATION_ID).addCategory(app.getPackageName()).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "1a0018970a5b3c");
        app.sendBroadcast(reg);
        JsonObject user = server.store().find("users", "uid", "10001");
        assertTrue(AppRun.until(() -> user.has("client"), 3000));
        assertEquals("1a0018970a5b3c", user.getAsJsonObject("client").get("channelId").getAsString());
        assertEquals("3", user.getAsJsonObject("client").get("deviceType").getAsString());

        // when the push connection comes up, the SDK's own id is bound
        app.sendBroadcast(new Intent(JPushInterface.ACTION_CONNECTION_CHANGE).addCategory(app.getPackageName()).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, true));
        // After a connection-change broadcast, the id read from the SDK replaces the one bound
        // above.
        String id = JPushInterface.getRegistrationID(app);
        assertTrue(AppRun.until(() -> id.equals(user.getAsJsonObject("client").get("channelId").getAsString()), 3000));
    }

    @Test
    public void aSocketMessageRefreshesTheRedDot() {
        MainAc2 main = AppRun.open(MainAc2.class);
        assertTrue(AppRun.until(() -> shows(main, R.id.tv_home_msg_num, "9"), 5000));
        // A new unread system notice is added, but nothing tells the app yet, so after 500 ms the
        // badge must still read 9.
        server.store().add("notices", json("{\"uid\":\"10001\",\"type\":\"1\",\"title\":\"系统通知\",\"content\":\"新功能上线\",\"status\":0,\"createTime\":\"2024-05-06 09:00:00\"}"));
        AppRun.idle(500);
        assertTrue(shows(main, R.id.tv_home_msg_num, "9"));
        // The socket message is sent again on every poll, so the check holds whenever the app's
        // socket starts receiving, as long as the badge reaches 10 within 8 seconds.
        assertTrue(AppRun.until(() -> {
            server.push("10001", "{\"chatType\":\"notice\"}");
            AppRun.idle(200);
            return shows(main, R.id.tv_home_msg_num, "10");
        }, 8000));
    }
}
