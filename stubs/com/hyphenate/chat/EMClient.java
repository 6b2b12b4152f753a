// Stand-in for the Hyphenate IM SDK (com.hyphenate, not served here): the members the app calls.
package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;

import java.util.ArrayList;
import java.util.List;

/** One client a process: a login with a user name and a password names the current user; no server is called. */
public class EMClient {
    private static final EMClient INSTANCE = new EMClient();
    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private final EMUserInfoManager userInfoManager = new EMUserInfoManager();
    private final List<EMConnectionListener> connectionListeners = new ArrayList<>();
    private volatile String currentUser;

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public void login(String user, String password, final EMCallBack callBack) {
        Handler main = new Handler(Looper.getMainLooper());
        if (user == null || user.isEmpty() || password == null || password.isEmpty()) {
            main.post(() -> callBack.onError(101, "invalid user name or password"));
            return;
        }
        currentUser = user;
        main.post(() -> {
            callBack.onSuccess();
            synchronized (connectionListeners) {
                for (EMConnectionListener l : connectionListeners)
                    l.onConnected();
            }
        });
    }

    /**
     * This stub ignores unbindToken, whereas the SDK uses it to decide whether logout also unbinds
     * the device's push token.
     */
    public void logout(boolean unbindToken, final EMCallBack callBack) {
        currentUser = null;
        if (callBack != null)
            new Handler(Looper.getMainLooper()).post(callBack::onSuccess);
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        synchronized (connectionListeners) {
            connectionListeners.add(listener);
        }
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMUserInfoManager userInfoManager() {
        return userInfoManager;
    }
}
