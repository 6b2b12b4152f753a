// Stand-in for the Aliyun player demo's vodplayerview module (com.aliyun.vodplayerview, not served here): the members the app calls.
package com.aliyun.vodplayerview.utils;

/** The demo's asset-copy helper; the app only keeps one in a field and releases it. Holds nothing here. */
public class Common {
    public void onDestroy() {
    }
}
