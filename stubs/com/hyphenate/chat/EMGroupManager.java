// Stand-in for the Hyphenate IM SDK (com.hyphenate, not served here): the members the app calls.
package com.hyphenate.chat;

/** Groups are kept by the chat manager's messages; nothing to load here. */
public class EMGroupManager {
    public void loadAllGroups() {
    }
}
