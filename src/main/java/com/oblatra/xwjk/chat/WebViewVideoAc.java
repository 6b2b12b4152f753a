/*
 * Hosts a web page that plays video in a Tencent X5 WebView. initView sets up the WebView and
 * loads the "url" extra, prefixing relative paths with the site base. MyWebChromeClient handles
 * the page's fullscreen request by laying the supplied view over the activity content in
 * landscape, and undoes it when fullscreen ends. onResume, onPause and onDestroy pass the
 * lifecycle on to the WebView.
 */
package com.oblatra.xwjk.chat;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class WebViewVideoAc extends BaseActivity {
    private WebView videoWebView;
    /**
     * Non-null exactly while a page-supplied fullscreen view is attached to the content;
     * MyWebChromeClient sets and clears it.
     */
    private View customView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_video);
        initView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    void initView() {
        videoWebView = (WebView) findViewById(R.id.web_view);
        WebSettings webSetting = videoWebView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);

        webSetting.setDatabaseEnabled(true);//开启数据库
        webSetting.setAppCacheEnabled(true);//缓存

        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存

        webSetting.setPluginState(WebSettings.PluginState.ON);//是否可以加载插件,如加载flash
        webSetting.setAllowFileAccess(false);//不加载本地文件
        webSetting.setLoadWithOverviewMode(true);//以屏幕宽度加载页面
        webSetting.setDomStorageEnabled(true);//可以保存数据
        webSetting.setUseWideViewPort(true);//适应屏幕宽度

        webSetting.setMediaPlaybackRequiresUserGesture(false);//自动播放视频

        videoWebView.setWebChromeClient(new MyWebChromeClient());
        videoWebView.setWebViewClient(new MyWebViewClient());

        String url = getIntent().getStringExtra("url");
        // The extra must be non-null. Values not starting with "http", which also covers https,
        // are treated as paths on the site base, so "v/1.html" becomes the base followed by
        // v/1.html.
        if (!url.startsWith("http")){
            url = "http://zfg.example/" + url;
        }
        videoWebView.loadUrl(url);
    }

    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String s) {
            // Returning false keeps every navigation inside this WebView.
            return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //判断进来时候的方向,如果不是横屏，则设置竖屏显示
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            //设置成竖屏模式
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Timers paused in onPause start again here, so page JavaScript timers run only while the
        // activity is in the foreground.
        videoWebView.resumeTimers();
    }

    @Override
    public void onPause() {
        super.onPause();
        videoWebView.pauseTimers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        videoWebView.destroy();
    }

    class MyWebChromeClient extends WebChromeClient {

        /**
         * Kept from onShowCustomView so that onHideCustomView can tell the engine that fullscreen
         * has ended.
         */
        private IX5WebChromeClient.CustomViewCallback customViewCallback;

        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
            // Landscape and the hidden page are applied before the duplicate check, so they also
            // take effect when a second fullscreen request is refused.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            videoWebView.setVisibility(View.INVISIBLE);

            //如果已有全屏视图，则立即结束新的视图
            if (customView != null) {
                // Here customViewCallback is the parameter, so the newly offered view is the one
                // dismissed.
                customViewCallback.onCustomViewHidden();
                return;
            }
            // The page's view is added to the root content container at full size, covering the
            // hidden WebView.
            customView = view;
            ((ViewGroup) findViewById(android.R.id.content)).addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            this.customViewCallback = customViewCallback;
        }

        @Override
        public void onHideCustomView() {
            if (customView == null) {//不是全屏播放状态
                return;
            }
            // Reverses onShowCustomView in order: back to portrait, detach the view, clear the
            // state, notify the engine, then show the page again.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            customView.setVisibility(View.GONE);
            ((ViewGroup) findViewById(android.R.id.content)).removeView(customView);
            customView = null;
            customViewCallback.onCustomViewHidden();
            videoWebView.setVisibility(View.VISIBLE);
        }
    }

}
