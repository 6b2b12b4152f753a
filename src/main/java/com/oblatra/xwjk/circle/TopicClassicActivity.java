/*
 * Lists the posts under one topic, twenty per page, in a pull-to-refresh XListView, and opens
 * either a post's details or an add screen for the topic. The topic name, post type and clock type
 * arrive as extras. The name titles the screen and filters each request, and the two types are
 * passed on to AddTopicActivity. The page field drives paging: page 1 replaces the list, and any
 * higher page appends to it. Refresh, load more and a successful return from AddTopicActivity each
 * set page and showLoadDataLayout before calling getDiscoveryList.
 */
package com.oblatra.xwjk.circle;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ganxin.library.LoadDataLayout;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.adapter.AdapterDiscovery;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.DiscoveryListResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicClassicActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
    private XListView xListView;
    private List<DiscoveryListResponse.DiscoveryList> list;
    private AdapterDiscovery adapterDiscovery;
    /**
     * One-based page number, sent as currentPage. Only refresh and a successful return from
     * AddTopicActivity reset it to 1.
     */
    private int page = 1;
    private LoadDataLayout loadDataLayout;
    private String topicStr = "";
    /**
     * Once refresh, load more or a returned result clears it, it stays false, so later reloads
     * skip the LOADING overlay.
     */
    private boolean showLoadDataLayout = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_topic_classic);
        initView();
        getDiscoveryList();
    }

    private void initView() {
        topicStr = getIntent().getStringExtra("topicStr");
        setTitles(topicStr);
        xListView = (XListView) findViewById(R.id.xlv_topic_classic);
        list = new ArrayList<>();
        adapterDiscovery = new AdapterDiscovery(this, list);
        xListView.setAdapter(adapterDiscovery);
        xListView.setDivider(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        xListView.setDividerHeight(Utils.dp2px(this, 10.0F));
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
        findViewById(R.id.iv_topic_classic_add).setOnClickListener(this);
        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View view, int i) {
                // Reload keeps the current page. After a failed load more, the retry asks for that
                // same page and appends it to the list.
                getDiscoveryList();
            }
        });
        findViewById(R.id.empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDiscoveryList();
            }
        });
    }

    /**
     * 发现列表
     */
    public void getDiscoveryList() {
        if(showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> map = new HashMap<>();
        // Example: after two load-more pulls, this sends currentPage "3" with showCount "20" and
        // the topic name.
        map.put("currentPage", String.valueOf(page));// 当前页
        map.put("showCount", "20");// 每页显示条数
        map.put("topic", topicStr);// 话题
        AsynHttpRequest.httpPost(false, this, "https://api.example/base/version1.0/app", "9003", map, DiscoveryListResponse.class,
                new JsonHttpRepSuccessListener<DiscoveryListResponse>() {
                    @Override
                    public void onRequestSuccess(DiscoveryListResponse discoveryListResponse, String msg) {
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            // Only the first page clears the list; later pages append, so a page-3
                            // response adds to the rows from pages 1 and 2.
                            if (page == 1) {
                                list.clear();
                            }
                            Utils.onLoad(true, discoveryListResponse.list.size(), xListView);
                            list.addAll(discoveryListResponse.list);
                            adapterDiscovery.notifyDataSetChanged();
                            // Attached after the first success, so the placeholder cannot show
                            // before any response arrives.
                            xListView.setEmptyView(findViewById(R.id.empty));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String msg) {
                        // Failures leave page and the current rows as they are.
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(msg);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the one passed when opening AddTopicActivity. On RESULT_OK, the
        // list scrolls to the top and page 1 is fetched again without the LOADING overlay.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            xListView.setSelection(0);
            showLoadDataLayout = false;
            page = 1;
            getDiscoveryList();
        }
    }

    @Override
    public void onClick(View view) {
        // The base class's click handling runs first for every click.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_topic_classic_add:
                // The post and clock types are forwarded under new key names, with -1 when this
                // activity was opened without them. Request code 0 is the one onActivityResult
                // checks.
                mSwipeBackHelper.forward(new Intent(this, AddTopicActivity.class)
                                .putExtra("topicStr", topicStr).putExtra("topicType", getIntent().getIntExtra("post_type", -1))
                                .putExtra("clockType", getIntent().getIntExtra("clock_type", -1)),
                        0);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        DiscoveryListResponse.DiscoveryList discoveryList = (DiscoveryListResponse.DiscoveryList) adapterView.getItemAtPosition(i);
        mSwipeBackHelper.forward(new Intent(this, TopicDetailsActivity.class)
                .putExtra("topicId", discoveryList.id).putExtra("commentNow", false));
    }

    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        // Resetting to page 1 makes the success callback clear the list before adding the new
        // rows.
        page = 1;
        getDiscoveryList();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        // The page advances before the request, so the response is appended as the next page.
        page++;
        getDiscoveryList();
    }
}
