// Stand-in for the X5 WebView (com.tencent.smtt, a renderer SDK not served here): the members the app calls, handed on to android.webkit.
package com.tencent.smtt.sdk;

import android.view.View;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;

/** Called by the real android.webkit chrome client that {@link WebView#setWebChromeClient} puts on the inner view. */
public class WebChromeClient {
    public void onProgressChanged(WebView view, int newProgress) {
    }

    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
    }

    public void onHideCustomView() {
    }
}
