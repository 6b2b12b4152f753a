// Stand-in for the Aliyun player demo's vodplayerview module (com.aliyun.vodplayerview, not served here): the members the app calls.
package com.aliyun.vodplayerview.widget;

/** The player view's screen mode; the stand-in stays small-screen. */
public enum AliyunScreenMode {
    Small
}
