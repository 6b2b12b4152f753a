/*
 * Shows a searchable list of recently viewed items from a member API, 20 per page, and opens a
 * details screen for the tapped item. Resume, search submit, empty-view tap, reload,
 * pull-to-refresh and load-more each set the page counter and call getRecentData, which sends the
 * current keyword and page. A page-1 response replaces the list and any later page is appended.
 * The full-screen loading status shows only until a refresh, load-more or submit clears
 * showLoadDataLayout, and nothing sets it back to true.
 */
package com.oblatra.xwjk.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.adapter.AdapterKpAll;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.RecentDataResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//查看全部
public class KPAllAc extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
    private EditText etInput;
    private XListView xListView;
    private List<RecentDataResponse.RecentData> list;
    private AdapterKpAll adapter;
    private TextView tvEmpty;
    private LoadDataLayout loadDataLayout;
    /**
     * Starts true so the first loads show the loading layout; once cleared it stays false for the
     * life of the activity.
     */
    private boolean showLoadDataLayout = true;
    /**
     * One-based page index sent as currentPage; every path that should replace the list resets it
     * to 1 first.
     */
    private int page = 1;
    /**
     * Empty until the user submits a search, then kept for resumes, refreshes and load-more
     * requests.
     */
    private String keyStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.ac_kp_all);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return to the screen, from the first page with the current keyword.
        page = 1;
        getRecentData();
    }

    private void initView() {
        setTitles("查看全部");
        etInput = findViewById(R.id.et_kp_all_input);
        findViewById(R.id.tv_kp_all_submit).setOnClickListener(this);
        xListView = findViewById(R.id.xlv_kp_all_list);
        list = new ArrayList<>();
        adapter = new AdapterKpAll(this,list);
        xListView.setAdapter(adapter);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
        tvEmpty = findViewById(R.id.empty);
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty view doubles as a retry button that restarts from the first page with
                // the current keyword.
                page = 1;
                getRecentData();
            }
        });

        loadDataLayout = findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                page = 1;
                getRecentData();
            }
        });
    }

    private void getRecentData() {
        if (showLoadDataLayout) {
            // loading
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> map = new HashMap<>();
        map.put("keyword", keyStr);
        map.put("pageSize", "20");
        // Example: after two load-more calls from a fresh start, page is 3, so the request sends
        // currentPage 3 with pageSize 20.
        map.put("currentPage", String.valueOf(page));
        AsynHttpRequest.httpGet(false, KPAllAc.this, "https://api.example/xwjk-member/api/member/user/view/list", map, RecentDataResponse.class,
                new JsonHttpRepSuccessListener<RecentDataResponse>() {
                    @Override
                    public void onRequestSuccess(RecentDataResponse obj, String describe) {
                        try {
                            // loaded successfully
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            // Only the first page clears the list, so the reset to page 1 in each
                            // refresh path is what keeps old rows from being duplicated.
                            if (page == 1) {
                                list.clear();
                            }
                            list.addAll(obj.data);
                            adapter.notifyDataSetChanged();
                            Utils.onLoad(true, obj.data.size(), xListView);
                            // The empty view is attached only after a successful response, so it
                            // is never attached before a load succeeds.
                            xListView.setEmptyView(tvEmpty);
                        } catch (Exception e) {
                            // An exception here is only printed; on page 1 the list may already
                            // have been cleared before it was thrown.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String describe) {
                        // load error
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(describe);
                        // Zero items and a failure flag are passed on, and page is not rolled
                        // back, so after a failed load-more the counter stays on the page that
                        // failed.
                        Utils.onLoad(false, 0, xListView);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                        // no network
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                        Utils.onLoad(false, 0, xListView);
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RecentDataResponse.RecentData listBean = (RecentDataResponse.RecentData) parent.getItemAtPosition(position);
        // Type 0 opens KPDetailsAc2 with targetId as articleId, type 1 opens KCDetailsAc with it
        // as kcId, and any other type does nothing.
        if (listBean.type == 0) {
            mSwipeBackHelper.forward(new Intent(this, KPDetailsAc2.class).putExtra("articleId", listBean.targetId));
        } else if (listBean.type == 1) {
            mSwipeBackHelper.forward(new Intent(this, KCDetailsAc.class).putExtra("kcId", listBean.targetId));
        }
    }

    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        page = 1;
        getRecentData();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        // Example: from page 2 this requests page 3, and its rows are appended below the existing
        // ones.
        page = page + 1;
        getRecentData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_kp_all_submit) {
            // The trimmed text becomes the keyword for this and all later requests.
            keyStr = etInput.getText().toString().trim();
            showLoadDataLayout = false;
            // Scrolls back to the top because the page-1 response will replace the whole list.
            xListView.setSelection(0);
            page = 1;
            getRecentData();
        }
    }
}
