// Stand-in for the X5 WebView (com.tencent.smtt, a renderer SDK not served here): the members the app calls, handed on to android.webkit.
package com.tencent.smtt.sdk;

/** Called by the real android.webkit client that {@link WebView#setWebViewClient} puts on the inner view. */
public class WebViewClient {
    /** false: the WebView loads the URL itself. */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
