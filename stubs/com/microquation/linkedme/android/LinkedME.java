// Stand-in for the LinkedME deep-link SDK (com.microquation.linkedme, not served here): the members the app calls.
package com.microquation.linkedme.android;

/** Keeps the "open the link at once" flag; no link is ever fetched here, so nothing reads it. */
public class LinkedME {
    private static final LinkedME instance = new LinkedME();
    private boolean immediate;

    public static LinkedME getInstance() {
        return instance;
    }

    public void setImmediate(boolean immediate) {
        this.immediate = immediate;
    }
}
