/*
 * Shows a paged list of classroom items fetched from the server, filtered by the static keyword in
 * ClassListActivity and by the category id passed in the arguments under type. Page 1 results
 * replace the list and later pages append to it. Pull refresh resets to page 1, load more advances
 * the page, and the empty view and reload button also restart from page 1. LoadDataLayout shows
 * the loading, error and no-network states, and tapping a row opens KCDetailsAc with that item's
 * id.
 */
package com.oblatra.xwjk.home;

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
import com.oblatra.xwjk.adapter.AdapterKc;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.KcDataResponse;
import com.oblatra.xwjk.section.base.BaseInitActivity;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KCFragment extends BaseFragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
    private View view;
    public XListView xListView;
    private AdapterKc adapter;
    private TextView tvEmpty;
    private LoadDataLayout loadDataLayout;
    /**
     * Cleared by the first pull refresh or load more and never set back, so later fetches,
     * including retries from the empty view or reload, skip the LOADING state.
     */
    private boolean showLoadDataLayout = true;
    /**
     * Shared with the adapter; changed in place and then announced with notifyDataSetChanged.
     */
    private List<KcDataResponse.KcData> list;

    /**
     * One-based number of the page most recently asked for; responses carrying any other page
     * number are dropped.
     */
    public int page = 1;
    private String typeStr = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first fetch runs only on the inflation that creates the cached view.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_kc, null);

            initView(view);
            getKcData();
        }
        return view;
    }

    private void initView(View view) {
        xListView = (XListView) view.findViewById(R.id.xlv_list);

        list = new ArrayList<>();
        adapter = new AdapterKc(activity, list);
        xListView.setAdapter(adapter);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);

        tvEmpty = (TextView) view.findViewById(R.id.empty);
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the empty view restarts the list from page 1.
                page = 1;
                getKcData();
            }
        });
        loadDataLayout = (LoadDataLayout) view.findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                page = 1;
                getKcData();
            }
        });

        // The fragment must be created with arguments, or getArguments() returns null and this
        // throws; the value is read before onCreateView calls getKcData, so the first request
        // carries it.
        typeStr = getArguments().getString("type");
    }

    public void getKcData() {
        if (showLoadDataLayout)
            loadDataLayout.setStatus(LoadDataLayout.LOADING);

        Map<String, String> map = new HashMap<>();
        // Read at request time, so a keyword changed in ClassListActivity applies to the next
        // fetch.
        map.put("keyword", ClassListActivity.keyStr);
        map.put("categoryId", typeStr);
        map.put("pageSize", "20");
        // Captures the page at send time. If onLoadMore asks for page 2 and onRefresh then resets
        // page to 1, the late page-2 reply sees 2 != 1 and is dropped.
        final int reqPage = page;
        map.put("currentPage", String.valueOf(reqPage));
        AsynHttpRequest.httpGet(false, activity,
                "https://apis.demo-health.example/app-member/api/member/new/classroom/list", map, KcDataResponse.class,
                new JsonHttpRepSuccessListener<KcDataResponse>() {
                    @Override
                    public void onRequestSuccess(KcDataResponse obj, String describe) {
                        try {
                            // Set before the stale check, so even a discarded reply clears the
                            // loading state.
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);

                            if (reqPage != page) {
                                return;
                            }
                            if (reqPage == 1) {
                                list.clear();
                            }
                            // A null data list throws here and the exception is only printed; on
                            // page 1 the list has already been cleared by then.
                            list.addAll(obj.data);
                            adapter.notifyDataSetChanged();

                            Utils.onLoad(true, obj.data.size(), xListView);
                            // The empty view is attached only after a successful load, so it does
                            // not appear while the first request is pending.
                            xListView.setEmptyView(tvEmpty);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String describe) {
                        // A failure reported by the server shows the server's describe text in the
                        // error state.
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(describe);
                        Utils.onLoad(false, 0, xListView);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                        // Every transport error shows the no-network state, whatever isNoNet says.
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                        Utils.onLoad(false, 0, xListView);
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row comes from the parent's adapter instead of list.get(position), so any header
        // rows the list view adds are accounted for.
        KcDataResponse.KcData data = (KcDataResponse.KcData) parent.getItemAtPosition(position);
        ((BaseInitActivity) activity).mSwipeBackHelper.forward(new
                Intent(activity, KCDetailsAc.class)
                .putExtra("kcId", data.id));
    }

    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        page = 1;
        getKcData();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        // Page advances before the fetch; a reply for an older page number is then ignored.
        page += 1;
        getKcData();
    }
}
