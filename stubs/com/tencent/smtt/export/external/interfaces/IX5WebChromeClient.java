// Stand-in for the X5 WebView (com.tencent.smtt, a renderer SDK not served here): the members the app calls, handed on to android.webkit.
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebChromeClient {
    interface CustomViewCallback {
        void onCustomViewHidden();
    }
}
