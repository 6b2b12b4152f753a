/*
 * Stores the chat user's nickname and avatar in a private SharedPreferences file, through a single
 * instance that is created on first use from the application.
 */
package com.oblatra.xwjk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.oblatra.xwjk.DemoApplication;

/**
 * 聊天账号的昵称和头像
 */
public class PreferenceManager {
    private static PreferenceManager instance;
    private final SharedPreferences sp;

    private PreferenceManager(Context context) {
        sp = context.getSharedPreferences("chat_user", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads calling it at once cannot each build their own instance.
     */
    public static synchronized PreferenceManager getInstance() {
        if (instance == null)
            instance = new PreferenceManager(DemoApplication.getInstance());
        return instance;
    }

    public void setCurrentUserNick(String nick) {
        // apply writes to disk in the background; a read made straight after it still sees the new
        // value from memory.
        sp.edit().putString("nick", nick).apply();
    }

    public void setCurrentUserAvatar(String avatar) {
        sp.edit().putString("avatar", avatar).apply();
    }

    public void removeCurrentUserInfo() {
        sp.edit().remove("nick").remove("avatar").apply();
    }
}
