/*
 * Shows the same article by loading its share URL into a com.tencent.smtt.sdk WebView instead of
 * building the HTML locally. onCreate configures the WebView and a progress bar, then requests the
 * article details; the success callback stores the response and loads response.sharUrl. A
 * title-bar click shares when a login token exists and otherwise opens the login screen. Sharing
 * does nothing until the response has arrived.
 */
package com.oblatra.xwjk.home;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.activity.LoginWayAc;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.KPDetailsResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.ShareDialog;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

//科普详情的页面(另一种布局,使用X5深度定制内核WebView)
public class KPDetailsAc2 extends BaseActivity {
    public String articleId;
    private KPDetailsResponse response;
    private ShareDialog shareDialog;
    private WebView webView;
    private ProgressBar progressbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.ac_list3);
        initView();
        getKPDetails();
    }

    private void initView() {
        setTitles("");
        setRightMenu("分享");
        articleId = getIntent().getStringExtra("articleId");

        webView = (WebView) findViewById(R.id.webView);
        progressbar = (ProgressBar) findViewById(R.id.progressBar);

        // The click handler is attached directly here rather than going through an onClick
        // override.
        findViewById(R.id.flayout_view_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isEmpty(preferences.getToken())) {
                    mSwipeBackHelper.forward(LoginWayAc.class);
                } else {
                    showShareDialog();
                }
            }
        });
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);//支持JS
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setUseWideViewPort(true);//将图片调整到适合webView的大小
        webSetting.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        webSetting.setSupportZoom(false);
        webSetting.setBuiltInZoomControls(false);

        // 允许JS弹窗
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);

        webSetting.setDatabaseEnabled(true);
        webSetting.setGeolocationEnabled(true);

        // getDir creates or returns the app-private "database" directory, and its path is used for
        // the geolocation database.
        String dir = getDir("database", Context.MODE_PRIVATE).getPath();
        //设置定位的数据库路径
        webSetting.setGeolocationDatabasePath(dir);

        // 开启 DOM storage API 功能
        webSetting.setDomStorageEnabled(true);
        webSetting.setAllowFileAccess(true);

        // Lollipop and later also get mixed-content mode 0. Both these versions and KitKat use
        // hardware layers, while anything older falls to the last branch and renders in software.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // 0: 允许混合内容
            webSetting.setMixedContentMode(0);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //适配4.4
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            //适配4.3及以下
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress below 100 shows the bar if it was hidden and sets its value, so 30
                // shows the bar at 30. Reaching 100 hides it.
                if (newProgress == 100) {
                    progressbar.setVisibility(View.GONE);
                } else {
                    if (progressbar.getVisibility() == View.GONE)
                        progressbar.setVisibility(View.VISIBLE);
                    progressbar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    private void showShareDialog() {
        if (response == null) return;
        if (shareDialog == null) {
            shareDialog = new ShareDialog(this, "kp", response.title, Html.fromHtml(response.content).toString(), response.coverimg, response.sharUrl);
        }
        shareDialog.show();
    }

    private void getKPDetails() {
        Map<String, String> map = new HashMap<>();
        map.put("articleId", articleId);
        if (TextUtils.isEmpty(preferences.getToken())) {
            map.put("operateSource", "H5");
        }
        // Unlike KPDetailsAc, there is no loading layout here; both failure paths only show a
        // toast.
        AsynHttpRequest.httpGet(false, this, "https://api.health.example/app-member/api/member/article/info", map, KPDetailsResponse.class, new JsonHttpRepSuccessListener<KPDetailsResponse>() {
            @Override
            public void onRequestSuccess(KPDetailsResponse obj, String describe) {
                try {
                    response = obj;
                    // Only sharUrl from the response is used for display; the other fields serve
                    // only the share dialog.
                    webView.loadUrl(response.sharUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String describe) {
                Utils.showToast(KPDetailsAc2.this, describe);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] response, Map<String, String> headers) {
                // isNoNet chooses between the no-connection message and a general load-failure
                // message.
                Utils.showToast(KPDetailsAc2.this, isNoNet ? "网络未连接" : "加载失败");
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity's own teardown runs.
        webView.destroy();
        super.onDestroy();
    }
}
