/*
 * Keeps one process-wide WebSocket connection and forwards its events to a single SocketCallBack.
 * initwebsocket builds the connection settings, replaces any earlier connection, and starts a new
 * one registered under the current time in milliseconds as its key. realseSocket tears the
 * connection down and clears the singleton, so the next getInstance creates a fresh instance. Text
 * messages, connection state changes and send errors reach the callback when one is set. Binary
 * messages are dropped, and pings and pongs are only logged.
 */
package com.zenmenix.ystar.lib_socket;

import android.app.Application;
import android.util.Log;

import com.blankj.utilcode.util.GsonUtils;
import com.oblatra.xwjk.net.Const;
import com.zhangke.websocket.SocketListener;
import com.zhangke.websocket.WebSocketHandler;
import com.zhangke.websocket.WebSocketManager;
import com.zhangke.websocket.WebSocketSetting;
import com.zhangke.websocket.response.ErrorResponse;

import java.nio.ByteBuffer;

import org.java_websocket.framing.Framedata;

/**
 * socket消息收发
 */

public class YstarSocketManger implements SocketListener {

    /**
     * Key under which the current connection is registered with WebSocketHandler, used as the
     * string form of this time.
     */
    long time;
    WebSocketManager manager;

    static YstarSocketManger ystarSocketManger;

    public static YstarSocketManger getInstance() {
        if (ystarSocketManger == null) {
            synchronized (YstarSocketManger.class) {
                if (ystarSocketManger == null) {
                    ystarSocketManger = new YstarSocketManger();
                }
            }
        }
        return ystarSocketManger;
    }

    public WebSocketManager getWebSocketManager() {
        return manager;
    }

    /**
     * Replaces the callback even when a connection already exists. addCallback does the same
     * without reconnecting.
     */
    public void initwebsocket(Application application,String url,SocketCallBack callback) {

        mcallback = callback;

        WebSocketSetting setting = new WebSocketSetting();
        Log.e("socket","地址:"+url);
        setting.setConnectUrl(Const.url(url));
        setting.setConnectTimeout(0);
        setting.setConnectionLostTimeout(0);
        setting.setReconnectFrequency(2000);
        WebSocketHandler.registerNetworkChangedReceiver(application);
        setting.setReconnectWithNetworkChanged(true);
        // The old connection is removed under the old key before time is overwritten, because
        // removal looks it up by that same string.
        if (manager != null) {
            manager.removeListener(this);
            WebSocketHandler.removeWebSocket(String.valueOf(time));
        }
        time = System.currentTimeMillis();
        manager = WebSocketHandler.initGeneralWebSocket(String.valueOf(time), setting);
        manager.addListener(this);
        manager.start();
    }

    public void addCallback(SocketCallBack myCallback) {
        this.mcallback = myCallback;
    }

    SocketCallBack mcallback;

    public void realseSocket() {
        if (manager == null) return;
        manager.removeListener(this);
        WebSocketHandler.removeWebSocket(String.valueOf(time));
        if (manager.isConnect()) {
            manager.disConnect();
        }
        manager = null;
        mcallback = null;
        // Once the singleton is cleared, any caller still holding this instance keeps an object
        // with no manager.
        ystarSocketManger = null;
    }

    @Override
    public void onConnected() {
        Log.e("socket","链接成功：");
        if(mcallback!=null){
            mcallback.onConnected();
        }
    }

    @Override
    public void onConnectFailed(Throwable throwable) {
        Log.e("socket","链接失败："+throwable.getMessage());
        if(mcallback!=null){
            mcallback.onConnectFailed();
        }
    }

    @Override
    public void onDisconnect() {

        Log.e("socket","链接断开：");

        if(mcallback!=null){
            mcallback.onDisconnect();
        }
    }

    @Override
    public void onSendDataError(ErrorResponse errorResponse) {

        Log.e("socket","发送失败："+errorResponse.getCause());

        if(mcallback!=null){
            mcallback.onSendDataError();
        }
    }

    @Override
    public <T> void onMessage(String message, T data) {

        // Messages are delivered only to the current callback; with none set they are only logged.
        if(mcallback!=null){
            mcallback.onMessage(message);
        }else{
            Log.e("socket","收到11："+message);
        }
        Log.e("socket","收到22："+message);
    }

    @Override
    public <T> void onMessage(ByteBuffer bytes, T data) {

    }

    @Override
    public void onPing(Framedata pingFrame) {
        Log.e("socket","framedataframedata"+ GsonUtils.toJson(pingFrame));
    }

    @Override
    public void onPong(Framedata pongFrame) {
        Log.e("socket","onPongonPong");
    }
}
