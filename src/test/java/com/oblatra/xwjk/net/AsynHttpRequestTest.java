/*
 * Calls the network layer the way screens do: AsynHttpRequest, the Retrofit service from ApiDal,
 * MultipartRequest on the shared Volley queue and the socket manager. Every callback is recorded
 * in the list got. answer waits up to 8000 ms for its first entry, so tests clear got between
 * calls, and only the first callback of each call is checked. server.on adds routes the seeded API
 * lacks: plain text, null data, HTTP 401, an HTML page and the legacy action form. Tests that need
 * a session call logIn, which writes a token and user id into MyPreferences; the others run logged
 * out or with a chosen token.
 */
package com.oblatra.xwjk.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.Response;
import com.oblatra.xwjk.AppRun;
import com.oblatra.xwjk.activity.MainAc2;
import com.oblatra.xwjk.bean.DynamicBean;
import com.oblatra.xwjk.netnew.ApiDal;
import com.oblatra.xwjk.netnew.MyObserver;
import com.oblatra.xwjk.response.UserDataResponse;
import com.oblatra.xwjk.socket.ChatSocketMessage;
import com.oblatra.xwjk.tools.MyPreferences;
import com.zenmenix.ystar.lib_socket.SocketCallBack;
import com.zenmenix.ystar.lib_socket.YstarSocketManger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.Api;
import server.StubServer;

/** The network layer as the screens call it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AsynHttpRequestTest {
    /**
     * Routes registered with server.on drop the host and the xwjk- prefix of this base.
     */
    private static final String MEMBER = "https://api.example/xwjk-member/api/member/";
    private StubServer server;
    private Activity activity;
    private MyPreferences prefs;
    /**
     * Results, "code:msg" failures and errors in arrival order; final so the listeners can capture
     * it.
     */
    private final List<Object> got = new ArrayList<>();

    @Before
    public void setUp() {
        server = AppRun.server();
        // A bare Activity serves as the context the requests take.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        prefs = MyPreferences.getInstance(activity);
    }

    /**
     * A success with a null result adds null, which answer still returns.
     */
    private <T> JsonHttpRepSuccessListener<T> success() {
        return new JsonHttpRepSuccessListener<T>() {
            @Override
            public void onRequestSuccess(T result, String msg) {
                got.add(result);
            }

            @Override
            public void onRequestFail(String code, String msg) {
                got.add(code + ":" + msg);
            }
        };
    }

    /**
     * Records "error isNoNet status body" with the body as UTF-8, empty when absent; an HTML page
     * with status 200 gives "error false 200 <html>…".
     */
    private final JsonHttpRepFailListener fail = (isNoNet, status, data, headers) ->
            got.add("error " + isNoNet + " " + status + " " + (data == null ? "" : new String(data, StandardCharsets.UTF_8)));

    private Object answer() {
        assertTrue("an answer", AppRun.until(() -> !got.isEmpty(), 8000));
        return got.get(0);
    }

    private void logIn() {
        // User 10001 is the seeded user the token belongs to.
        prefs.setToken(AppRun.loginToken());
        prefs.setUserId("10001");
    }

    @Test
    public void successHandsOverAnObjectAnArrayOrAString() throws Exception {
        logIn();
        AsynHttpRequest.httpGet(false, activity, MEMBER + "userinfo", new HashMap<>(), UserDataResponse.class, success(), fail);
        assertNotNull(((UserDataResponse) answer()).nickname);

        got.clear();
        Map<String, String> params = new HashMap<>();
        params.put("eventKey", "appStart");
        // Asking for JSONArray hands back the raw array.
        AsynHttpRequest.httpGet(false, activity, MEMBER + "advert/startup", params, JSONArray.class, success(), fail);
        assertEquals("appStart", ((JSONArray) answer()).getJSONObject(0).getString("eventKey"));

        got.clear();
        server.on("/member/api/member/test/text", false, r -> "你好");
        // With Object.class, a text body comes back as the plain string.
        AsynHttpRequest.httpPost(false, activity, MEMBER + "test/text", new JSONObject(), Object.class, success(), fail);
        assertEquals("你好", answer());

        got.clear();
        // A code "0" reply with null data still counts as success and hands over null.
        server.on("/member/api/member/test/none", false, r -> new Api.Raw(200, "application/json",
                "{\"code\":\"0\",\"msg\":\"\",\"data\":null}".getBytes(StandardCharsets.UTF_8)));
        AsynHttpRequest.httpPost2(false, activity, MEMBER + "test/none", new HashMap<>(), UserDataResponse.class, success(), fail);
        assertNull(answer());
    }

    @Test
    public void aFailingCodeReachesOnRequestFailWithTheServersMessage() throws Exception {
        JSONObject body = new JSONObject().put("mobile", "13800000000").put("password", "wrong!");
        AsynHttpRequest.httpPost(false, activity, MEMBER + "passport/login", body, Object.class, success(), fail);
        // A failing code reaches onRequestFail as "code:msg", with the server's message.
        assertTrue(((String) answer()).endsWith(":手机号或密码错误"));
    }

    @Test
    public void anEndedSessionLogsOutExceptOnLogout() throws Exception {
        // The server treats this token as an ended session.
        prefs.setToken("ended");
        prefs.setUserId("10001");
        AsynHttpRequest.httpPost(false, activity, MEMBER + "logout", new JSONObject(), Object.class, success(), fail);
        // On logout the ended session is only a "-2" failure, and the token stays.
        assertTrue(((String) answer()).startsWith("-2:"));
        assertEquals("ended", prefs.getToken());

        got.clear();
        // On any other call the token is cleared, no callback runs, a toast explains and MainAc2
        // is started.
        AsynHttpRequest.httpGet(false, activity, MEMBER + "userinfo", new HashMap<>(), UserDataResponse.class, success(), fail);
        assertTrue(AppRun.until(() -> prefs.getToken().isEmpty(), 8000));
        assertTrue(got.isEmpty());
        assertEquals("同一帐号已在其他设备登录", ShadowToast.getTextOfLatestToast());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainAc2.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void http401LogsOutOnlyWhenTheCallerHasItsOwnFailListener() throws Exception {
        logIn();
        server.on("/member/api/member/test/denied", false, r -> new Api.Raw(401, "text/plain", "denied".getBytes(StandardCharsets.UTF_8)));
        // Without a fail listener, a 401 only shows the busy toast, and the session stays.
        AsynHttpRequest.httpGet(false, activity, MEMBER + "test/denied", new HashMap<>(), Object.class, success(), null);
        assertTrue(AppRun.until(() -> "服务器繁忙（401），请稍后再试".equals(ShadowToast.getTextOfLatestToast()), 8000));
        assertTrue(!prefs.getToken().isEmpty());

        // With a fail listener, the same 401 clears the token and calls neither listener.
        AsynHttpRequest.httpGet(false, activity, MEMBER + "test/denied", new HashMap<>(), Object.class, success(), fail);
        assertTrue(AppRun.until(() -> prefs.getToken().isEmpty(), 8000));
        assertTrue(got.isEmpty());
    }

    @Test
    public void aBodyThatIsNotJsonReachesOnError() {
        server.on("/member/api/member/test/page", false, r -> Api.html("<html>维护中</html>"));
        AsynHttpRequest.httpGet(false, activity, MEMBER + "test/page", new HashMap<>(), Object.class, success(), fail);
        // A body that is not JSON goes to the fail listener with its status and text.
        assertEquals("error false 200 <html>维护中</html>", answer());

        // the form without a fail listener tells the user instead
        AsynHttpRequest.httpGet(false, activity, MEMBER + "test/page", new HashMap<>(), Object.class, success());
        assertTrue(AppRun.toast("服务器繁忙（200），请稍后再试", 5000));
    }

    @Test
    public void theOlderFormPostsItsActionWithTheParams() {
        // The handler echoes the received params, and the route includes the action query.
        server.on("/legacy?action=1001", false, r -> new HashMap<>(r.params));
        Map<String, String> params = new HashMap<>();
        params.put("phone", "13800000000");
        // This overload takes a base URL and an action code, and the echo shows the action sent
        // among the params.
        AsynHttpRequest.httpPost(false, activity, "http://api.app.example/base/version1.0/app", "1001", params, Map.class, success(), fail);
        Map<?, ?> echoed = (Map<?, ?>) answer();
        assertEquals("1001", echoed.get("action"));
        assertEquals("13800000000", echoed.get("phone"));
    }

    @Test
    public void retrofitCallsReachMyObserver() {
        logIn();
        // MyObserver's success hook is onSuccesss, as spelled.
        ApiDal.getInstance().getUserService().getDynamicList("10001", "", "", 1, 10).subscribe(new MyObserver<DynamicBean>() {
            @Override
            public void onSuccesss(DynamicBean bean) {
                got.add(bean);
            }
        });
        assertTrue(((DynamicBean) answer()).getData().getList().size() > 0);
    }

    @Test
    public void anUploadedFileIsServedBackAtItsUrl() throws Exception {
        logIn();
        File file = new File(activity.getCacheDir(), "voice.amr");
        byte[] bytes = "#!AMR voice".getBytes(StandardCharsets.UTF_8);
        Files.write(file.toPath(), bytes);
        Map<String, String> params = new HashMap<>();
        params.put("userid", prefs.getUserId());
        params.put("token", prefs.getToken());
        params.put("type", "voice");
        params.put("postfix", "amr");
        // Added straight to the shared queue; the response and any error both go into got.
        RequestQueueFactory.getInstance(activity).getRequestQueue().add(new MultipartRequest(MEMBER + "uploaders/uploadFiles",
                (Response.Listener<String>) got::add, error -> got.add(error), "files", Collections.singletonList(file), params));
        // The saved file's address is savePath of the first entry in data.
        String url = new JSONObject((String) answer()).getJSONArray("data").getJSONObject(0).getString("savePath");
        // Fetching that address must give back the uploaded bytes unchanged.
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            assertArrayEquals(bytes, out.toByteArray());
        }
    }

    @Test
    public void theSocketAnswersPing() {
        List<String> heard = new ArrayList<>();
        YstarSocketManger.getInstance().initwebsocket(RuntimeEnvironment.getApplication(),
                "wss://apis.health-app.example/ws/websocket/10001", new SocketCallBack() {
                    public void onConnected() {
                        // The ping goes out only once the socket reports it is connected.
                        new ChatSocketMessage().sendPing();
                    }

                    public void onConnectFailed() {
                    }

                    public void onDisconnect() {
                    }

                    public void onSendDataError() {
                    }

                    public void onMessage(String msg) {
                        heard.add(msg);
                    }
                });
        try {
            assertTrue(AppRun.until(() -> heard.contains("pong"), 20000)); // the first connection of a cold run can be slow
        } finally {
            // Released in finally, so the socket does not outlive a failed test.
            YstarSocketManger.getInstance().realseSocket();
        }
    }
}
