/*
 * Lists the user's collected dynamics (topics) with paging and pull-to-refresh, and opens a
 * topic's details for a tapped row. onCreateView inflates the view once and fetches the first
 * page. getDynamicList posts the current page and adds the reply to the rows, clearing them first
 * when the page is 1. onRefresh and onLoadMore set the page and suppress the loading overlay
 * before fetching. Reload and empty-text taps reuse the stored page.
 */
package com.oblatra.xwjk.mine.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragment;
import com.oblatra.xwjk.activity.BaseFragmentActivity;
import com.oblatra.xwjk.adapter.AdapterCollectDynamic;
import com.oblatra.xwjk.circle.TopicDetailsActivity;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.CollectDynamicResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.DelSlideListView2;
import com.oblatra.xwjk.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicFragment extends BaseFragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
    private View view;
    private DelSlideListView2 xListView;
    private List<CollectDynamicResponse.DynamicList> list;
    private AdapterCollectDynamic adapterCollectDynamic;
    private LoadDataLayout loadDataLayout;
    private TextView tvEmpty;

    /**
     * Read by the success callback: page 1 replaces the rows, and later pages append.
     */
    private int page = 1;
    /**
     * Stays false after the first pull gesture, so the loading overlay is not shown for any later
     * fetch, reloads included.
     */
    private boolean showLoadDataLayout = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation, setup and the first fetch happen only while view is null; later calls return
        // the same view with its rows intact.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_list_del, null);
            initView(view);
            getDynamicList();
        }
        return view;
    }

    private void initView(View v) {
        xListView = (DelSlideListView2) v.findViewById(R.id.lv_list);
        list = new ArrayList<>();
        adapterCollectDynamic = new AdapterCollectDynamic(activity, list);
        xListView.setAdapter(adapterCollectDynamic);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);

        loadDataLayout = (LoadDataLayout) v.findViewById(R.id.loadDataLayout);
        // The layout starts in the success state. The first getDynamicList call switches it
        // straight to loading, because showLoadDataLayout is still true at that point.
        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getDynamicList();
            }
        });

        tvEmpty = (TextView) v.findViewById(R.id.empty);
        tvEmpty.setText("您还没有动态记录哟，赶快去收藏吧~");
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDynamicList();
            }
        });
    }

    public void getDynamicList() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }

        Map<String, String> map = new HashMap<>();
        map.put("currentPage", String.valueOf(page));
        // The request sends the page number and a page size of ten; after a refresh and one
        // load-more, currentPage is "2".
        map.put("showCount", "10");

        AsynHttpRequest.httpPost(false, activity, "https://api.example/svc/base/version1.0/app", "9014",
                map, CollectDynamicResponse.class, new JsonHttpRepSuccessListener<CollectDynamicResponse>() {
                    @Override
                    public void onRequestSuccess(CollectDynamicResponse bean, String msg) {
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            // Only a page-1 reply clears the existing rows, which gives refresh
                            // its replace behaviour.
                            if (page == 1) {
                                list.clear();
                            }
                            // Utils.onLoad gets this page's item count. If bean.list is null the
                            // call throws and the catch keeps the old rows, although the layout
                            // already shows success.
                            Utils.onLoad(true, bean.list.size(), xListView);
                            list.addAll(bean.list);
                            adapterCollectDynamic.notifyDataSetChanged();
                            // Setting the empty view only after a reply keeps the empty prompt
                            // hidden during the first load.
                            xListView.setEmptyView(tvEmpty);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String errorCode, String errorDesc) {
                        // Server-side failures show the returned description on the error layout
                        // and report a failed load to the list.
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(errorDesc);
                        Utils.onLoad(false, 0, xListView);
                    }

                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int statusCode, byte[] errorResponse, Map<String, String> headers) {
                        // Transport errors always map to the no-network state; isNoNet and
                        // statusCode are not consulted.
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                        Utils.onLoad(false, 0, xListView);
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the parent view, so positions stay correct if the list view adds
        // headers. The details screen is opened with commentNow set to false, and the activity
        // must be a BaseFragmentActivity.
        CollectDynamicResponse.DynamicList al = (CollectDynamicResponse.DynamicList) parent.getItemAtPosition(position);
        ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, TopicDetailsActivity.class).
                putExtra("topicId", al.id).putExtra("commentNow", false));
    }

    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        page = 1;
        getDynamicList();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        // The page is incremented before the fetch so the reply appends; it is not decremented on
        // failure.
        page++;
        getDynamicList();
    }
}
