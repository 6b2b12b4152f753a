/*
 * Shows a paged list of short videos loaded from the server, twenty per request, in a
 * pull-to-refresh list view. Tapping an item raises its view count on screen and opens the detail
 * screen with that item's id. onCreateView inflates and wires the view once and starts the first
 * request. After that, refresh and load-more change the shared page number and call
 * getShortVideoList again. The success callback either replaces or extends the one list that the
 * adapter also holds.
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
import com.oblatra.xwjk.adapter.AdapterShortVideo;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.ShortVideoListResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShortVideoFragment extends BaseFragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

    /**
     * Same list instance the adapter was built with; it is only cleared and appended to, never
     * reassigned, so notifyDataSetChanged shows every change.
     */
    private List<ShortVideoListResponse.ShortVideoList> list;
    private AdapterShortVideo adapterShortVideo;
    /**
     * Page number sent as currentPage, starting at 1; refresh sets it back to 1 and load-more adds
     * one before requesting.
     */
    private int page = 1;
    private XListView xListView;
    /**
     * Root view kept across onCreateView calls so the fragment keeps its list and does not request
     * again when its view is recreated.
     */
    private View view;
    /**
     * True only until the first refresh or load-more; later requests leave the LoadDataLayout
     * alone instead of switching it to its loading state.
     */
    private boolean showLoadDataLayout = true;
    private LoadDataLayout loadDataLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate, wire and fetch only on the first call; later calls return the cached view
        // unchanged.
        if (null == view) {
            view = inflater.inflate(R.layout.fragment_list, null);
            initView(view);

            getShortVideoList();
        }
        return view;
    }

    private void initView(View view) {
        xListView = view.findViewById(R.id.lv_list);
        list = new ArrayList<>();
        // The adapter shares the list reference, so the list must exist before this line and keep
        // its identity.
        adapterShortVideo = new AdapterShortVideo(activity, list);
        xListView.setAdapter(adapterShortVideo);
        xListView.setDivider(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        xListView.setDividerHeight(Utils.dp2px(activity, 10));
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);

        loadDataLayout = view.findViewById(R.id.loadDataLayout);
        // Retry from the error layout and taps on the empty view both re-request the current page
        // without changing page.
        loadDataLayout.setOnReloadListener((v, status) -> getShortVideoList());

        // 空布局重新加载
        view.findViewById(R.id.empty).setOnClickListener(v -> getShortVideoList());
    }

    public void getShortVideoList() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> map = new HashMap<>();
        map.put("currentPage", String.valueOf(page));
        map.put("showCount", "20");
        AsynHttpRequest.httpPost(false, activity, "https://server.example/app/base/version1.0/app",
                "3001", map, ShortVideoListResponse.class,
                new JsonHttpRepSuccessListener<ShortVideoListResponse>() {
                    @Override
                    public void onRequestSuccess(ShortVideoListResponse response, String msg) {
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);

                            // Page 1 replaces the contents and later pages append. For example,
                            // with 60 items loaded over pages 1 to 3, a refresh sets page to 1,
                            // clears the list and leaves only the 20 new items.
                            if (page == 1) {
                                list.clear();
                            }
                            // Passes the success flag, the number of items received and the list
                            // view to Utils.onLoad before the items are added.
                            Utils.onLoad(true, response.list.size(), xListView);
                            list.addAll(response.list);
                            adapterShortVideo.notifyDataSetChanged();
                            // The empty placeholder is attached only after a successful load, so
                            // it does not show before any data has arrived.
                            xListView.setEmptyView(view.findViewById(R.id.empty));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String msg) {
                        // The server answered with a failure; its message is shown in the error
                        // layout.
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(msg);
                        Utils.onLoad(false, 0, xListView);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int statusCode, byte[] rawData, Map<String, String> headers) {
                        // Transport-level failure; the no-network state is shown whatever isNoNet
                        // says.
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                        Utils.onLoad(false, 0, xListView);
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        ShortVideoListResponse.ShortVideoList shortVideoList = (ShortVideoListResponse.ShortVideoList) adapterView.getItemAtPosition(i);
        // The count is raised only in the local item, so the list shows the new number at once;
        // nothing is sent to the server here.
        shortVideoList.view_num += 1;
        adapterShortVideo.notifyDataSetChanged();

        ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, ShortVideoDetailsActivity.class)
                .putExtra("videoId", shortVideoList.id));
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads from the first page without the full-screen loading state.
        showLoadDataLayout = false;
        page = 1;
        getShortVideoList();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        // Moves to the next page before requesting; the success callback appends that page to the
        // list.
        page += 1;
        getShortVideoList();
    }
}
