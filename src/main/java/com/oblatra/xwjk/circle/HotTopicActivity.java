/*
 * Shows the hot topics fetched from the app API in a pull-to-refresh XListView and opens a topic's
 * post list when the user joins one. onCreate builds the views before the first request, so
 * getHotTopicList always finds loadDataLayout, the list and its adapter ready. Each request sends
 * no parameters and replaces the whole list. The success, fail and error callbacks switch
 * loadDataLayout between its SUCCESS, ERROR and NO_NETWORK states and report the outcome to
 * Utils.onLoad. The showLoadDataLayout flag decides whether a request first covers the screen with
 * the LOADING state.
 */
package com.oblatra.xwjk.circle;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import com.ganxin.library.LoadDataLayout;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.adapter.AdapterHotTopic;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.HotTopicListResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotTopicActivity extends BaseActivity implements XListView.IXListViewListener {
    private XListView xListView;
    private List<HotTopicListResponse.HotTopicList> list;
    private AdapterHotTopic adapterHotTopic;
    private LoadDataLayout loadDataLayout;
    /**
     * True until the first pull refresh, and nothing sets it back. After a refresh, every later
     * request runs without the LOADING overlay, including retries from the reload and empty views.
     */
    private boolean showLoadDataLayout = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_hot_topic);
        initView();
        getHotTopicList();
    }

    private void initView() {
        setTitles("热门话题");
        xListView = (XListView) findViewById(R.id.xlv_list);
        list = new ArrayList<>();
        adapterHotTopic = new AdapterHotTopic(this, list);
        adapterHotTopic.setOnTopicJoinListener(new AdapterHotTopic.OnTopicJoinListener() {
            @Override
            public void onTopicJoin(String topicStr, int clockType, int postType) {
                // The extras carry the joined topic's name, clock type and post type under the
                // keys that TopicClassicActivity reads back.
                mSwipeBackHelper.forward(new Intent(HotTopicActivity.this, TopicClassicActivity.class)
                        .putExtra("topicStr", topicStr).putExtra("clock_type", clockType)
                        .putExtra("post_type", postType));
            }
        });
        xListView.setAdapter(adapterHotTopic);
        xListView.setDivider(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        xListView.setDividerHeight(Utils.dp2px(this, 10.0F));
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Pull loading is off because the request sends no page parameters and each response
        // replaces the list as a whole.
        xListView.setPullLoadEnable(false);
        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View view, int i) {
                getHotTopicList();
            }
        });
        // Tapping the empty placeholder retries the same request.
        findViewById(R.id.empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getHotTopicList();
            }
        });
    }

    /**
     * 获取热门话题
     */
    public void getHotTopicList() {
        if(showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> map = new HashMap<>();
        // The parameter map stays empty, so every call asks for the same data; SelectTopicActivity
        // uses the same URL and code for its hot topics.
        AsynHttpRequest.httpPost(false, this, "https://api.example/base/version1.0/app", "9001", map, HotTopicListResponse.class,
                new JsonHttpRepSuccessListener<HotTopicListResponse>() {
                    @Override
                    public void onRequestSuccess(HotTopicListResponse hotTopicListResponse, String msg) {
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            // The list is cleared and refilled in place rather than replaced, and
                            // then the adapter is told to redraw. Any exception in this block,
                            // such as one from a null response list, is only printed.
                            list.clear();
                            Utils.onLoad(true, hotTopicListResponse.list.size(), xListView);
                            list.addAll(hotTopicListResponse.list);
                            adapterHotTopic.notifyDataSetChanged();
                            // The empty view is attached only after a successful response, so the
                            // placeholder cannot appear while the first request is still pending.
                            xListView.setEmptyView(findViewById(R.id.empty));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String msg) {
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(msg);
                        // On failure Utils.onLoad gets a count of zero, and the list keeps
                        // whatever items it already held.
                        Utils.onLoad(false, 0, xListView);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int statusCode, byte[] errorResponse, Map<String, String> headers) {
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                        Utils.onLoad(false, 0, xListView);
                    }
                });
    }

    @Override
    public void onRefresh() {
        // Clearing the flag lets the refresh run without covering the list with the LOADING
        // overlay.
        showLoadDataLayout = false;
        getHotTopicList();
    }

    /**
     * Left empty, since initView turns pull loading off.
     */
    @Override
    public void onLoadMore() {
    }
}
