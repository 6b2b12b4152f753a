/*
 * Keeps a general socket connection: startSocket opens the websocket with this controller as
 * callback and starts a 60-second ping timer, and stopSocket releases both. Any incoming JSON
 * frame posts true on the "mainnewmsg" bus key, and connect failures and disconnects request a
 * reconnect.
 */
package com.oblatra.xwjk.socket;

import android.app.Activity;
import android.util.Log;

import com.zenmenix.ystar.lib_socket.ISocketmes;
import com.zenmenix.ystar.lib_socket.SocketCallBack;
import com.zenmenix.ystar.lib_socket.YstarSocketManger;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.common.livedatas.LiveDataBus;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class ComSocketController implements SocketCallBack {

    Activity mActivity;

    ISocketmes iSocketmes;
    Disposable disposable;
    int intervaltime = 60;

    /**
     * Unlike ChatSocketController, no timer starts here; pings begin only with startSocket.
     */
    public ComSocketController(Activity appCompatActivity) {
        this.mActivity = appCompatActivity;
        iSocketmes = new ChatSocketMessage();
    }

    public void startSocket(String url) {
        Log.e("==", "======url:" + url);
        YstarSocketManger.getInstance().initwebsocket(DemoApplication.getInstance(), url, this);
        // An earlier timer is not disposed here, so pair each startSocket with a stopSocket before
        // calling it again.
        startObservable();
    }

    public void stopSocket() {
        YstarSocketManger.getInstance().realseSocket();
        stopObservable();
    }

    public void sendPing() {
        iSocketmes.sendPing();
    }

    private void startObservable() {
        disposable = Observable.interval(intervaltime, intervaltime, TimeUnit.SECONDS)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        sendPing();
                    }
                });
    }

    private void stopObservable() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onConnectFailed() {
        YstarSocketManger.getInstance().getWebSocketManager().reconnect();
    }

    @Override
    public void onDisconnect() {
        YstarSocketManger.getInstance().getWebSocketManager().reconnect();
    }

    /**
     * Send errors trigger no reconnect here, unlike in ChatSocketController.
     */
    @Override
    public void onSendDataError() {

    }

    @Override
    public void onMessage(String msg) {
        Log.i("========", "======msg:" + msg);
        // Every frame starting with '{' fires a refresh, with no throttle or chatType check.
        if (msg != null && msg.startsWith("{")) {
            LiveDataBus.get().with("mainnewmsg").setValue(true);
        }
    }
}
