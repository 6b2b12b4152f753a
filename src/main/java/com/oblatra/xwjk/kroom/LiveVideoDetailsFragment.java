/*
 * Shows a live session's detail page: an HTML description in a web view, placed as a header above
 * a chat list. The description HTML, liveId and liveTime come from the fragment's arguments, which
 * must be set before the view is created. getLiveChatList requests one page of chat. Page 1
 * replaces the list and scrolls toward its end, while each pull-to-refresh advances the page and
 * puts that page at the top. Each response's return_time replaces liveTime and is sent with the
 * next request, and the first page's result also sets a label in LiveDetailsActivity.instance.
 */
package com.oblatra.xwjk.kroom;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ganxin.library.LoadDataLayout;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragment;
import com.oblatra.xwjk.adapter.AdapterReplalyChat;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.ReplayChatListResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.MyWebView;
import com.oblatra.xwjk.view.XListView;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频详情 / 图文直播
 */
public class LiveVideoDetailsFragment extends BaseFragment implements XListView.IXListViewListener {
    /**
     * Inflated once; later onCreateView calls reuse it without fetching again.
     */
    private View view;
    /**
     * Kept as a field so it can be removed once the first page contains chat.
     */
    private View headView;
    public MyWebView tvInfo;
    public XListView xListView;
    private LoadDataLayout loadDataLayout;
    private AdapterReplalyChat adapterReplalyChat;
    private List<ReplayChatListResponse.ReplayChatList> list;
    /**
     * Starts at 1 for the first load, and each pull-to-refresh increments it.
     */
    public int page = 1;
    public String liveId = "";
    /**
     * Sent as return_time when non-empty, and replaced by the value from each successful response.
     */
    public String liveTime = "";
    public boolean showLoadDataLayout = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_list, null);
            initView(view);
            getLiveChatList();
        }
        return view;
    }

    private void initView(View view) {
        xListView = view.findViewById(R.id.lv_list);
        headView = getLayoutInflater().inflate(R.layout.view_replay_video_details_head, null);
        tvInfo = headView.findViewById(R.id.tv_replay_video_details_info);

        activity.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        WebSettings settings = tvInfo.getSettings();
        int screenDensity = getResources().getDisplayMetrics().densityDpi;
        WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        // Only low, medium and high densities are mapped; any other density, such as 320 dpi,
        // keeps MEDIUM.
        switch (screenDensity) {
            case DisplayMetrics.DENSITY_LOW:
                zoomDensity = WebSettings.ZoomDensity.CLOSE;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                zoomDensity = WebSettings.ZoomDensity.MEDIUM;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                zoomDensity = WebSettings.ZoomDensity.FAR;
                break;
        }
        settings.setDefaultZoom(zoomDensity);
        settings.setJavaScriptEnabled(true);
        // Resources the HTML refers to are loaded from the network without using the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(false);//不支持缩放
        settings.setBuiltInZoomControls(false);

        tvInfo.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open inside the same web view; returning true stops the default handling.
                view.loadUrl(url);
                return true;
            }
        });
        // With a null base URL the HTML from the liveInfo argument is shown as-is; getArguments()
        // must not be null here.
        tvInfo.loadDataWithBaseURL(null, getArguments().getString("liveInfo"), "text/html", "UTF-8", null);
        liveId = getArguments().getString("liveId");
        liveTime = getArguments().getString("liveTime");

        list = new ArrayList<>();
        adapterReplalyChat = new AdapterReplalyChat(activity, list);
        xListView.addHeaderView(headView);
        xListView.setAdapter(adapterReplalyChat);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Paging happens through pull-to-refresh, so load-more stays disabled.
        xListView.setPullLoadEnable(false);
        loadDataLayout = view.findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getLiveChatList();
            }
        });
    }

    /**
     * 获取直播聊天内容列表
     */
    public void getLiveChatList() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> map = new HashMap<>();
        map.put("currentPage", String.valueOf(page));
        map.put("showCount", "20");

        // live_id is always sent, but return_time only when liveTime has text, so the first
        // request can leave it out.
        map.put("live_id", liveId);
        if (!Utils.isEmpty(liveTime)) {
            map.put("return_time", liveTime);
        }
        AsynHttpRequest.httpPost(false, activity, "https://api.example/base/version1.0/app", "5004", map, ReplayChatListResponse.class, new JsonHttpRepSuccessListener<ReplayChatListResponse>() {
            @Override
            public void onRequestSuccess(ReplayChatListResponse info, String desc) {
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);

                    // Stored first, so the next page continues from this response's time even if a
                    // later step throws.
                    liveTime = info.page.pd.return_time;
                    final int count = info.list.size();
                    // Called with false and 0 on success too, unlike the other lists, which pass
                    // the page size.
                    Utils.onLoad(false, 0, xListView);
                    if (page == 1) {
                        // Needs LiveDetailsActivity.instance to be set; the tab label switches
                        // between two texts depending on whether the first page has any chat.
                        LiveDetailsActivity.instance.rbVideoDetails.setText(count == 0 ? "视频详情" : "图文直播");
                        if (count != 0) {
                            // When chat exists, the description header is removed so the chat rows
                            // fill the list.
                            xListView.removeHeaderView(headView);
                        }
                        list.clear();
                    }
                    // Inserted at index 0, so each new page goes above the rows already shown.
                    list.addAll(0, info.list);
                    adapterReplalyChat.notifyDataSetChanged();
                    if (page == 1) {
                        // Posted so that the selection runs after the list has laid out the new
                        // rows.
                        xListView.post(new Runnable() {
                            @Override
                            public void run() {
                                // Page 1 selects position getCount()-1, bringing the end of the
                                // chat into view.
                                xListView.setSelection(adapterReplalyChat.getCount() - 1);
                            }
                        });
                    } else {
                        xListView.post(new Runnable() {
                            @Override
                            public void run() {
                                // Keeps the view near the row that was on top before; for example,
                                // after 20 rows are prepended, position 20 is selected.
                                xListView.setSelection(info.list.size());
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String returnCode, String desc) {
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                loadDataLayout.setErrorText(desc);
                Utils.onLoad(false, 0, xListView);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean noNetWork, int statusCode, byte[] responseBody, Map<String, String> headers) {
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                Utils.onLoad(false, 0, xListView);
            }
        });
    }

    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        // Refreshing advances the page instead of resetting it, fetching the next page to put at
        // the top.
        page++;
        getLiveChatList();
    }

    @Override
    public void onLoadMore() {

    }
}
