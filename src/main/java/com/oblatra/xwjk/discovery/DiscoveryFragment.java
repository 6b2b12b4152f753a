package com.oblatra.xwjk.discovery;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragment;
import com.oblatra.xwjk.net.Const;

/**
 * 发现页签：在 WebView 里打开社区 H5。
 * 发现首页显示底部菜单，进入其他页面时隐藏（OnBottomMenuListener）；网页选图时由 MainAc 的
 * onActivityResult（请求码 1）把选中的图交回 mUMA / mUM。
 */
public class DiscoveryFragment extends BaseFragment {
    /**
     * 主页面用它重新打开发现首页；loadUrl 按服务器设置改写地址
     */
    public WebView webView;
    /**
     * 网页等待的选图回调（5.0 起用 mUMA，之前用 mUM）；mCM 是拍照时图片的地址
     */
    public ValueCallback<Uri[]> mUMA;
    public ValueCallback<Uri> mUM;
    public String mCM;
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
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_market, null);
            initView(view);
        }
        return view;
    }

    private void initView(View view) {
        setTitles(view, "发现");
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
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (onBottomMenuListener != null && url != null)
                    onBottomMenuListener.onShowOrHide(url.contains("#/pages/newDiscover/index"));
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                if (mUMA != null)
                    mUMA.onReceiveValue(null);
                mUMA = filePathCallback;
                mCM = null;
                requireActivity().startActivityForResult(Intent.createChooser(
                        new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*"), "选择图片"), 1);
                return true;
            }
        });
        webView.loadUrl("https://wx.health-app.example/agyx/index.html#/pages/newDiscover/index?from=app&SOURCE=APP&token="
                + preferences.getToken() + "&uid=" + preferences.getUserId() + "&zfg_id=" + preferences.getUserId());
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
