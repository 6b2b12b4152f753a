// Stand-in for the X5 WebView (com.tencent.smtt, a renderer SDK not served here): the members the app calls, handed on to android.webkit.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.widget.FrameLayout;

/** A FrameLayout holding a real android.webkit.WebView (see {@link #getView()}) that does the work. */
public class WebView extends FrameLayout {
    private final android.webkit.WebView inner;
    private final WebSettings settings;

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inner = new android.webkit.WebView(context);
        addView(inner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        settings = new WebSettings(inner.getSettings());
    }

    /** The inner android.webkit.WebView. */
    public View getView() {
        return inner;
    }

    public WebSettings getSettings() {
        return settings;
    }

    public void loadUrl(String url) {
        inner.loadUrl(url);
    }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        inner.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    public void setWebViewClient(final WebViewClient client) {
        if (client == null) {
            inner.setWebViewClient(new android.webkit.WebViewClient());
            return;
        }
        // Only shouldOverrideUrlLoading reaches the X5 client in this stub; the library's
        // WebViewClient also receives page start, page finish and error callbacks, which are never
        // relayed here.
        inner.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                return client.shouldOverrideUrlLoading(WebView.this, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, WebResourceRequest request) {
                return client.shouldOverrideUrlLoading(WebView.this, request.getUrl().toString());
            }
        });
    }

    public void setWebChromeClient(final WebChromeClient client) {
        if (client == null) {
            inner.setWebChromeClient(null);
            return;
        }
        // Only progress and custom-view (full-screen video) events are relayed; the library's
        // other chrome callbacks, such as the received title, JavaScript dialogs and file
        // choosers, are dropped in this stub.
        inner.setWebChromeClient(new android.webkit.WebChromeClient() {
            @Override
            public void onProgressChanged(android.webkit.WebView view, int newProgress) {
                client.onProgressChanged(WebView.this, newProgress);
            }

            @Override
            public void onShowCustomView(View view, final CustomViewCallback callback) {
                client.onShowCustomView(view, callback::onCustomViewHidden);
            }

            @Override
            public void onHideCustomView() {
                client.onHideCustomView();
            }
        });
    }

    public void pauseTimers() {
        inner.pauseTimers();
    }

    public void resumeTimers() {
        inner.resumeTimers();
    }

    public void destroy() {
        inner.destroy();
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean enabled) {
        super.setVerticalScrollBarEnabled(enabled);
        if (inner != null) {
            inner.setVerticalScrollBarEnabled(enabled);
        }
    }

    @Override
    public void setHorizontalScrollBarEnabled(boolean enabled) {
        super.setHorizontalScrollBarEnabled(enabled);
        if (inner != null) {
            inner.setHorizontalScrollBarEnabled(enabled);
        }
    }
}
