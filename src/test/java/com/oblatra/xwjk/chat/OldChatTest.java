/*
 * Runs the older one-to-one chat with a nutritionist end to end. The path goes from the main
 * screen through the message centre's consultation tab into the chat, then covers sending a
 * message, receiving a reply and opening the chat's team list. A reply is made in two steps. An
 * HTTP post to the stub server, signed in as the other user, stores the message. An IM group
 * message, sent after switching the IM login, then tells the chat to reload. The IM login returns
 * to the patient after each reply, so later IM traffic reaches the screen under test.
 */
package com.oblatra.xwjk.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.oblatra.xwjk.AppRun;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.MainActivity;
import com.oblatra.xwjk.mine.MsgActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import server.StubServer;

/** The older chat with a nutritionist (message centre → 服务咨询 → ChartAc), her answer carried by the IM stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OldChatTest {
    /**
     * The run's stub server; its store is checked for the stored messages and chats.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = AppRun.server();
        AppRun.logIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        imLogin("zfg_patient_10001"); // as the older login does
    }

    private static void imLogin(String user) {
        // The callbacks do nothing, so the login is not awaited through them but by the idle that
        // follows.
        EMClient.getInstance().login(user, "123456", new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String error) {
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        AppRun.idle(200);
    }

    private static int rows(ListView list) {
        // Counts only the wrapped adapter's rows, leaving headers out. A null or unwrapped adapter
        // gives -1, so polling for a row count waits through that state.
        return list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() : -1;
    }

    private static ListView shownList(View v) {
        // Finds the first visible list with this id, depth first, so a list of the same id under a
        // hidden tab is skipped.
        if (v.getId() == R.id.lv_list && v.isShown())
            return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = shownList(((ViewGroup) v).getChildAt(i));
                if (l != null)
                    return l;
            }
        return null;
    }

    /** The nutritionist, with her own session, sends through the same action, then tells the chat's group over IM. */
    private void nutritionistSays(String text) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.base() + "/app/base/version1.0/app").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        // A session token for user 10002 is made directly in the store and sent in the token
        // header, so the request acts as the nutritionist.
        c.setRequestProperty("token", server.store().login("10002"));
        try (OutputStream o = c.getOutputStream()) {
            // The body is joined by string concatenation without escaping, so the text must not
            // contain quotes or backslashes.
            o.write(("{\"action\":\"8052\",\"chatid\":\"c1\",\"content\":\"" + text + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        // The server's reply must contain code 0, checked by a plain substring match.
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"code\":\"0\""));
        // The IM login switches to the nutritionist to send the notice, then back to the patient.
        imLogin("zfg_doctor_10002");
        EMMessage m = EMMessage.createTxtSendMessage("1-gyh_msg-c1", "g1");
        m.setChatType(EMMessage.ChatType.GroupChat);
        EMClient.getInstance().chatManager().sendMessage(m);
        imLogin("zfg_patient_10001");
    }

    @Test
    public void chatWithTheNutritionistAndOpenAChatWithATeamMember() throws IOException {
        MainActivity main = AppRun.open(MainActivity.class);
        AppRun.idle(1000);
        main.findViewById(R.id.layout_kroom_msg).performClick();
        MsgActivity centre = (MsgActivity) AppRun.next(3000);
        centre.findViewById(R.id.rb_msg_ask).performClick();
        ListView[] chats = new ListView[1];
        // The list is looked up again on each poll until the shown list has exactly one chat. A
        // one-element array holds it so the lambda can assign it.
        assertTrue(AppRun.until(() -> (chats[0] = shownList(centre.getWindow().getDecorView())) != null && rows(chats[0]) == 1, 5000));
        chats[0].performItemClick(null, 2, 2); // after the pull header and the list's head
        ChartAc chat = (ChartAc) AppRun.next(3000);
        ListView records = chat.findViewById(R.id.xlv_chat);
        // Three stored records load first, and each later step adds exactly one.
        assertTrue(AppRun.until(() -> rows(records) == 3, 5000));
        assertTrue(AppRun.until(() -> "李青".equals(((TextView) chat.findViewById(R.id.tv_view_title)).getText().toString()), 3000));

        ((EditText) chat.findViewById(R.id.et_chat)).setText("午饭吃了杂粮饭和清蒸鱼");
        chat.findViewById(R.id.btn_chat_send).performClick();
        assertTrue(AppRun.until(() -> rows(records) == 4, 5000));
        // The patient's second stored message carries the sent text, so one message from the
        // patient was already stored.
        assertEquals("午饭吃了杂粮饭和清蒸鱼", server.store().where("chatMessages",
                m -> "10001".equals(m.get("formUserId").getAsString())).get(1).get("content").getAsString());

        nutritionistSays("很好，晚饭也照这样搭配");
        assertTrue(AppRun.until(() -> rows(records) == 5, 5000));
        // Adapter position 5 is the fifth record after one header row, shown on the left side as a
        // received message.
        View last = records.getAdapter().getView(5, null, records);
        assertEquals("很好，晚饭也照这样搭配", ((TextView) last.findViewById(R.id.tv_left_content)).getText().toString());

        // the chat's team: pick the nutritionist, which opens our chat
        chat.findViewById(R.id.flayout_view_title).performClick();
        DoctorListActivity team = (DoctorListActivity) AppRun.next(3000);
        ListView members = team.findViewById(R.id.lv_list);
        assertEquals(1, members.getAdapter().getCount());
        // Tapping the only team member reopens the existing chat rather than creating one: the
        // chat id is still c1 and the store still holds one chat.
        members.performItemClick(null, 0, 0);
        ChartAc again = (ChartAc) AppRun.next(3000);
        assertEquals("c1", again.cid);
        assertEquals(1, server.store().rows("chats").size());
    }
}
