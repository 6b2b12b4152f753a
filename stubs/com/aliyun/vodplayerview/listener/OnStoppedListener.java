// Stand-in for the Aliyun player demo's vodplayerview module (com.aliyun.vodplayerview, not served here): the members the app calls.
package com.aliyun.vodplayerview.listener;

/** Called by the player view when it stops playing for good (onDestroy). */
public interface OnStoppedListener {
    void onStop();
}
