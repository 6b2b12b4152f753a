/*
 * Shows two stacked lists: live broadcasts in a list embedded in the header of a pull-to-refresh
 * list of replays. Loading is chained: getLiveList fetches the live entries and, only after that
 * succeeds, calls getReplayList for the current replay page. A refresh therefore reloads both
 * lists, while loading more fetches only further replay pages. Both requests share the page
 * counter and the showLoadDataLayout flag, so once the user has pulled, the full-screen loading
 * state is no longer shown. Tapping a replay row raises its displayed view count and opens
 * ReplayActivity with its id.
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
import com.oblatra.xwjk.adapter.AdapterLive;
import com.oblatra.xwjk.adapter.AdapterReplay;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.LiveListResponse;
import com.oblatra.xwjk.response.ReplayListResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.MyListView;
import com.oblatra.xwjk.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveFragment extends BaseFragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
    /**
     * Inflated once and kept; later onCreateView calls return this same view without reloading
     * data.
     */
    private View view;
    private LoadDataLayout loadDataLayout;
    private MyListView myListView;
    private XListView xListView;
    private List<LiveListResponse.LiveList> liveList;
    private List<ReplayListResponse.ReplayList> replayList;
    private AdapterLive adapterLive;
    private AdapterReplay adapterReplay;
    /**
     * Replay page to request, 1-based; onRefresh resets it to 1 and onLoadMore advances it.
     */
    private int page = 1;
    /**
     * True only until the first pull gesture; while it is true, each request shows the LOADING
     * state.
     */
    private boolean showLoadDataLayout = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_list, null);
            initView(view);
            getLiveList();
        }
        return view;
    }

    private void initView(View view) {
        xListView = view.findViewById(R.id.lv_list);
        // The live list lives in a header of the replay list, so both scroll together as one list.
        View headView = getLayoutInflater().inflate(R.layout.view_live_head, null);
        myListView = headView.findViewById(R.id.mlv_live_head_live);

        //直播列表
        liveList = new ArrayList<>();
        adapterLive = new AdapterLive(activity, liveList);
        myListView.setAdapter(adapterLive);

        //回放列表
        replayList = new ArrayList<>();
        adapterReplay = new AdapterReplay(activity, replayList);
        xListView.addHeaderView(headView);
        xListView.setAdapter(adapterReplay);
        xListView.setDivider(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        // Gives 10 dp gaps between replay rows; the transparent divider makes them plain spacing.
        xListView.setDividerHeight(Utils.dp2px(activity, 10.0F));
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Load-more starts disabled, so at first only refresh is possible.
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);

        loadDataLayout = view.findViewById(R.id.loadDataLayout);
        // The reload action of the status layout and a tap on the empty view both restart the
        // whole chain from the live list.
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getLiveList();
            }
        });
        view.findViewById(R.id.empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLiveList();
            }
        });
    }

    /**
     * 获取直播列表
     */
    public void getLiveList() {
        // After a pull gesture the flag is false, so the current content stays visible while
        // reloading.
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        // The live list request takes no parameters and is not paged.
        Map<String, String> map = new HashMap<>();
        AsynHttpRequest.httpPost(false, activity, "https://api.example/base/version1.0/app", "5001", map, LiveListResponse.class, new JsonHttpRepSuccessListener<LiveListResponse>() {
            @Override
            public void onRequestSuccess(LiveListResponse info, String desc) {
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    // Replaces rather than appends, so repeated refreshes do not duplicate
                    // entries.
                    liveList.clear();
                    liveList.addAll(info.list);
                    // An empty live list hides the header list entirely instead of leaving an
                    // empty area.
                    if (liveList.size() > 0) {
                        myListView.setVisibility(View.VISIBLE);
                        adapterLive.notifyDataSetChanged();
                    } else {
                        myListView.setVisibility(View.GONE);
                    }

                    // Replays are fetched only after the live list succeeds, so the empty check
                    // there sees the fresh live count.
                    getReplayList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String returnCode, String desc) {
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                loadDataLayout.setErrorText(desc);
                // On failure Utils.onLoad is given false and 0, as in every failure path of this
                // class.
                Utils.onLoad(false, 0, xListView);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean noNetWork, int statusCode, byte[] responseBody, Map<String, String> headers) {
                // Shows the no-network state for any transport error, whatever noNetWork holds.
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                Utils.onLoad(false, 0, xListView);
            }
        });
    }

    /**
     * 获取回放列表
     */
    public void getReplayList() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> map = new HashMap<>();
        // Example: after two load-more pulls page is 3, so currentPage "3" is requested with 20
        // rows per page.
        map.put("currentPage", String.valueOf(page));
        map.put("showCount", "20");
        AsynHttpRequest.httpPost(false, activity, "https://api.example/base/version1.0/app", "5002", map, ReplayListResponse.class, new JsonHttpRepSuccessListener<ReplayListResponse>() {
            @Override
            public void onRequestSuccess(ReplayListResponse info, String desc) {
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    // Page 1 replaces the list; later pages append to it.
                    if (page == 1) {
                        replayList.clear();
                    }
                    // The number of rows on this page is handed to Utils.onLoad before the rows
                    // are added.
                    Utils.onLoad(true, info.list.size(), xListView);
                    replayList.addAll(info.list);
                    adapterReplay.notifyDataSetChanged();
                    // The empty view is attached only when both lists are empty; once attached, it
                    // stays set for later loads.
                    if (liveList.size() == 0 && replayList.size() == 0) {
                        xListView.setEmptyView(view.findViewById(R.id.empty));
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ReplayListResponse.ReplayList itemAtPosition = (ReplayListResponse.ReplayList) parent.getItemAtPosition(position);
        // A tap on the header (the live list's area) has no item.
        if (itemAtPosition == null) {
            return;
        }
        // Increments the count locally so the row reflects the new view at once; the server value
        // is not fetched again here.
        itemAtPosition.view_total++;
        adapterReplay.notifyDataSetChanged();
        ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, ReplayActivity.class).putExtra("replayId", itemAtPosition.id));
    }

    @Override
    public void onRefresh() {
        // Refresh goes back to page 1 and reloads both lists, starting with the live list.
        showLoadDataLayout = false;
        page = 1;
        getLiveList();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        // Only the replay list is paged, so load-more skips the live request.
        page++;
        getReplayList();
    }
}
