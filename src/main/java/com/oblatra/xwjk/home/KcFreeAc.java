/*
 * Shows a paged, searchable list of health courses that the user can order by one of three radio
 * options. getKcData builds each query from keyStr, typeStr, the stored user id and page, then
 * fills the shared list and adapter. Refresh, load-more, retry taps, the radio group and the
 * submit button differ only in which of these fields they set before calling it. Tapping a course
 * opens KCDetailsAc with its id.
 */
package com.oblatra.xwjk.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.bingoogolapple.swipebacklayout.BGAKeyboardUtil;

import com.ganxin.library.LoadDataLayout;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.adapter.AdapterKc;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.KcDataResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KcFreeAc extends BaseActivity implements RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {

    private LoadDataLayout loadDataLayout;
    private TextView tvEmpty;
    /**
     * True only until the first pull, load-more, reorder or search; after that, loads skip the
     * LOADING state.
     */
    private boolean showLoadDataLayout = true;

    private XListView xListView;
    private int page = 1;
    private AdapterKc adapter;
    private EditText etInput;
    private List<KcDataResponse.KcData> list;
    /**
     * Last submitted search text, trimmed, reused by every later request until the next submit.
     */
    private String keyStr = "";
    /**
     * Sent as orderField; it starts as new and only onCheckedChanged changes it.
     */
    private String typeStr = "new";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.ac_kc_free);
        initView();
        getKcData();
    }

    private void initView() {
        setTitles("健康课程");
        etInput = (EditText) findViewById(R.id.et_kc_free_input);
        ((RadioGroup) findViewById(R.id.rg_kc_free)).setOnCheckedChangeListener(this);
        xListView = (XListView) findViewById(R.id.xlv_kc_free_list);
        list = new ArrayList<>();
        adapter = new AdapterKc(this, list, true);
        xListView.setAdapter(adapter);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Only pull-to-refresh starts enabled.
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
        tvEmpty = (TextView) findViewById(R.id.empty);
        // Retries from the empty view or the error state keep the current keyword and order and
        // restart at page 1.
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 1;
                getKcData();
            }
        });

        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                page = 1;
                getKcData();
            }
        });
        findViewById(R.id.tv_kc_free_submit).setOnClickListener(this);
    }


    /**
     * Requests one page of 20 courses; uid is read from preferences on each call, so it follows
     * the user id stored at that moment.
     */
    private void getKcData() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        // orderField: new, hot or notSeen
        Map<String, String> map = new HashMap<>();
        map.put("keyword", keyStr);
        map.put("orderField", typeStr);
        map.put("uid", preferences.getUserId());
        map.put("pageSize", "20");
        map.put("currentPage", String.valueOf(page));
        AsynHttpRequest.httpGet(false, this, "https://api.example/xwjk-member/api/member/classroom/list/index", map, KcDataResponse.class, new JsonHttpRepSuccessListener<KcDataResponse>() {
            @Override
            public void onRequestSuccess(KcDataResponse obj, String describe) {
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    // Page 1, as read when the response arrives, replaces the list, and later
                    // pages append; an exception such as one from null data is only printed.
                    if (page == 1) {
                        list.clear();
                    }
                    list.addAll(obj.data);
                    adapter.notifyDataSetChanged();
                    Utils.onLoad(true, obj.data.size(), xListView);
                    // Attaching the empty view only after a success keeps it hidden while the
                    // first load runs.
                    xListView.setEmptyView(tvEmpty);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String describe) {
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                loadDataLayout.setErrorText(describe);
                Utils.onLoad(false, 0, xListView);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                // Any transport error shows NO_NETWORK, whatever isNoNet and httpStatusCode hold.
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                Utils.onLoad(false, 0, xListView);
            }
        });
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is taken through the parent AdapterView, so position is in the list view's own
        // numbering.
        KcDataResponse.KcData itemAtPosition = (KcDataResponse.KcData) parent.getItemAtPosition(position);
        mSwipeBackHelper.forward(new Intent(this, KCDetailsAc.class).putExtra("kcId", itemAtPosition.id));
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
        // Example: after one load-more from page 1, the request sends currentPage 2 and its rows
        // are appended on success.
        page = page + 1;
        getKcData();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An id that matches none of the cases leaves typeStr unchanged but still reloads.
        switch (checkedId) {
            case R.id.rb_kc_free_hot:
                typeStr = "hot";
                break;
            case R.id.rb_kc_free_new:
                typeStr = "new";
                break;
            case R.id.rb_kc_free_no:
                typeStr = "notSeen";
                break;
        }
        // Any order change restarts the list: it scrolls to the top, skips the LOADING state, and
        // page 1 replaces the old rows.
        xListView.setSelection(0);
        showLoadDataLayout = false;
        page = 1;
        getKcData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_kc_free_submit) {
            // Hides the keyboard before searching; the trimmed text becomes keyStr for this and
            // later loads, including refresh and load-more.
            BGAKeyboardUtil.hideKeyboard(this);
            keyStr = etInput.getText().toString().trim();
            xListView.setSelection(0);
            showLoadDataLayout = false;
            page = 1;
            getKcData();
        }
    }
}
