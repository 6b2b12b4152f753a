/*
 * Shows short-video search results for a keyword as a paged list, with a grid of hot keywords
 * above it that restarts the search. onCreateView inflates the view once, takes the keyword from
 * the "keyWord" argument and requests the first page. getShortVideoList posts page and keyStr
 * under request code 3001; on success it clears or extends the shared list before notifying
 * adapterShortVideo. Refresh, load-more, hot-word taps and refreshData each change page or keyStr
 * first and then call the same loader. Tapping a result opens VideoListActivity2 with the video's
 * id.
 */
package com.oblatra.xwjk.kroom;

import android.content.Intent;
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
import com.oblatra.xwjk.adapter.AdapterSearchHot;
import com.oblatra.xwjk.adapter.AdapterShortVideo;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.ShortVideoListResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.MyGridView;
import com.oblatra.xwjk.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchShortVideoFragment extends BaseFragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

    private XListView xListView;
    private AdapterShortVideo adapterShortVideo;
    private List<ShortVideoListResponse.ShortVideoList> list;
    private View view;
    /**
     * 1-based page sent as currentPage. When it is 1, the next successful response replaces the
     * list rather than adding to it.
     */
    private int page = 1;
    private LoadDataLayout loadDataLayout;
    /**
     * True only until the first refresh, page load or keyword change, so the full loading state
     * covers just the initial request and any retries made before then.
     */
    private boolean showLoadDataLayout = true;

    /**
     * Keyword sent with every request. It is replaced by hot-word taps and by refreshData.
     */
    public String keyStr = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated and loaded only once. When the fragment's view is recreated, the
        // cached hierarchy is returned with its current list, page and keyword.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_list_search, null);
            initView(view);
            getShortVideoList();
        }
        return view;
    }

    private void initView(View view) {
        // Requires fragment arguments: "keyWord" supplies the initial search, and "list" supplies
        // the hot words for the grid below.
        keyStr = getArguments().getString("keyWord", "");
        xListView = (XListView) view.findViewById(R.id.lv_list);
        list = new ArrayList<ShortVideoListResponse.ShortVideoList>();   //短视频列表
        adapterShortVideo = new AdapterShortVideo(activity, list);
        xListView.setAdapter(adapterShortVideo);
        xListView.setDivider(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        xListView.setDividerHeight(Utils.dp2px(activity, 10));
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Pull-up loading starts disabled. Each response hands the list and the received item
        // count to Utils.onLoad.
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);

        MyGridView mgvHot = (MyGridView) view.findViewById(R.id.mgv_search_result_hot);
        mgvHot.setAdapter(new AdapterSearchHot(activity, getArguments().getStringArrayList("list")));
        mgvHot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tapped hot word becomes the new search and restarts it from page 1 via
                // refreshData.
                keyStr = (String) parent.getItemAtPosition(position);
                refreshData(keyStr);
            }
        });

        loadDataLayout = (LoadDataLayout) view.findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                // A retry repeats the request with the unchanged page and keyStr.
                getShortVideoList();
            }
        });
    }

    /**
     * 获取短视频列表
     */
    public void getShortVideoList() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        // Request body. For example, a refresh with keyword "abc" sends currentPage=1,
        // showCount=20 and keyword=abc under request code 3001.
        Map<String, String> body = new HashMap<>();
        body.put("currentPage", String.valueOf(page));    //当前页码
        body.put("showCount", 20 + ""); //每页数量
        body.put("keyword", keyStr); //关键词
        AsynHttpRequest.httpPost(false, activity, "https://api.example/base/version1.0/app", "3001", body, ShortVideoListResponse.class,
                new JsonHttpRepSuccessListener<ShortVideoListResponse>() {
                    @Override
                    public void onRequestSuccess(ShortVideoListResponse response, String msg) {
                        // A null response.list throws at size() after the status change; the
                        // catch then shows the error status and stops the list's spinner.
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            // Page 1 comes from a new keyword or a pull-down refresh, so previous
                            // results are discarded. Higher pages are appended.
                            if (page == 1) {
                                list.clear();
                            }
                            Utils.onLoad(true, response.list.size(), xListView);
                            list.addAll(response.list);
                            adapterShortVideo.notifyDataSetChanged();
                            // The empty view is set only after a successful response, so the
                            // placeholder stays hidden while the first page is loading.
                            xListView.setEmptyView(view.findViewById(R.id.empty));
                        } catch (Exception e) {
                            e.printStackTrace();
                            adapterShortVideo.notifyDataSetChanged();
                            loadDataLayout.setStatus(LoadDataLayout.ERROR);
                            Utils.onLoad(false, 0, xListView);
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String msg) {
                        // Server-reported failure: shows the error state with the server's text
                        // and tells the list that nothing was loaded.
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(msg);
                        Utils.onLoad(false, 0, xListView);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> header) {
                        // Any transport error is shown as the no-network state; the status code
                        // and raw data are not examined.
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                        Utils.onLoad(false, 0, xListView);
                    }
                });
    }

    /**
     * The tapped item is a ShortVideoList. Its id is passed with "collect" set to true, and the
     * activity must be a BaseFragmentActivity because its mSwipeBackHelper performs the
     * navigation.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //短视频列表点击跳转
        ShortVideoListResponse.ShortVideoList shortVideoList = (ShortVideoListResponse.ShortVideoList) parent.getItemAtPosition(position);
        Bundle bundle = new Bundle();
        bundle.putBoolean("collect", true);
        bundle.putString("id", shortVideoList.id);
        ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, VideoListActivity2.class).putExtras(bundle));
    }

    /**
     * 刷新数据
     */
    public void refreshData(String keyStr) {
        this.keyStr = keyStr;
        // Mirrors the new keyword into HomeSearchActivity.instance's input box and places the
        // cursor after the last character. That activity must be alive.
        HomeSearchActivity.instance.etInput.setText(keyStr);
        HomeSearchActivity.instance.etInput.setSelection(keyStr.length());
        // Scrolls back to the first row so the reloaded page 1 is seen from the top.
        xListView.setSelection(0);
        showLoadDataLayout = false;
        page = 1;
        getShortVideoList();
    }

    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        page = 1;
        getShortVideoList();
    }

    @Override
    public void onLoadMore() {
        // page is incremented before the request, so the success handler appends the next 20 items
        // instead of clearing the list.
        showLoadDataLayout = false;
        page++;
        getShortVideoList();
    }
}
