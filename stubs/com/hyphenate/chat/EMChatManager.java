// Stand-in for the Hyphenate IM SDK (com.hyphenate, not served here): the members the app calls.
package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Carries messages between the users of one run: a message goes to the listeners that other users
 * added (a user's own listeners do not hear it, as with the SDK), on the main thread. A message to a
 * user whose screens have not listened yet waits in a queue and is handed over by loadAllConversations.
 */
public class EMChatManager {
    private final Map<EMMessageListener, String> listeners = new LinkedHashMap<>();
    private final Map<String, List<EMMessage>> waiting = new LinkedHashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public synchronized void addMessageListener(EMMessageListener listener) {
        listeners.put(listener, EMClient.getInstance().getCurrentUser());
    }

    public synchronized void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    public synchronized void sendMessage(final EMMessage message) {
        boolean heard = false;
        for (final Map.Entry<EMMessageListener, String> e : listeners.entrySet()) {
            if (e.getValue() == null || e.getValue().equals(message.getFrom()))
                continue;
            heard = true;
            main.post(() -> e.getKey().onMessageReceived(Collections.singletonList(message)));
        }
        if (!heard && message.getChatType() == EMMessage.ChatType.Chat)
            waiting.computeIfAbsent(message.getTo(), k -> new ArrayList<>()).add(message);
    }

    /** Hands the logged-in user's waiting messages to the listeners added for that user. */
    public synchronized void loadAllConversations() {
        String me = EMClient.getInstance().getCurrentUser();
        final List<EMMessage> mine = waiting.remove(me);
        if (mine == null)
            return;
        for (final Map.Entry<EMMessageListener, String> e : listeners.entrySet())
            if (me.equals(e.getValue()))
                main.post(() -> e.getKey().onMessageReceived(mine));
    }
}
