/*
 * Shows live-replay search results for a keyword as a paged list, with a grid of hot keywords
 * above it that restarts the search. onCreateView builds the view once, takes the starting keyword
 * from the "keyWord" argument and fires the first request. getReplayList posts the current page
 * and keyStr; on success it either replaces or extends the shared replayList and then notifies the
 * adapter. onRefresh, onLoadMore, refreshData and hot-word clicks each set page or keyStr first
 * and then call getReplayList, so those fields must be updated before every request. Tapping a
 * result opens ReplayActivity with that item's id.
 */
package com.oblatra.xwjk.kroom;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ganxin.library.LoadDataLayout;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragment;
import com.oblatra.xwjk.activity.BaseFragmentActivity;
import com.oblatra.xwjk.adapter.AdapterReplay;
import com.oblatra.xwjk.adapter.AdapterSearchHot;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.ReplayListResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.MyGridView;
import com.oblatra.xwjk.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchLiveFragment extends BaseFragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

    private XListView xListView;
    private AdapterReplay adapterReplay;  //展示直播列表的适配器
    private List<ReplayListResponse.ReplayList> replayList;
    private View view;
    /**
     * 1-based page sent as currentPage. When it is 1, the next successful response replaces the
     * list instead of appending to it.
     */
    private int page = 1;
    private LoadDataLayout loadDataLayout;
    /**
     * Starts true so that only the first load shows the full loading state. refreshData, onRefresh
     * and onLoadMore clear it, and nothing sets it back to true.
     */
    private boolean showLoadDataLayout = true;

    /**
     * Keyword sent with every request. It starts from the "keyWord" argument and is overwritten by
     * hot-word clicks and refreshData.
     */
    public String keyStr = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept in a field. When the fragment's view is created again, the
        // same hierarchy, list contents and page are reused, and no new request is sent.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_list_search, null);
            initView(view);
            getReplayList();
        }
        return view;
    }

    private void initView(View view) {
        // Arguments must be present, because getArguments() is read here and again below for the
        // "list" strings that fill the hot-word grid.
        keyStr = getArguments().getString("keyWord", "");
        xListView = (XListView) view.findViewById(R.id.lv_list);
        replayList = new ArrayList<ReplayListResponse.ReplayList>();   //直播列表
        adapterReplay = new AdapterReplay(activity, replayList);
        xListView.setAdapter(adapterReplay);
        xListView.setDivider(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        xListView.setDividerHeight(Utils.dp2px(activity, 10));
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Pull-up paging starts off. After each response, the list is passed to Utils.onLoad
        // together with the number of items received.
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
        MyGridView mgvHot = (MyGridView) view.findViewById(R.id.mgv_search_result_hot);
        mgvHot.setAdapter(new AdapterSearchHot(activity, getArguments().getStringArrayList("list")));
        mgvHot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped hot word becomes the keyword, and the search restarts from page 1
                // through refreshData.
                keyStr = (String) parent.getItemAtPosition(position);
                refreshData(keyStr);
            }
        });

        loadDataLayout = (LoadDataLayout) view.findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                // A retry reuses the current page and keyStr, so the same page is requested again
                // unchanged.
                getReplayList();
            }
        });
    }

    /**
     * 直播列表
     */
    public void getReplayList() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        // Request body. For example, a second pull-up with keyword "abc" sends currentPage=2,
        // showCount=20 and keyword=abc under request code 5002.
        Map<String, String> body = new HashMap<>();
        body.put("currentPage", String.valueOf(page));    //当前页码
        body.put("showCount", 20 + "");    //每页数量
        body.put("keyword", keyStr);      //关键词
        AsynHttpRequest.httpPost(false, activity, "https://api.example/base/version1.0/app", "5002", body, ReplayListResponse.class,
                new JsonHttpRepSuccessListener<ReplayListResponse>() {
                    @Override
                    public void onRequestSuccess(ReplayListResponse response, String msg) {
                        // If response.list is null, size() throws after the status is already
                        // set; the catch then shows the error status and stops the list's spinner.
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            // Page 1 means a new search or a refresh, so old results are dropped
                            // here. Any later page is appended after them.
                            if (page == 1) {
                                replayList.clear();
                            }
                            Utils.onLoad(true, response.list.size(), xListView);
                            replayList.addAll(response.list);
                            adapterReplay.notifyDataSetChanged();
                            // The empty placeholder is attached only after a successful load, so
                            // it cannot appear while the first request is still pending.
                            xListView.setEmptyView(view.findViewById(R.id.empty));
                        } catch (Exception e) {
                            e.printStackTrace();
                            adapterReplay.notifyDataSetChanged();
                            loadDataLayout.setStatus(LoadDataLayout.ERROR);
                            Utils.onLoad(false, 0, xListView);
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String msg) {
                        // Server-reported failure: shows the error state with the server's message
                        // and reports a zero-item failed load to the list.
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(msg);
                        Utils.onLoad(false, 0, xListView);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> header) {
                        // Transport error: always shown as the no-network state, whatever isNoNet
                        // or httpStatusCode hold.
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                        Utils.onLoad(false, 0, xListView);
                    }
                });
    }

    /**
     * Items are ReplayList entries, and the id travels as the "replayId" extra. The hosting
     * activity must be a BaseFragmentActivity, because the navigation goes through its
     * mSwipeBackHelper.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //直播列表点击跳转
        ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new android.content.Intent(activity, ReplayActivity.class)
                .putExtra("replayId", ((ReplayListResponse.ReplayList) parent.getItemAtPosition(position)).id));
    }

    /**
     * 刷新数据
     */
    public void refreshData(String keyStr) {
        // Writes the keyword back into the search box of HomeSearchActivity.instance and puts the
        // cursor at its end. That activity instance must exist when this runs.
        this.keyStr = keyStr;
        HomeSearchActivity.instance.etInput.setText(keyStr);
        HomeSearchActivity.instance.etInput.setSelection(keyStr.length());
        // Jumps to the top of the list before it is reloaded from page 1.
        xListView.setSelection(0);
        showLoadDataLayout = false;
        page = 1;
        getReplayList();
    }

    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        page = 1;
        getReplayList();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        // page is raised before the request is sent, so the success handler appends the new items.
        // For example, going from page 2 to 3 adds items 41–60 after the first 40.
        page++;
        getReplayList();
    }
}
