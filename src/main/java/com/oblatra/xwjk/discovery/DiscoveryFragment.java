/*
 * Reuses the market tab's WebView screen and supplies the discovery title, home route and start
 * URL. It also sets a new chrome client on the WebView so that a file input on the page opens the
 * system image picker.
 */
package com.oblatra.xwjk.discovery;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.oblatra.xwjk.market.MarketFragment;

/**
 * 发现页签：在 WebView 里打开社区 H5，和商城页签一样（发现首页显示底部菜单）；网页选图时由 MainAc 的
 * onActivityResult（请求码 1）把选中的图交回 mUMA / mUM。
 */
public class DiscoveryFragment extends MarketFragment {
    /**
     * 网页等待的选图回调（5.0 起用 mUMA，之前用 mUM）；mCM 是拍照时图片的地址
     */
    public ValueCallback<Uri[]> mUMA;
    public ValueCallback<Uri> mUM;
    public String mCM;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // A chooser request that is still pending is answered with null first, so the page
                // is not left waiting on an old callback.
                if (mUMA != null)
                    mUMA.onReceiveValue(null);
                mUMA = filePathCallback;
                mCM = null;
                // Started from the activity, not the fragment, so the result arrives in the
                // activity's onActivityResult under request code 1; returning true tells the
                // WebView that the chooser is being handled.
                requireActivity().startActivityForResult(Intent.createChooser(
                        new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*"), "选择图片"), 1);
                return true;
            }
        });
    }

    @Override
    protected String title() {
        return "发现";
    }

    @Override
    protected String homePage() {
        return "#/pages/newDiscover/index";
    }

    @Override
    protected String homeUrl() {
        // The user id is sent twice, once as uid and once as zfg_id, next to the token.
        return "https://wx.health-app.example/agyx/index.html#/pages/newDiscover/index?from=app&SOURCE=APP&token="
                + preferences.getToken() + "&uid=" + preferences.getUserId() + "&zfg_id=" + preferences.getUserId();
    }
}
