/*
 * Robolectric tests that drive the chat screens against a local stub server and check both the
 * drawn rows and the rows the server stored. setUp logs in user 10001 through AppRun and grants
 * the media and recording permissions. Each test clicks views and then waits with AppRun.until or
 * AppRun.next, because the app loads data asynchronously. The nutritionist (user 10002) is played
 * by doctorOnline, a raw websocket, and by asDoctor and doctorSends, HTTP posts made with her own
 * token. consult is the shared way in: afterwards ChartAcF.ac holds the live chat fragment, and
 * messages, last, at and row read from it.
 */
package com.oblatra.xwjk.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.oblatra.xwjk.AppRun;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.MainAc2;
import com.oblatra.xwjk.activity.WebAc;
import com.oblatra.xwjk.home.HomeFragment2;
import com.oblatra.xwjk.home.PurposeChatAc;
import com.oblatra.xwjk.home.SelectHealthAskAc;
import com.oblatra.xwjk.response.ChatHistoryResponse;
import com.zenmenix.ystar.lib_socket.YstarSocketManger;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import server.StubServer;

/** Consulting my nutritionist, the chat, my doctors (a profile, the members), the chat history and picking a doctor. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Taken fresh from AppRun.server in setUp; tests write to its store to set up a case and read
     * it back to check what the app sent.
     */
    private StubServer server;
    /**
     * Set only by doctorOnline and closed in tearDown, so the socket does not outlive its test.
     */
    private WebSocketClient doctor;
    /** What the nutritionist's (user 10002's) socket received. */
    private final LinkedBlockingQueue<String> doctorGot = new LinkedBlockingQueue<>();

    /**
     * Granting these permissions up front means the picker, camera and hold-to-talk paths never
     * stop at a permission request.
     */
    @Before
    public void setUp() {
        server = AppRun.server();
        AppRun.logIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        // Only tests that called doctorOnline have a socket to close.
        if (doctor != null)
            doctor.close();
    }

    /** The nutritionist's side: her socket, and her requests with her own session. */
    private void doctorOnline() throws InterruptedException {
        // The socket server listens one port above the HTTP port, and the last path segment is her
        // user id, 10002.
        doctor = new WebSocketClient(URI.create("ws://127.0.0.1:" + (server.port() + 1) + "/ws/websocket/10002")) {
            public void onOpen(ServerHandshake h) {
            }

            public void onMessage(String m) {
                // Called on the socket's own thread; the blocking queue lets the test thread poll
                // with a timeout instead of sleeping.
                doctorGot.add(m);
            }

            public void onClose(int code, String reason, boolean remote) {
            }

            public void onError(Exception e) {
            }
        };
        // Waits up to five seconds for the handshake, so the test fails here if the socket never
        // connected, rather than later at a poll.
        assertTrue(doctor.connectBlocking(5, TimeUnit.SECONDS));
    }

    /**
     * Posts the JSON body and returns the raw reply body; the token comes from the store's login
     * for 10002, so the server treats the request as hers, not the logged-in app user's.
     */
    private String asDoctor(String path, String json) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.base() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("token", server.store().login("10002"));
        try (OutputStream o = c.getOutputStream()) {
            o.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws IOException from getInputStream on an error status, so a
        // rejected request ends the test with an exception rather than with a reply to check.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The nutritionist sends a message into chat c1 (the fields of saveChatMessage). */
    private void doctorSends(String fields) throws IOException {
        // fields is spliced in after chatId, so it must be comma-separated pairs without braces,
        // e.g. "\"msgType\":\"text\"" gives {"chatId":"c1","msgType":"text"}.
        String answer = asDoctor("/xwjk-im/api/im/users/saveChatMessage", "{\"chatId\":\"c1\"," + fields + "}");
        // The reply is the assertion message, so a failure shows the whole answer.
        assertTrue(answer, answer.contains("\"code\":\"0\""));
    }

    /** Home tab → 点击咨询, with the plan's nutritionist known: her screen opens on the chat. */
    private DetailsInfoAc consult() {
        MainAc2 main = AppRun.open(MainAc2.class);
        HomeFragment2 home = null;
        // The loop keeps the last HomeFragment2 it finds; if there is none, home stays null and
        // the click below throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof HomeFragment2)
                home = (HomeFragment2) f;
        // the plan, with its nutritionist's chat, has loaded
        assertTrue(AppRun.until(() -> !TextUtils.isEmpty(DemoApplication.getInstance().getServId()), 5000));
        home.getView().findViewById(R.id.ivZiXun).performClick();
        // AppRun.next yields the next activity started within three seconds; the cast fails if the
        // button opened some other screen.
        DetailsInfoAc a = (DetailsInfoAc) AppRun.next(3000);
        assertNotNull(a);
        // ChartAcF.ac is static and set by the chat fragment; waiting for three messages means the
        // history of c1 has arrived, so message indices 0 to 2 are that history.
        assertTrue(AppRun.until(() -> ChartAcF.ac != null && ChartAcF.ac.list.size() >= 3, 5000));
        return a;
    }

    private static List<ChatHistoryResponse.ChatHistory> messages() {
        return ChartAcF.ac.list;
    }

    private static ChatHistoryResponse.ChatHistory last() {
        return messages().get(messages().size() - 1);
    }

    /**
     * Index of the first message of that type; an AssertionError rather than -1 keeps a missing
     * type from turning into an odd row lookup.
     */
    private static int at(String msgType) {
        for (int i = 0; i < messages().size(); i++)
            if (msgType.equals(messages().get(i).msgType))
                return i;
        throw new AssertionError("no " + msgType);
    }

    /** The chat row of message i, as the chat's adapter draws it. */
    private static View row(int i) {
        // Adapter positions count the list's header views first, so message i sits at headers + i.
        // A null convertView makes the adapter build a new row from the current data on every
        // call.
        ListView lv = ChartAcF.ac.getView().findViewById(R.id.xlv_chat);
        return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static boolean shows(View v, int id) {
        return v.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * The text must be set before the click, because the send button is only shown while the field
     * has text.
     */
    private static void send(View chat, String words) {
        ((EditText) chat.findViewById(R.id.et_chat)).setText(words);
        chat.findViewById(R.id.btn_chat_send).performClick();
    }

    /**
     * Counts messages in c1 from anyone but 10001 whose readBy does not mention 10001; readBy is
     * matched as the JSON text of the element, so this is a substring check.
     */
    private static int unread(StubServer s) {
        return s.store().where("chatMessages", m -> m.get("chatId").getAsString().equals("c1")
                && !m.get("formUserId").getAsString().equals("10001") && !m.get("readBy").toString().contains("10001")).size();
    }

    @Test
    public void consultOpensTheChatWithMyNutritionist() {
        // Before the screen opens, one of her messages is unread; opening the chat marks it read
        // on the server.
        assertEquals(1, unread(server));
        DetailsInfoAc a = consult();
        assertTrue(((RadioButton) a.findViewById(R.id.rb_doc_details_chat)).isChecked());
        assertEquals("在线互动", text(a.getWindow().getDecorView(), R.id.tv_view_title));
        assertEquals("c1", ChartAcF.ac.cid);
        // Row 2 is the third history message, hers, drawn on the left; row 1 is the user's own,
        // drawn on the right.
        View r = row(2);
        assertTrue(shows(r, R.id.ll_left));
        assertEquals("李青", text(r, R.id.tv_left_name));
        assertEquals("很好，晚饭注意少油少盐", text(r, R.id.tv_left_content));
        assertEquals("好的，午饭已经上传了", text(row(1), R.id.tv_right_content));
        assertEquals(0, unread(server)); // read now
    }

    @Test
    public void firstConsultChoosesAPurposeThenChats() {
        // With no plan and an empty expect, the consult button leads to the purpose screen instead
        // of straight into the chat.
        server.store().rows("userPlans").clear();
        server.store().find("users", "uid", "10001").addProperty("expect", "");
        MainAc2 main = AppRun.open(MainAc2.class);
        AppRun.idle(1000);
        main.findViewById(R.id.ivZiXun).performClick();
        PurposeChatAc p = (PurposeChatAc) AppRun.next(3000);
        // Pressing before any purpose is chosen is refused with a toast, and the screen stays.
        p.findViewById(R.id.btn_purpose_chat).performClick();
        assertTrue(AppRun.toast("请选择咨询目的", 1000));
        GridView gv = p.findViewById(R.id.gv_purpose);
        View first = gv.getAdapter().getView(0, null, gv);
        assertEquals("减脂", text(first, R.id.tv_adapter_purpose));
        // Clicking the first grid cell selects that purpose; the next press stores it as the
        // user's expect and opens ChartAc on c1.
        first.performClick();
        p.findViewById(R.id.btn_purpose_chat).performClick();
        ChartAc chat = (ChartAc) AppRun.next(3000);
        assertEquals("减脂", server.store().find("users", "uid", "10001").get("expect").getAsString());
        assertEquals("c1", chat.cid);
        assertTrue(AppRun.until(() -> chat.list.size() == 3, 3000));
        assertEquals("健康咨询", text(chat.getWindow().getDecorView(), R.id.tv_view_title));

        // The same purposes, on the screen that nothing starts.
        SelectHealthAskAc ask = AppRun.open(SelectHealthAskAc.class);
        // SelectHealthAskAc is opened directly; its grid lists eight purposes.
        assertEquals(8, ((GridView) ask.findViewById(R.id.gv_purpose)).getAdapter().getCount());
    }

    @Test
    public void textReachesTheNutritionistAndHerAnswerComesBack() throws Exception {
        // Her socket must be connected before the app sends, or the note pushed to her would be
        // lost.
        doctorOnline();
        consult();
        View chat = ChartAcF.ac.getView();
        send(chat, "今天午饭吃了沙拉");
        assertTrue(AppRun.until(() -> "今天午饭吃了沙拉".equals(last().content), 5000));
        assertEquals("今天午饭吃了沙拉", text(row(messages().size() - 1), R.id.tv_right_content));
        // A sent message clears the input field.
        assertEquals("", ((EditText) chat.findViewById(R.id.et_chat)).getText().toString());
        // poll gives null after five seconds if nothing arrived, and parseString then fails; the
        // note's msgId must be the one the app shows for its last message.
        JsonObject note = JsonParser.parseString(doctorGot.poll(5, TimeUnit.SECONDS)).getAsJsonObject();
        assertEquals("chat", note.get("chatType").getAsString());
        assertEquals(last().msgId, note.get("msgId").getAsString());
        JsonObject stored = server.store().find("chatMessages", "msgId", last().msgId);
        assertEquals("10001", stored.get("formUserId").getAsString());

        // Her answer reaches the app's socket and shows on the left.
        assertTrue(AppRun.until(() -> YstarSocketManger.getInstance().getWebSocketManager().isConnect(), 3000));
        // The wait above matters: a push sent before the app's socket is up would not appear in
        // the open chat.
        doctorSends("\"msgType\":\"text\",\"content\":\"沙拉记得少放酱\",\"formUserName\":\"李青\"");
        assertTrue(AppRun.until(() -> "沙拉记得少放酱".equals(last().content), 8000));
        assertEquals("沙拉记得少放酱", text(row(messages().size() - 1), R.id.tv_left_content));
    }

    @Test
    public void pictureVideoAndVoice() throws Exception {
        consult();
        View chat = ChartAcF.ac.getView();
        // The add button shows the attachment panel, which holds the photo and video entries.
        chat.findViewById(R.id.iv_chat_add).performClick();
        assertTrue(shows(chat, R.id.llayout_chat_pics));

        chat.findViewById(R.id.tv_chat_photos).performClick();
        // Robolectric shows no picker UI, so the test hands the picked file straight to the
        // library's static result listener, as the picker would on a choice.
        PictureSelectionConfig.listener.onResult(Collections.singletonList(media("meal.jpg", "image/jpeg")));
        assertTrue(AppRun.until(() -> last().imgContent != null, 5000));
        // The upload's URL points into the stub server's /files/ area.
        assertTrue(last().imgContent, last().imgContent.startsWith(server.base() + "/files/"));
        assertTrue(shows(row(messages().size() - 1), R.id.iv_right_pic));

        AppRun.idle(1000); // the picker ignores a second start within a moment
        chat.findViewById(R.id.tv_chat_video).performClick();
        PictureSelectionConfig.listener.onResult(Collections.singletonList(media("walk.mp4", "video/mp4")));
        assertTrue(AppRun.until(() -> last().video != null, 5000));
        // Tapping play on the user's video row starts VideoPlayActivity with the video's URL as
        // the "url" extra.
        row(messages().size() - 1).findViewById(R.id.iv_right_play).performClick();
        Activity play = AppRun.next(2000);
        assertTrue(play instanceof VideoPlayActivity);
        assertEquals(last().video, play.getIntent().getStringExtra("url"));

        // Hold to talk for two seconds.
        ((CheckBox) chat.findViewById(R.id.cb_chart_type)).setChecked(true);
        View talk = chat.findViewById(R.id.tv_yuyin);
        assertTrue(shows(chat, R.id.tv_yuyin));
        // The press starts recording; idleFor then advances the main looper's clock by 2100 ms, so
        // two whole seconds count as recorded.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100)); // two seconds pass
        Field f = ChartAcF.class.getDeclaredField("mFileName"); // no microphone here: the recording is handed in
        f.setAccessible(true);
        // The recorder does not run here, so a small file is written at the path the fragment
        // chose; releasing the button then uploads it.
        Files.write(new File((String) f.get(ChartAcF.ac)).toPath(), new byte[]{'#', '!', 'A', 'M', 'R', '\n', 0, 0});
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(AppRun.until(() -> last().voice != null, 5000));
        // The length is whole seconds: 2100 ms gives "2", and the row draws it as 2''.
        assertEquals("2", last().voiceLen);
        assertEquals("2''", text(row(messages().size() - 1), R.id.tv_right_time));
        // The part after "/files/" (seven characters) is the stored file's name, which the store
        // must hold.
        assertNotNull(server.store().file(last().voice.substring(last().voice.indexOf("/files/") + 7)));
    }

    /**
     * Writes 2048 zero bytes into the cache folder and sets both path and realPath, so the app
     * finds the file whichever of the two it reads.
     */
    private static LocalMedia media(String name, String mime) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), new byte[2048]);
        LocalMedia m = new LocalMedia();
        m.setPath(file.getPath());
        m.setRealPath(file.getPath());
        m.setMimeType(mime);
        return m;
    }

    @Test
    public void herVoiceLinksRichTextMealPhotosAndAQuote() throws Exception {
        // Four messages are stored before the chat opens, so the history becomes 3 + 4 = 7.
        String base = server.base();
        doctorSends("\"msgType\":\"voice\",\"voice\":\"" + base + "/files/radio.mp3\",\"voiceLen\":\"3\"");
        // The link carries a #USERID# marker; opening it must replace the marker with the user's
        // id, 10001.
        doctorSends("\"msgType\":\"link\",\"linkTitle\":\"控糖食谱\",\"linkDescription\":\"一周三餐\",\"linkUrl\":\"" + base + "/h5/recipe.html?uid=#USERID#\"");
        doctorSends("\"msgType\":\"richText\",\"richTextMsg\":\"<p>多喝<b>水</b></p>\"");
        doctorSends("\"msgType\":\"imageText\",\"foodImgVos\":[{\"type\":2,\"time\":\"12:10\",\"dateTime\":\"2024-05-06\",\"foodImageList\":[\"" + base + "/files/thumb.png\"]}]");
        consult();
        assertTrue(AppRun.until(() -> messages().size() == 7, 3000));

        // Robolectric's media player needs info registered for a data source before it can prepare
        // it; here the duration is 3000 ms and the preparation delay 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "/files/radio.mp3"),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        View voice = row(at("voice"));
        assertEquals("3''", text(voice, R.id.tv_left_time));
        assertTrue(shows(voice, R.id.iv_voice_read)); // not heard yet
        // Playing her voice marks it heard: the server row's heardBy gains 10001.
        voice.findViewById(R.id.ll_left_voice).performClick();
        assertTrue(AppRun.until(() -> server.store().find("chatMessages", "msgId", messages().get(at("voice")).msgId)
                .get("heardBy").toString().contains("10001"), 3000));

        View link = row(at("link"));
        assertEquals("控糖食谱", text(link, R.id.tv_left_link_title));
        link.findViewById(R.id.layout_left_link_show).performClick();
        Activity web = AppRun.next(2000);
        assertTrue(web instanceof WebAc);
        assertEquals(base + "/h5/recipe.html?uid=10001", web.getIntent().getStringExtra("url"));

        // A rich-text message opens HtmlTextActivity, which shows the HTML as plain text with the
        // tags removed.
        row(at("richText")).findViewById(R.id.fl_web_left).performClick();
        Activity html = AppRun.next(2000);
        assertTrue(html instanceof HtmlTextActivity);
        assertEquals("多喝水", text(html.getWindow().getDecorView(), R.id.areTextView).trim());

        View meal = row(at("imageText"));
        // The meal row's title is built from the record's dateTime.
        assertEquals("上传了2024-05-06的餐图", text(meal, R.id.tv_can_title_left));
        meal.findViewById(R.id.ll_can_left).performClick();
        assertTrue(AppRun.next(2000) instanceof CantuActivity);

        // Quote her first message in an answer; the quote opens whole.
        View chat = ChartAcF.ac.getView();
        ListView lv = chat.findViewById(R.id.xlv_chat);
        // Measuring and laying out the list creates real child views for the popup to anchor to;
        // child headers + 0 is the first message, which is hers.
        lv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST));
        lv.layout(0, 0, 1080, 8000);
        lv.getChildAt(lv.getHeaderViewsCount()).findViewById(R.id.tv_left_content).performLongClick();
        // The long click shows a popup menu; its quote item puts "name:content" into the quote bar
        // above the input.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.tv_yinyong).performClick();
        assertEquals("李青:今天的饮食记得拍照上传哦", text(chat, R.id.tv_yinyong));
        send(chat, "已经拍了");
        assertTrue(AppRun.until(() -> "已经拍了".equals(last().content), 5000));
        View mine = row(messages().size() - 1);
        // The sent message carries the quote; tapping it opens a screen with the full quoted text,
        // and the quote bar is hidden once the message is sent.
        assertEquals("李青:今天的饮食记得拍照上传哦", text(mine, R.id.tv_right_yinyong));
        mine.findViewById(R.id.tv_right_yinyong).performClick();
        Activity quote = AppRun.next(2000);
        assertEquals("今天的饮食记得拍照上传哦", text(quote.getWindow().getDecorView(), R.id.tv_show));
        assertFalse(shows(chat, R.id.ll_yinyong));
    }

    @Test
    public void myDoctorsHerProfileTheTeamAndTheMembers() {
        MainAc2 main = AppRun.open(MainAc2.class);
        main.findViewById(R.id.rb_main_mine).performClick();
        AppRun.idle(300);
        main.findViewById(R.id.layout_mine_doc).performClick();
        DocAc docs = (DocAc) AppRun.next(3000);
        ListView lv = docs.findViewById(R.id.xlv_doc_list);
        // Adapter count minus header and footer views leaves the doctor rows; exactly one is
        // expected.
        assertTrue(AppRun.until(() -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 1, 3000));
        int pos = lv.getHeaderViewsCount();
        View r = lv.getAdapter().getView(pos, null, lv);
        assertEquals("李青  注册营养师", text(r, R.id.tv_adapter_doc_name_title));
        assertEquals("北京健康医院", text(r, R.id.tv_adapter_doc_hospital));
        // The item click opens DetailsInfoAc for that doctor.
        lv.performItemClick(r, pos, pos);
        DetailsInfoAc a = (DetailsInfoAc) AppRun.next(3000);
        View v = a.getWindow().getDecorView();
        assertTrue(AppRun.until(() -> text(v, R.id.tv_details_info_name).equals("李青"), 3000));
        assertEquals("医生详情", text(v, R.id.tv_view_title));
        assertEquals("所在科室：临床营养科", text(v, R.id.tv_details_info_depart));
        assertEquals("关注人数：128", text(v, R.id.tv_details_info_care));
        assertEquals("赵敏", text(v, R.id.tv_details_info_yz_name));
        ListView hours = v.findViewById(R.id.mlv_details_info_time);
        assertEquals("周一", text(hours.getAdapter().getView(0, null, hours), R.id.tv_adapter_time_set_day));

        // The nutritionist's card, then chat with her; the chat calls the assistant.
        v.findViewById(R.id.layout_details_info_yys).performClick();
        // The tapped card is a dialog; its chat button switches DetailsInfoAc to its chat tab in
        // place, which changes the title.
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("周宁", ((TextView) d.findViewById(R.id.tv_doc_info_name)).getText().toString());
        d.findViewById(R.id.btn_doc_info_chat).performClick();
        assertEquals("在线互动", text(v, R.id.tv_view_title));
        assertTrue(AppRun.until(() -> ChartAcF.ac != null && ChartAcF.ac.list.size() == 3, 3000));
        // The phone button starts ACTION_DIAL, which only opens the dialer with the number filled
        // in.
        ChartAcF.ac.getView().findViewById(R.id.tv_chat_phone).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue of started activities.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000009", dial.getDataString());

        // Tapping the title bar opens the member list of the team.
        v.findViewById(R.id.flayout_view_title).performClick();
        MemberAc members = (MemberAc) AppRun.next(3000);
        GridView gv = members.findViewById(R.id.gv_member);
        assertTrue(AppRun.until(() -> gv.getAdapter().getCount() == 2, 3000));
        assertEquals("张健", text(gv.getAdapter().getView(0, null, gv), R.id.tv_member_name));
        assertEquals("李青", text(gv.getAdapter().getView(1, null, gv), R.id.tv_member_name));

        ((RadioButton) v.findViewById(R.id.rb_doc_details_files)).setChecked(true);
        AppRun.idle(200);
        v.findViewById(R.id.layout_files_report).performClick();
        Activity report = AppRun.next(2000);
        assertEquals("报告管理", report.getIntent().getStringExtra("title"));
    }

    @Test
    public void chatHistoryAndPickingADoctorByTheirIntents() {
        // ChatHistoryAc loads the chat named by the chatId extra, so it can be opened without the
        // chat screen.
        ChatHistoryAc h = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), ChatHistoryAc.class).putExtra("chatId", "c1"));
        ListView lv = h.findViewById(R.id.lv_chat_history);
        assertTrue(AppRun.until(() -> lv.getAdapter().getCount() == 3, 3000));
        assertEquals("聊天消息记录", text(h.getWindow().getDecorView(), R.id.tv_view_title));
        assertEquals("今天的饮食记得拍照上传哦", text(lv.getAdapter().getView(0, null, lv), R.id.tv_left_content));
        assertEquals("好的，午饭已经上传了", text(lv.getAdapter().getView(1, null, lv), R.id.tv_right_content));

        SelectDocAc pick = AppRun.open(SelectDocAc.class);
        assertEquals("选择医生", text(pick.getWindow().getDecorView(), R.id.tv_view_title));
        ListView docs = pick.findViewById(R.id.xlv_doc_list);
        // Ten data rows, once header and footer views are taken away.
        assertEquals(10, docs.getAdapter().getCount() - docs.getHeaderViewsCount() - docs.getFooterViewsCount());
        assertTrue(AppRun.toast("aaaaaaaaaaaaaaaaa", 2000)); // its refresh
    }

    // ---- rules -------------------------------------------------------------------------------

    @Test
    public void rules_emptyMessageNotSentAndTooShortVoiceDropped() {
        consult();
        View chat = ChartAcF.ac.getView();
        assertFalse(shows(chat, R.id.btn_chat_send)); // nothing typed: no send button
        ((EditText) chat.findViewById(R.id.et_chat)).setText("a");
        assertTrue(shows(chat, R.id.btn_chat_send));
        ((EditText) chat.findViewById(R.id.et_chat)).setText("");
        assertFalse(shows(chat, R.id.btn_chat_send));
        int before = server.store().rows("chatMessages").size();
        // performClick runs the listener even though the button is hidden, so the empty send path
        // is exercised: a toast, and no new row on the server.
        chat.findViewById(R.id.btn_chat_send).performClick();
        assertTrue(AppRun.toast("发送失败，请稍后再试", 3000));
        assertEquals(before, server.store().rows("chatMessages").size());

        ((CheckBox) chat.findViewById(R.id.cb_chart_type)).setChecked(true);
        View talk = chat.findViewById(R.id.tv_yuyin);
        // Down and up with no clock advance between them make a recording too short to keep.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(AppRun.toast("录音时间太短", 1000));
    }

    @Test
    public void rules_aWithdrawnMessageIsGone() throws Exception {
        consult();
        assertTrue(AppRun.until(() -> YstarSocketManger.getInstance().getWebSocketManager().isConnect(), 3000));
        assertEquals("很好，晚饭注意少油少盐", text(row(2), R.id.tv_left_content));
        // msgId 3 is the third history message, hers; the push that follows sets isdel to 2 in the
        // app's list, and her row then draws neither side.
        String answer = asDoctor("/xwjk-im/api/im/users/withdrawChatMessage", "{\"msgId\":\"3\"}");
        assertTrue(answer, answer.contains("\"code\":\"0\""));
        assertTrue(AppRun.until(() -> messages().get(2).isdel == 2, 3000));
        View r = row(2);
        assertFalse(shows(r, R.id.ll_left));
        assertFalse(shows(r, R.id.ll_right));
        // On the server the withdrawn message is removed, not flagged.
        assertEquals(null, server.store().find("chatMessages", "msgId", "3"));

        // Opened again, the chat no longer has it.
        AppRun.open(new Intent(RuntimeEnvironment.getApplication(), DetailsInfoAc.class).putExtra("docId", "d1")
                .putExtra("chatId", "c1").putExtra("groupId", "g1").putExtra("isChat", true));
        assertTrue(AppRun.until(() -> ChartAcF.ac.list.size() == 2, 3000));
        assertEquals("好的，午饭已经上传了", last().content);
    }
}
