/*
 * A lazily created singleton holding a lazily created profile manager. logoutSuccess drops the
 * manager, so the next getUserProfileManager returns a new one with no avatar. Creation is
 * synchronized, so concurrent callers get the same object.
 */
package com.oblatra.xwjk;

/**
 * 聊天账号的帮助类：当前用户的资料（头像）在内存里的一份，退出聊天账号时清掉
 */
public class DemoHelper {
    private static DemoHelper instance;
    private UserProfileManager userProfileManager;

    public static synchronized DemoHelper getInstance() {
        if (instance == null)
            instance = new DemoHelper();
        return instance;
    }

    public synchronized UserProfileManager getUserProfileManager() {
        if (userProfileManager == null)
            userProfileManager = new UserProfileManager();
        return userProfileManager;
    }

    /**
     * 聊天账号退出成功后调用
     */
    public synchronized void logoutSuccess() {
        userProfileManager = null;
    }

    public static class UserProfileManager {
        private String avatar;

        public void updateUserAvatar(String avatar) {
            this.avatar = avatar;
        }
    }
}
