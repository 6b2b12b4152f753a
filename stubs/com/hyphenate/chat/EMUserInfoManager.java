// Stand-in for the Hyphenate IM SDK (com.hyphenate, not served here): the members the app calls.
package com.hyphenate.chat;

import com.hyphenate.EMValueCallBack;

import java.util.HashMap;
import java.util.Map;

/** Keeps the logged-in user's own attributes. */
public class EMUserInfoManager {
    private final Map<String, Map<EMUserInfo.EMUserInfoType, String>> info = new HashMap<>();

    public synchronized void updateOwnInfoByAttribute(EMUserInfo.EMUserInfoType type, String value, EMValueCallBack<String> callBack) {
        String me = EMClient.getInstance().getCurrentUser();
        if (me == null) {
            if (callBack != null)
                callBack.onError(201, "User is not logged in");
            return;
        }
        info.computeIfAbsent(me, k -> new HashMap<>()).put(type, value);
        if (callBack != null)
            callBack.onSuccess(value);
    }
}
