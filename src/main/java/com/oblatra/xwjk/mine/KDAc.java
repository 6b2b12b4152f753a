/*
 * Shows the user's point total and a pull-to-refresh, paged list of point records. onCreate fires
 * two independent GET requests. One reads the total from the member statistics endpoint; the other
 * loads records 20 rows at a time into the list behind AdapterKD. Refresh, tapping the empty view
 * and the error layout's reload all reset page to 1, and load-more advances it. onItemClick does
 * nothing, and onClick only defers to the base class.
 */
package com.oblatra.xwjk.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.adapter.AdapterKD;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.KdDataResponse;
import com.oblatra.xwjk.response.StatusDataResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的康豆
 */
public class KDAc extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

    private TextView tvKDNum, tvEmpty;
    private XListView xListView;
    private List<KdDataResponse.KdData> list;
    private AdapterKD adapter;
    private LoadDataLayout loadDataLayout;
    /**
     * True until the user first pulls or loads more; after that, getKdData no longer switches
     * loadDataLayout to LOADING.
     */
    private boolean showLoadDataLayout = true;
    /**
     * 1-based page number sent as currentPage and compared against each response's requested page.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.ac_kd);
        initView();
        getStatusData();
        getKdData();
    }

    private void initView() {
        setTitles("我的康豆");
        tvKDNum = findViewById(R.id.tv_kd_amount);
        xListView = findViewById(R.id.xlv_kd_list);
        list = new ArrayList<>();
        adapter = new AdapterKD(this, list);
        xListView.setAdapter(adapter);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
        tvEmpty = findViewById(R.id.empty);
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 1;
                getKdData();
            }
        });
        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                page = 1;
                getKdData();
            }
        });
    }

    /**
     * 获取个人统计数据
     */
    private void getStatusData() {
        Map<String, String> params = new HashMap<>();
        AsynHttpRequest.httpGet(false, this, "https://api.service.example/xwjk-member/api/member/my/data", params, StatusDataResponse.class, new JsonHttpRepSuccessListener<StatusDataResponse>() {
            @Override
            public void onRequestSuccess(StatusDataResponse obj, String describe) {
                try {
                    tvKDNum.setText(String.valueOf(obj.integrationTotal));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String describe) {
                Utils.showToast(KDAc.this, describe);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> header) {
                Utils.showToast(KDAc.this, "网络开小差啦");
            }
        });
    }

    /**
     * 康豆明细
     */
    private void getKdData() {
        if (showLoadDataLayout)
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> params = new HashMap<>();
        params.put("userId", preferences.getUserId());
        params.put("showCount", "20");
        // The page is captured at send time, and a response whose page no longer matches is
        // dropped. For example, a page-2 request still in flight when a refresh resets page to 1
        // is ignored.
        final int requestPage = page;
        params.put("currentPage", String.valueOf(page));
        AsynHttpRequest.httpGet(false, this, "https://api.service.example/xwjk-member/api/member/integral/list", params, KdDataResponse.class, new JsonHttpRepSuccessListener<KdDataResponse>() {
            @Override
            public void onRequestSuccess(KdDataResponse obj, String describe) {
                if (requestPage != page)
                    return;
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    // Page 1 replaces the list; later pages append to it.
                    if (page == 1)
                        list.clear();
                    list.addAll(obj.data);
                    adapter.notifyDataSetChanged();
                    // Utils.onLoad gets true and the number of rows just received; the failure
                    // paths pass false and 0.
                    Utils.onLoad(true, obj.data.size(), xListView);
                    // Attaching the empty view only after a successful response keeps it hidden
                    // while the first request is still pending.
                    xListView.setEmptyView(tvEmpty);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String describe) {
                // A server failure puts the response's error text into loadDataLayout; a transport
                // error shows the no-network state instead.
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                loadDataLayout.setErrorText(describe);
                Utils.onLoad(false, 0, xListView);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> header) {
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                Utils.onLoad(false, 0, xListView);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts at page 1, and the list is cleared only when that response
        // arrives, not before.
        showLoadDataLayout = false;
        page = 1;
        getKdData();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        // page is advanced before the request, so the response is accepted only if no refresh has
        // reset it in between.
        page += 1;
        getKdData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        v.getId();
    }
}
