/*
 * Robolectric tests for the home tab's live page, run against a stub server: a live's room with
 * its chat and reward, reserving a seat, replays and two refusals. livePage opens the main screen,
 * switches to the live tab and waits until the header list holds two lives and the page lists two
 * replays. Lives are reached through the header's inner list and replays through the page's rows,
 * using the Room helpers. The tests check the room's online count, stored comments, reward orders
 * and reservation rows. Each test logs in first and closes all open screens afterwards.
 */
package com.oblatra.xwjk.kroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.oblatra.xwjk.AppRun;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.MainActivity;
import com.oblatra.xwjk.view.XListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.Store;
import server.StubServer;

/** A live with its chat room and rewards, reserving a seat, and replays, from the home tab's 直播 page. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {
    /**
     * Set before each test; the tests read liveShows, liveComments, rewardOrders and liveMakes
     * from its store.
     */
    private StubServer server;

    /**
     * Logs in before each test, so joins, comments and reservations are made as user 10001.
     */
    @Before
    public void setUp() {
        server = AppRun.server();
        AppRun.logIn();
    }

    /**
     * Closes all screens after each test, so no room stays joined into the next one.
     */
    @After
    public void tearDown() {
        AppRun.closeScreens();
    }

    /** The home tab's live page, its lives and replays loaded. */
    private ListView livePage() {
        MainActivity main = AppRun.open(MainActivity.class);
        AppRun.idle(500);
        main.findViewById(R.id.rb_home_live).performClick();
        AppRun.idle(500);
        ListView list = Room.in(main, LiveFragment.class, R.id.lv_list);
        ListView lives = Room.head(list, R.id.mlv_live_head_live);
        assertTrue(AppRun.until(() -> lives.getCount() == 2 && Room.rows(list).getCount() == 2, 8000));
        return list;
    }

    /**
     * The header's inner list holding the lives.
     */
    private static ListView lives(ListView page) {
        return Room.head(page, R.id.mlv_live_head_live);
    }

    @Test
    public void watchALiveChatInItsRoomAndReward() {
        ListView lives = lives(livePage());
        // The first live's row view is clicked directly to open its details.
        lives.getAdapter().getView(0, null, lives).performClick();
        LiveDetailsActivity live = (LiveDetailsActivity) AppRun.next(3000);
        assertTrue(AppRun.until(() -> "减脂餐怎么搭配".equals(((TextView) live.findViewById(R.id.tv_live_title)).getText().toString()), 8000));
        // Opening the live raises its online count to 1.
        assertEquals("the viewer joins the room", 1, server.store().find("liveShows", "id", "1").get("online").getAsInt());
        ListView record = Room.in(live, LiveVideoDetailsFragment.class, R.id.lv_list);
        assertTrue("the picture-and-text live", AppRun.until(() -> Room.rows(record).getCount() == 1, 8000));

        // Switches to the comment tab; the short idle lets the comment fragment appear before it
        // is looked up.
        live.findViewById(R.id.rb_live_details_comment).performClick();
        AppRun.idle(300);
        ListView comments = Room.in(live, LiveCommentFragment.class, R.id.xlv_live_comment);
        // The comment list starts with one comment and grows to two after sending.
        assertTrue(AppRun.until(() -> Room.rows(comments).getCount() == 1, 8000));
        ((EditText) Room.in(live, LiveCommentFragment.class, R.id.et_live_comment_input)).setText("老师讲得好");
        Room.in(live, LiveCommentFragment.class, R.id.btn_live_comment_send).performClick();
        assertTrue(AppRun.until(() -> Room.rows(comments).getCount() == 2, 8000));
        // The sent comment is the second stored row, after the one already there.
        assertEquals("老师讲得好", Store.text(server.store().rows("liveComments").get(1), "content"));

        Room.in(live, LiveCommentFragment.class, R.id.iv_live_comment_pay).performClick();
        // Waits until the latest dialog is the payment one, which has the Alipay option.
        assertTrue(AppRun.until(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.rb_view_pay_video_alipay) != null, 8000));
        Dialog reward = ShadowDialog.getLatestDialog();
        reward.findViewById(R.id.rb_view_pay_video_alipay).performClick();
        reward.findViewById(R.id.btn_view_pay_video_submit).performClick();
        assertTrue("the Alipay stand-in answers unpaid", AppRun.toast("支付失败", 8000));
        // A reward order for live 1 is stored even though payment failed, and it keeps orderStatus
        // 0.
        JsonObject order = server.store().rows("rewardOrders").get(0);
        assertEquals("1", Store.text(order, "targetId"));
        assertEquals("the reward stays unpaid", "0", Store.text(order, "orderStatus"));

        // Closing the screens leaves the room; after the idle, the online count is back to 0.
        AppRun.closeScreens();
        AppRun.idle(1000);
        assertEquals("the viewer leaves the room", 0, server.store().find("liveShows", "id", "1").get("online").getAsInt());
    }

    @Test
    public void aTapOnTheLivesHeaderOpensNothingAndAFailedRefreshEnds() {
        ListView page = livePage();
        // The last header row holds the lives list; tapping it is expected to open nothing.
        int lives = ((HeaderViewListAdapter) page.getAdapter()).getHeadersCount() - 1; // after the list's own pull header
        page.performItemClick(null, lives, lives);
        // AppRun.aFailedRefreshEnds is given this page's action code and its list.
        AppRun.aFailedRefreshEnds(server, "5001", (XListView) page);
    }

    @Test
    public void reserveASeatForALiveToCome() {
        ListView lives = lives(livePage());
        // The second live has not started, so its row opens the reservation screen.
        lives.getAdapter().getView(1, null, lives).performClick();
        Activity soon = AppRun.next(8000);
        assertTrue(soon instanceof LiveAppointmentActivity);
        Button reserve = soon.findViewById(R.id.btn_live_appointment_submit);
        // The button reads 立即预约 once the screen knows the seat is not reserved yet.
        assertTrue(AppRun.until(() -> "立即预约".equals(reserve.getText().toString()), 8000));
        reserve.performClick();
        assertTrue(AppRun.until(() -> "已预约".equals(reserve.getText().toString()), 8000));
        // After reserving, the button reads 已预约, the count reads 1人预约 and one reservation row is
        // stored for live 2.
        assertEquals("1人预约", ((TextView) soon.findViewById(R.id.tv_live_appointment_num)).getText().toString());
        assertEquals("2", Store.text(server.store().rows("liveMakes").get(0), "liveId"));
    }

    @Test
    public void watchAReplayWithItsIndexAndRecord() {
        ListView page = livePage();
        // Row 0 of the page is a replay.
        Room.click(page, 0);
        Activity replay = AppRun.next(3000);
        assertTrue(replay instanceof ReplayActivity);
        // Either title is accepted, as the clicked row may be either of the two replays.
        assertTrue(AppRun.until(() -> "减脂餐怎么搭配（下）".equals(((TextView) replay.findViewById(R.id.tv_replay_title)).getText().toString())
                || "减脂餐怎么搭配（上）".equals(((TextView) replay.findViewById(R.id.tv_replay_title)).getText().toString()), 8000));
        ListView record = Room.in((ReplayActivity) replay, ReplayVideoDetailsFragment.class, R.id.lv_list);
        // The replay's record tab shows one entry.
        assertTrue(AppRun.until(() -> Room.rows(record).getCount() == 1, 8000));
        replay.findViewById(R.id.rb_replay_index).performClick();
        AppRun.idle(300);
        ListView index = Room.in((ReplayActivity) replay, ReplayIndexFragment.class, R.id.lv_replay_index);
        // The index tab lists both replays of the same live.
        assertTrue("the replays of the same live", AppRun.until(() -> index.getCount() == 2, 8000));
    }

    @Test
    public void aSeatTakenElsewhereIsRefusedAndCancelGivesItBack() {
        Activity soon = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), LiveAppointmentActivity.class).putExtra("liveId", "2"));
        Button reserve = soon.findViewById(R.id.btn_live_appointment_submit);
        // The screen has loaded with the seat not yet reserved.
        assertTrue(AppRun.until(() -> "立即预约".equals(reserve.getText().toString()), 8000));
        JsonObject elsewhere = new JsonObject();
        elsewhere.addProperty("uid", "10001");
        elsewhere.addProperty("liveId", "2");
        // A reservation for the same user and live is added behind the screen's back, so its state
        // is now out of date.
        server.store().add("liveMakes", elsewhere);
        reserve.performClick();
        assertTrue("the server's refusal is shown", AppRun.toast("您已预约", 8000));
        // The server's refusal leaves the button unchanged.
        assertEquals("立即预约", reserve.getText().toString());

        // Reopened, the screen loads the stored reservation and offers to cancel it.
        Activity again = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), LiveAppointmentActivity.class).putExtra("liveId", "2"));
        Button cancel = again.findViewById(R.id.btn_live_appointment_submit);
        assertTrue(AppRun.until(() -> "已预约".equals(cancel.getText().toString()), 8000));
        cancel.performClick();
        assertTrue(AppRun.until(() -> "立即预约".equals(cancel.getText().toString()), 8000));
        // Cancelling removes the only reservation row.
        assertTrue(server.store().rows("liveMakes").isEmpty());
    }

    @Test
    public void aRewardFromTheWalletIsRefused() {
        LiveDetailsActivity live = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), LiveDetailsActivity.class).putExtra("liveId", "1"));
        assertTrue(AppRun.until(() -> ((TextView) live.findViewById(R.id.tv_live_title)).getText().length() > 0, 8000));
        live.findViewById(R.id.rb_live_details_comment).performClick();
        AppRun.idle(300);
        Room.in(live, LiveCommentFragment.class, R.id.iv_live_comment_pay).performClick();
        assertTrue(AppRun.until(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.rb_view_pay_video_alipay) != null, 8000));
        Dialog reward = ShadowDialog.getLatestDialog();
        // Chooses the wallet, which opens a second dialog asking for a pay code.
        reward.findViewById(R.id.rb_view_pay_video_wallet).performClick();
        reward.findViewById(R.id.btn_view_pay_video_submit).performClick();
        // Waits until the latest dialog is the wallet one with its code field.
        assertTrue(AppRun.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.et_wallet_pay_code) != null, 3000));
        Dialog wallet = ShadowDialog.getLatestDialog();
        ((EditText) wallet.findViewById(R.id.et_wallet_pay_code)).setText("123456");
        wallet.findViewById(R.id.btn_view_wallet_pay_submit).performClick();
        assertTrue("the server's refusal is shown", AppRun.toast("余额支付暂不可用，请选择其他支付方式", 8000));
        // The refused wallet reward stores no reward order.
        assertTrue(server.store().rows("rewardOrders").isEmpty());
    }
}
