/*
 * Runs one chat conversation over the shared socket manager: it registers itself as the socket
 * callback, keeps a ping timer running, and turns text, image, voice and video sends into JSON
 * built from the ChatInitModel. Incoming JSON frames flow back through onMessage, which stores the
 * newest non-empty sessionId for stamping on later sends, posts withdraw notices on the "delmsg"
 * bus key and schedules a throttled, delayed "newmsg" refresh for other chat frames. Connect
 * failures, disconnects and send errors all ask the manager's websocket to reconnect.
 */
package com.oblatra.xwjk.socket;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.GsonUtils;
import com.zenmenix.ystar.lib_socket.ISocketmes;
import com.zenmenix.ystar.lib_socket.SocketCallBack;
import com.zenmenix.ystar.lib_socket.YstarSocketManger;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.common.livedatas.LiveDataBus;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class ChatSocketController implements SocketCallBack {

    Activity mActivity;

    ISocketmes iSocketmes;
    Disposable disposable;
    /**
     * Seconds between pings, used as both the initial delay and the period, so the first ping goes
     * out 60 s after the timer starts.
     */
    int intervaltime = 60;

    /**
     * Empty until an incoming JSON frame carries a non-empty sessionId, so anything sent before
     * that carries an empty sessionId.
     */
    String sessionId = "";
    /**
     * Epoch millis of the last frame that scheduled a "newmsg" refresh; starting at 0 lets the
     * first chat frame through the 3000 ms check.
     */
    long time = 0;
    ChatInitModel chatInitModel;

    public ChatSocketController(Activity appCompatActivity, ChatInitModel chatInitModel) {
        this.mActivity = appCompatActivity;
        this.chatInitModel = chatInitModel;
        iSocketmes = new ChatSocketMessage();

        YstarSocketManger.getInstance().addCallback(this);
        // A ping timer starts before any URL is given; initSekot disposes it before starting its
        // own, so only one timer runs.
        startObservable();
    }


    /**
     * Disposing before init and restarting after keeps a single ping timer alive, even when this
     * is called repeatedly or after the constructor's timer.
     */
    public void initSekot(String url) {
        stopObservable();
        YstarSocketManger.getInstance().initwebsocket(DemoApplication.getInstance(), url, this);
        startObservable();
    }


    /**
     * After this no pings are scheduled until initSekot is called again.
     */
    public void stopSocket() {
        YstarSocketManger.getInstance().realseSocket();
        stopObservable();
    }


    public void sendPing() {
        iSocketmes.sendPing();
    }

    /**
     * The four send methods build the same SendMsg from chatInitModel and differ only in the type
     * string (text, image, voice, video); time is the current epoch millis as a decimal string and
     * the latest sessionId is attached.
     */
    public void sendTextMessage(String msg, String msgId) {
        SendMsg sendMsg = new SendMsg();
        sendMsg.setChatType(chatInitModel.getChatType());
        sendMsg.setExt("");
        sendMsg.setChatId(chatInitModel.getChatId());
        sendMsg.setFormUserHeadImg(chatInitModel.getFormUserHeadImg());
        sendMsg.setFormUserName(chatInitModel.getFormUserName());
        sendMsg.setFrom(chatInitModel.getFrom());
        sendMsg.setTo(chatInitModel.getTo());
        sendMsg.setMsgId(msgId);
        sendMsg.setTime(System.currentTimeMillis() + "");
        sendMsg.setType("text");
        sendMsg.setSessionId(sessionId);
        sendMsg.setMsg(msg);

        iSocketmes.sendMessage(GsonUtils.toJson(sendMsg));
    }

    public void sendImgMessage(String msg, String msgId) {
        SendMsg sendMsg = new SendMsg();
        sendMsg.setChatType(chatInitModel.getChatType());
        sendMsg.setExt("");
        sendMsg.setChatId(chatInitModel.getChatId());
        sendMsg.setFormUserHeadImg(chatInitModel.getFormUserHeadImg());
        sendMsg.setFormUserName(chatInitModel.getFormUserName());
        sendMsg.setFrom(chatInitModel.getFrom());
        sendMsg.setTo(chatInitModel.getTo());
        sendMsg.setMsgId(msgId);
        sendMsg.setTime(System.currentTimeMillis() + "");
        sendMsg.setType("image");
        sendMsg.setSessionId(sessionId);
        sendMsg.setMsg(msg);

        iSocketmes.sendMessage(GsonUtils.toJson(sendMsg));
    }

    public void sendAudioMessage(String msg, String msgId) {
        SendMsg sendMsg = new SendMsg();
        sendMsg.setChatType(chatInitModel.getChatType());
        sendMsg.setExt("");
        sendMsg.setChatId(chatInitModel.getChatId());
        sendMsg.setFormUserHeadImg(chatInitModel.getFormUserHeadImg());
        sendMsg.setFormUserName(chatInitModel.getFormUserName());
        sendMsg.setFrom(chatInitModel.getFrom());
        sendMsg.setTo(chatInitModel.getTo());
        sendMsg.setMsgId(msgId);
        sendMsg.setTime(System.currentTimeMillis() + "");
        sendMsg.setType("voice");
        sendMsg.setSessionId(sessionId);
        sendMsg.setMsg(msg);

        iSocketmes.sendMessage(GsonUtils.toJson(sendMsg));
    }

    public void sendVedioMessage(String msg, String msgId) {
        SendMsg sendMsg = new SendMsg();
        sendMsg.setChatType(chatInitModel.getChatType());
        sendMsg.setExt("");
        sendMsg.setChatId(chatInitModel.getChatId());
        sendMsg.setFormUserHeadImg(chatInitModel.getFormUserHeadImg());
        sendMsg.setFormUserName(chatInitModel.getFormUserName());
        sendMsg.setFrom(chatInitModel.getFrom());
        sendMsg.setTo(chatInitModel.getTo());
        sendMsg.setMsgId(msgId);
        sendMsg.setTime(System.currentTimeMillis() + "");
        sendMsg.setType("video");
        sendMsg.setSessionId(sessionId);
        sendMsg.setMsg(msg);

        iSocketmes.sendMessage(GsonUtils.toJson(sendMsg));
    }


    private void startObservable() {
        // interval emits on RxJava's computation scheduler by default, so sendPing runs off the
        // main thread every intervaltime seconds until the disposable is disposed.
        disposable = Observable.interval(intervaltime, intervaltime, TimeUnit.SECONDS)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        sendPing();
                    }
                });
    }

    private void stopObservable() {
        // The null check and reset make stopping idempotent, so a second call does nothing.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }


    @Override
    public void onConnected() {
        Log.e("", "======链接成功");
    }

    @Override
    public void onConnectFailed() {
        Log.e("", "======onConnectFailed");
        // Failures, disconnects and send errors are all answered with an immediate reconnect
        // request on the manager's websocket.
        YstarSocketManger.getInstance().getWebSocketManager().reconnect();
    }

    @Override
    public void onDisconnect() {
        Log.e("", "======onDisconnect");
        YstarSocketManger.getInstance().getWebSocketManager().reconnect();
    }

    @Override
    public void onSendDataError() {
        YstarSocketManger.getInstance().getWebSocketManager().reconnect();
    }

    @Override
    public void onMessage(String msg) {
        Log.e("====33333====", "======msg:" + msg);
        // Only text starting with '{' is parsed as JSON; any other frame is logged and ignored.
        if (msg != null && msg.startsWith("{")) {
            JSONObject jsonObject = JSONObject.parseObject(msg);
            // Every frame that carries a sessionId overwrites the stored one, so the newest value
            // wins.
            if (!TextUtils.isEmpty(jsonObject.getString("sessionId"))) {
                sessionId = jsonObject.getString("sessionId");
            }

            //是否需要刷新数据列表
            if (TextUtils.isEmpty(jsonObject.getString("chatType"))) {
                // Frames without chatType stop here, after the sessionId update.
                return;
            }

            // A withdraw frame posts its msgId on "delmsg" at once, bypassing the throttle below.
            if (jsonObject.getString("chatType").equals("withdraw")) {
                LiveDataBus.get().with("delmsg").setValue(jsonObject.getString("msgId"));
            } else {
                // At most one refresh is scheduled per 3000 ms, and it fires 3000 ms later: frames
                // at 0, 1000, 2500 and 3100 ms schedule refreshes only at 0 and 3100, firing at
                // 3000 and 6100.
                if (System.currentTimeMillis() - time >= 3000) {
                    time = System.currentTimeMillis();
                    // The no-argument Handler binds to the calling thread's Looper, so the delayed
                    // post runs on the thread that delivered the frame.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LiveDataBus.get().with("newmsg").setValue(true);
                        }
                    }, 3000);
                }
            }
        }
    }


}
