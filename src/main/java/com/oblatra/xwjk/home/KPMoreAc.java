/*
 * Shows a searchable, paged list of articles from the article list index endpoint, with no
 * category or tag filters. getKPMore builds each query from keyStr and page and fills the shared
 * list and adapter; pull refresh, load-more, retry taps and the submit button only set page,
 * showLoadDataLayout and keyStr before calling it. The keyword sent is the one captured at the
 * last submit, so text typed but not submitted is not sent.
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
import com.oblatra.xwjk.adapter.AdapterKpMore;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.KpDataResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KPMoreAc extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

    private LoadDataLayout loadDataLayout;
    private TextView tvEmpty;
    /**
     * True only until the first pull, load-more or search; after that, loads skip the LOADING
     * state.
     */
    private boolean showLoadDataLayout = true;

    private XListView xListView;
    /**
     * 1-based page sent as currentPage; onLoadMore adds one and every other entry point resets it
     * to 1.
     */
    private int page = 1;
    private AdapterKpMore adapter;
    private EditText etInput;
    private List<KpDataResponse.KpData> list;
    /**
     * Last submitted search text, trimmed. It is empty until the first submit and is reused by
     * refresh and load-more.
     */
    private String keyStr = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.ac_kp_all);
        initView();
        getKPMore();
    }

    private void initView() {
        setTitles("查看全部");
        etInput = (EditText) findViewById(R.id.et_kp_all_input);
        findViewById(R.id.tv_kp_all_submit).setOnClickListener(this);
        xListView = (XListView) findViewById(R.id.xlv_kp_all_list);
        list = new ArrayList<>();
        adapter = new AdapterKpMore(this, list);
        xListView.setAdapter(adapter);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Only pull-to-refresh starts enabled.
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
        tvEmpty = (TextView) findViewById(R.id.empty);
        // A retry from the empty view or from the LoadDataLayout error state restarts at page 1
        // with the same keyword.
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 1;
                getKPMore();
            }
        });

        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                page = 1;
                getKPMore();
            }
        });
    }


    /**
     * Requests one page of 20 articles for keyStr; any exception while applying a success
     * response, such as from null data, is only printed.
     */
    private void getKPMore() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> map = new HashMap<>();
        map.put("keyword", keyStr);
        map.put("pageSize", "20");
        map.put("currentPage", String.valueOf(page));
        AsynHttpRequest.httpGet(false, this, "https://api.example/xwjk-member/api/member/article/list/index", map, KpDataResponse.class, new JsonHttpRepSuccessListener<KpDataResponse>() {
            @Override
            public void onRequestSuccess(KpDataResponse obj, String describe) {
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    // Compares the page field as it is when the response arrives: page 1 replaces
                    // the list, and later pages append.
                    if (page == 1) {
                        list.clear();
                    }
                    list.addAll(obj.data);
                    adapter.notifyDataSetChanged();
                    Utils.onLoad(true, obj.data.size(), xListView);
                    // The empty view is attached only after a successful response, so it stays
                    // hidden during the first load.
                    xListView.setEmptyView(tvEmpty);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String describe) {
                // A server failure shows ERROR with its describe text; a transport failure below
                // shows NO_NETWORK.
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                loadDataLayout.setErrorText(describe);
                Utils.onLoad(false, 0, xListView);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                Utils.onLoad(false, 0, xListView);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens KPDetailsAc2 with the tapped article's id under articleId, taking the item from
        // the parent so position follows the list view's numbering.
        KpDataResponse.KpData itemAtPosition = (KpDataResponse.KpData) parent.getItemAtPosition(position);
        mSwipeBackHelper.forward(new Intent(this, KPDetailsAc2.class).putExtra("articleId", itemAtPosition.id));
    }

    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        page = 1;
        getKPMore();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        page = page + 1;
        getKPMore();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_kp_all_submit) {
            // The trimmed text becomes keyStr for this and every later request; the list scrolls
            // to the top and page 1 replaces its contents.
            keyStr = etInput.getText().toString().trim();
            showLoadDataLayout = false;
            xListView.setSelection(0);
            page = 1;
            getKPMore();
        }
    }
}
