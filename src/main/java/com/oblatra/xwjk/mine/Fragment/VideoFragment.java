/*
 * Shows the user's collected videos in a pull-to-refresh list, fetched ten per page. onCreateView
 * builds the view once, wires the list, reload and empty-text callbacks in initView, then calls
 * getVideoList. Refresh and load-more reset or advance page and call getVideoList again. Its
 * callbacks write into the shared list that AdapterCollectVideo displays, and switch
 * LoadDataLayout between loading, success, error and no-network states. Tapping a row opens
 * VideoListActivity2 with that item's id and a collect flag.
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
import com.oblatra.xwjk.adapter.AdapterCollectVideo;
import com.oblatra.xwjk.kroom.VideoListActivity2;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.CollectVideoResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.DelSlideListView2;
import com.oblatra.xwjk.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoFragment extends BaseFragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

    /**
     * Cached root view, so that later onCreateView calls return the same hierarchy instead of
     * inflating and fetching again.
     */
    private View view;
    private DelSlideListView2 xListView;
    private AdapterCollectVideo adapterCollectVideo;
    /**
     * Backing list shared with adapterCollectVideo; the callbacks change it in place and then
     * notify the adapter, so it must not be swapped for a new list.
     */
    private List<CollectVideoResponse.ViedoList> list;
    /**
     * Sent as currentPage and starts at 1; page 1 results replace the list, while higher pages are
     * appended to it.
     */
    private int page = 1;
    private LoadDataLayout loadDataLayout;
    private TextView tvEmpty;
    /**
     * Refresh and load-more set this to false and nothing sets it back, so the full-screen LOADING
     * state shows only for fetches made before the first pull.
     */
    private boolean showLoadDataLayout = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation, setup and the first fetch run only while view is null, so a second
        // onCreateView call reuses the existing list and data.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_list_del, null);
            initView(view);
            getVideoList();
        }
        return view;
    }

    /**
     * Must run before getVideoList, because the request and its callbacks use loadDataLayout,
     * list, xListView and tvEmpty.
     */
    private void initView(View view) {
        xListView = (DelSlideListView2) view.findViewById(R.id.lv_list);
        list = new ArrayList<>();
        adapterCollectVideo = new AdapterCollectVideo(activity, list);
        xListView.setAdapter(adapterCollectVideo);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Load-more starts disabled and nothing in this class turns it on, so onLoadMore fires
        // only if other code enables it.
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
        loadDataLayout = (LoadDataLayout) view.findViewById(R.id.loadDataLayout);
        // The status layout's reload action and a tap on the empty text both re-run getVideoList
        // with the current page; neither resets page to 1.
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getVideoList();
            }
        });
        tvEmpty = (TextView) view.findViewById(R.id.empty);
        tvEmpty.setText("您还没有视频记录哟，赶快去收藏吧~");
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVideoList();
            }
        });
    }

    /**
     * 获取收藏的视频列表
     */
    public void getVideoList() {
        // Skipped once a pull gesture has cleared showLoadDataLayout.
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> params = new HashMap<>();
        // Example: after one load-more, page is 2, so the request sends currentPage "2" and
        // showCount "10".
        params.put("currentPage", String.valueOf(page));
        params.put("showCount", "10");
        // Passing CollectVideoResponse.class gives the success callback a typed
        // CollectVideoResponse. Server-reported failures arrive in onRequestFail, and failures
        // that come with an error code, raw body and headers arrive in the second listener's
        // onError.
        AsynHttpRequest.httpPost(false, activity, "https://api.health.example/base/version1.0/app", "3012", params, CollectVideoResponse.class,
                new JsonHttpRepSuccessListener<CollectVideoResponse>() {
                    @Override
                    public void onRequestSuccess(CollectVideoResponse data, String message) {
                        // Any exception during the update, such as a null data object, is printed
                        // and swallowed, so the list keeps whatever changes were made before it
                        // was thrown.
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            // Clearing only on page 1 makes a refresh replace the rows, while
                            // later pages append after them.
                            if (page == 1) {
                                list.clear();
                            }
                            // A null list is treated as an empty page.
                            Utils.onLoad(true, data.list == null ? 0 : data.list.size(), xListView);
                            if (data.list != null) {
                                list.addAll(data.list);
                            }
                            adapterCollectVideo.notifyDataSetChanged();
                            // The empty view is attached only after a response, so the empty text
                            // cannot appear while the first request is still pending.
                            xListView.setEmptyView(tvEmpty);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String message) {
                        // Shows ERROR with the server's message; the rows already loaded stay in
                        // the list.
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(message);
                        Utils.onLoad(false, 0, xListView);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int errorCode, byte[] errorResponse, Map<String, String> responseHeaders) {
                        // This error path shows NO_NETWORK instead, without setting any message
                        // text.
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                        Utils.onLoad(false, 0, xListView);
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reading the row through parent.getItemAtPosition lets the ListView map the position
        // itself, which stays correct if header views shift rows, unlike indexing list directly.
        CollectVideoResponse.ViedoList response = (CollectVideoResponse.ViedoList) parent.getItemAtPosition(position);
        Bundle bundle = new Bundle();
        bundle.putBoolean("collect", true);
        bundle.putString("id", response.id);
        ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, VideoListActivity2.class).putExtras(bundle));
    }

    @Override
    public void onRefresh() {
        // Resetting page to 1 makes the response replace the list; clearing the flag keeps the
        // overlay hidden during the pull.
        showLoadDataLayout = false;
        page = 1;
        getVideoList();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        // page advances before the request, so the next page's rows are appended after the current
        // ones.
        page++;
        getVideoList();
    }
}
