/*
 * Drives the older message centre under Robolectric against the test server, logged in as the
 * seeded user whose messages are two broadcasts, one comment, one ask message and one progress
 * notice. The first test opens MsgActivity from MainActivity and switches its four radio-button
 * tabs. For each tab it checks the list rows, the unread badges and what reading writes back to
 * the server's store. The second test checks MainActivity's unread total before and after a visit.
 * The helpers wait for a tab's fragment and its rows, read a row's item and test one badge.
 */
package com.oblatra.xwjk.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import com.oblatra.xwjk.AppRun;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.MainActivity;
import com.oblatra.xwjk.activity.WebAc;
import com.oblatra.xwjk.response.BroadcastListResponse;
import com.oblatra.xwjk.response.MsgCommentListResponse;
import com.oblatra.xwjk.response.ServiceAskListResponse;
import com.oblatra.xwjk.response.ServiceProgressListResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** The older message centre (MsgActivity and its four tabs) and the unread count on MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class OldMsgTest {
    /**
     * Shared through AppRun; its store is read back to check what a screen marked as read.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = AppRun.server();
        AppRun.logIn();
    }

    /** The list of the tab's fragment, once it has rows. */
    private static ListView tab(FragmentActivity a, Class<? extends Fragment> type, int rows) {
        // Fragments are added asynchronously after a tab click, so this polls for up to 3000 ms.
        // Its result is not asserted because the get() below throws when no such fragment turned
        // up.
        AppRun.until(() -> a.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance), 3000);
        Fragment f = a.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get();
        // Every tab's fragment uses the same id R.id.lv_list, so the search is scoped to this
        // fragment's view rather than to the activity.
        ListView list = f.getView().findViewById(R.id.lv_list);
        // The list has header or footer views, so its adapter is a HeaderViewListAdapter; counting
        // the wrapped adapter means rows counts data rows only. The fragment's simple name is the
        // failure message.
        assertTrue(type.getSimpleName(), AppRun.until(() -> list.getAdapter() != null
                && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == rows, 3000));
        return list;
    }

    @SuppressWarnings("unchecked")
    private static <T> T row(ListView list, int i) {
        // Unchecked: the caller's declared type picks T, so a wrong type shows up as a
        // ClassCastException in the test. i indexes the wrapped adapter, so 0 is the first data
        // row.
        return (T) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(i);
    }

    private static boolean badge(FragmentActivity a, int id, String count) {
        TextView t = a.findViewById(id);
        // A null count means the badge must be GONE; otherwise it must be VISIBLE and show exactly
        // that text.
        return count == null ? t.getVisibility() == View.GONE : t.getVisibility() == View.VISIBLE && count.contentEquals(t.getText());
    }

    @Test
    public void theMessageCentreShowsItsFourTabsAndReadsThem() {
        MainActivity main = AppRun.open(MainActivity.class);
        // Lets MainActivity's own loading settle before the click.
        AppRun.idle(500);
        main.findViewById(R.id.layout_kroom_msg).performClick();
        // The cast fails the test if the click opened any other screen.
        MsgActivity msg = (MsgActivity) AppRun.next(3000);

        ListView broadcasts = tab(msg, BroadcastFragment.class, 2);
        assertEquals("小五广播：新版本上线", this.<BroadcastListResponse>row(broadcasts, 0).title);
        // the broadcasts shown are read; the other tabs keep their unread counts
        assertTrue(AppRun.until(() -> badge(msg, R.id.tv_msg_broadcast_num, null) && badge(msg, R.id.tv_msg_comment_num, "1")
                && badge(msg, R.id.tv_msg_ask_num, "1") && badge(msg, R.id.tv_msg_progress_num, "1"), 3000));
        // performItemClick takes list positions, which count header views, so position 2 is not
        // the same index as row(broadcasts, 2).
        broadcasts.performItemClick(null, 2, 2); // the older one has a page
        // Robolectric only records the started intent, so WebAc is checked by its class name and
        // url extra without being run.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebAc.class.getName(), page.getComponent().getClassName());
        // The page link is built on server.base(), so it points at the test server's h5 path.
        assertEquals(server.base() + "/h5/broadcast1.html", page.getStringExtra("url"));

        msg.findViewById(R.id.rb_msg_comment).performClick();
        ListView comments = tab(msg, MsgCommentRightFragment.class, 1);
        MsgCommentListResponse.MsgCommentList c = row(comments, 0);
        assertEquals("很棒，保持节奏", c.comment_content);
        assertEquals("李营养师", c.realname);
        // Opening the comment tab clears only the comment badge.
        assertTrue(AppRun.until(() -> badge(msg, R.id.tv_msg_comment_num, null), 3000));

        msg.findViewById(R.id.rb_msg_ask).performClick();
        ServiceAskListResponse.ServiceAskList ask = row(tab(msg, ServiceAskFragment.class, 1), 0);
        assertEquals("李青", ask.chat_name);
        assertEquals("很好，晚饭注意少油少盐", ask.content);
        // The unread count of a chat arrives as the string "1".
        assertEquals("1", ask.wdcount);

        msg.findViewById(R.id.rb_msg_progress).performClick();
        ListView progress = tab(msg, ServiceProgressFragment.class, 1);
        ServiceProgressListResponse.ServiceProgressList p = row(progress, 0);
        assertEquals("请上传今日体脂数据", p.title);
        // getView with no convertView inflates a fresh row, so the date text is checked without
        // the list laying out.
        View shown = ((HeaderViewListAdapter) progress.getAdapter()).getWrappedAdapter().getView(0, null, progress);
        assertEquals("yesterday, the plan's 9th day", "第2周第2天",
                ((TextView) shown.findViewById(R.id.tv_adapter_service_progress_details)).getText().toString());
        // Reading the progress tab clears its badge, and the line below checks it also sets read
        // to 1 on the serveProgress record with id "1".
        assertTrue(AppRun.until(() -> badge(msg, R.id.tv_msg_progress_num, null), 3000));
        assertEquals(1, server.store().find("serveProgress", "id", "1").get("read").getAsInt());
    }

    @Test
    public void mainActivityShowsTheUnreadCount() {
        MainActivity main = AppRun.open(MainActivity.class);
        // 2 broadcasts, 1 comment, 1 chat message, 1 progress notice
        assertTrue(AppRun.until(() -> main.unreadTotal == 5, 3000));
        main.findViewById(R.id.rb_main_fiver_circle).performClick();
        AppRun.idle(500);
        assertEquals("5", ((TextView) main.findViewById(R.id.tv_circle_num)).getText().toString());

        main.findViewById(R.id.layout_kroom_msg).performClick();
        // Only the broadcast tab is shown, which marks its two broadcasts read.
        tab((MsgActivity) AppRun.next(3000), BroadcastFragment.class, 2);
        // Pausing and resuming main by hand runs its resume path without finishing MsgActivity;
        // the total then drops by the two read broadcasts, from 5 to 3.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main); // back from the message centre
        assertTrue(AppRun.until(() -> "3".contentEquals(((TextView) main.findViewById(R.id.tv_circle_num)).getText()), 3000));
    }
}
