/*
 * Hosts a WebView for the url extra. The title comes from the extra or, when that is blank, from
 * the page; a progress bar follows loading; and back steps through the web history before closing.
 * http and https links are reloaded in the view through Const.url, while other schemes go to the
 * system as ACTION_VIEW intents. The WebView is stopped and destroyed in onDestroy.
 */
package com.oblatra.xwjk.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.net.Const;
import com.oblatra.xwjk.tools.Utils;

/**
 * 网页页面：打开 extra "url" 的 H5 页面，标题为 extra "title"（为空时用网页自己的标题）。
 * 返回时先在网页里后退，没有上一页才关闭页面。
 */
public class WebAc extends BaseActivity {
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * 传进来的标题为空时，标题栏显示网页的标题
     */
    private boolean useWebTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.ac_web);
        initView();
    }

    private void initView() {
        String title = getIntent().getStringExtra("title");
        useWebTitle = Utils.isEmpty(title);
        // An empty title is shown first, and onReceivedTitle fills it in later.
        setTitles(useWebTitle ? "" : title);

        progressBar = findViewById(R.id.pb_web);
        webView = findViewById(R.id.wv_web);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http(s) 在本页打开；tel:、weixin:、alipays: 等交给系统
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    view.loadUrl(Const.url(url));
                    // Returning true stops the WebView from loading the original address itself;
                    // the rewritten address is loaded instead.
                    return true;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides at 100 and shows again when a new load reports less.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Titles that begin with http, such as a bare address, are ignored, so the current
                // title stays.
                if (useWebTitle && !Utils.isEmpty(title) && !title.startsWith("http"))
                    titleTv.setText(title);
            }
        });

        String url = getIntent().getStringExtra("url");
        // With no address, a toast is shown and the screen stays open with a blank view.
        if (Utils.isEmpty(url)) {
            Utils.showToast(this, "链接地址为空");
            return;
        }
        webView.loadUrl(Const.url(url));
    }

    /**
     * 标题栏返回：网页能后退就后退
     */
    @Override
    public void back(View view) {
        // The title-bar back button and the hardware back key follow the same rule.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is consumed only when the page can go back; otherwise default handling closes
        // the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The view is stopped and destroyed before super.onDestroy.
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }
}
