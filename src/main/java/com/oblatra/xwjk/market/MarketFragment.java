/*
 * Hosts the shop's web pages in a WebView that is built in code, placed in the fragment layout and
 * started at homeUrl(). Every navigation goes through the overridden loadUrl, so each address
 * passes through Const.url before it loads, and links with other schemes are handed to the system
 * as intents. When a page finishes, the client clears history if the host set needClearHistory. It
 * then tells the listener whether the page is the home route, which shows or hides the bottom
 * menu. Subclasses reuse the same flow by overriding title(), homePage() and homeUrl().
 */
package com.oblatra.xwjk.market;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragment;
import com.oblatra.xwjk.net.Const;

/**
 * 商城页签：在 WebView 里打开商城 H5。
 * 商城首页显示底部菜单，进入商城里的其他页面时隐藏（OnBottomMenuListener）。
 */
public class MarketFragment extends BaseFragment {
    /**
     * 主页面用它后退、重新打开商城首页；loadUrl 按服务器设置改写地址
     */
    public WebView webView;
    /**
     * 为 true 时，下一页加载完后清掉网页历史（回到商城首页时用）
     */
    public boolean needClearHistory;
    /**
     * 支付宝支付结果：1 成功，0 失败，-1 没有待处理的结果
     */
    public int alipayDone = -1;
    public String orderId = "";
    public String fromPay = "";
    private View view;
    private OnBottomMenuListener onBottomMenuListener;

    public interface OnBottomMenuListener {
        void onShowOrHide(boolean isShow);
    }

    public void setOnBottomMenuListener(OnBottomMenuListener onBottomMenuListener) {
        this.onBottomMenuListener = onBottomMenuListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field, so a later onCreateView returns the same view and
        // the WebView keeps its page and history; initView runs only once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_market, null);
            initView(view);
        }
        return view;
    }

    private void initView(View view) {
        setTitles(view, title());
        // Overriding loadUrl here means that the first load, the links followed in
        // shouldOverrideUrlLoading and the host's own calls on this public field are all rewritten
        // by Const.url.
        webView = new WebView(activity) {
            @Override
            public void loadUrl(String url) {
                super.loadUrl(Const.url(url));
            }
        };
        ((FrameLayout) view.findViewById(R.id.layout_market)).addView(webView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Web links stay in this WebView and go through the rewriting loadUrl, while any
                // other scheme is offered to other apps. Both branches return true, so the WebView
                // never loads an address on its own.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    view.loadUrl(url);
                    return true;
                }
                // 支付宝、微信等交给系统
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    // If no app handles the scheme, startActivity throws; the link is then dropped
                    // and only the stack trace is printed.
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Clearing waits for onPageFinished so that the new page is in place before the
                // older entries go; the flag is reset, so history is cleared once per request.
                if (needClearHistory) {
                    needClearHistory = false;
                    view.clearHistory();
                }
                // The match is a substring test. A finished address whose fragment contains
                // homePage() shows the menu even with "?from=app" after the route, and any other
                // route hides it.
                if (onBottomMenuListener != null && url != null)
                    onBottomMenuListener.onShowOrHide(url.contains(homePage()));
            }
        });
        webView.loadUrl(homeUrl());
    }

    protected String title() {
        return "商城";
    }

    /**
     * 首页的路由：打开它时显示底部菜单
     */
    protected String homePage() {
        return "#/pages/mall/index";
    }

    /**
     * The token and user ids are read when this runs, during initView, so a later login change
     * reaches the page only when the host loads the URL again.
     */
    protected String homeUrl() {
        return "https://apis.health-app.example/hrjk/index.html#/pages/mall/index?from=app&SOURCE=APP&token=" + preferences.getToken()
                + "&uid=" + preferences.getECSUserId() + "&zfg_id=" + preferences.getUserId();
    }

    @Override
    public void onDestroy() {
        // Releases the WebView's resources; the field stays set, so the WebView must not be used
        // after this.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
