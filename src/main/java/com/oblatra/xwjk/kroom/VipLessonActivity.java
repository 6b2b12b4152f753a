/*
 * Shows the member lesson list, fetching pages of 20 items by POSTing action "6004" and putting
 * the results into a shared list that the adapter displays. The fetch and the pull callbacks share
 * two fields: the page counter and the showLoadDataLayout flag. A refresh sets page to 1, so the
 * next success clears the list; load-more increments page, so the next success appends to it.
 * Tapping a row opens the lesson details when a user id is stored, and the login screen otherwise.
 */
package com.oblatra.xwjk.kroom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ganxin.library.LoadDataLayout;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.activity.LoginActivity;
import com.oblatra.xwjk.adapter.AdapterLessonVip;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.LessonAmazingResponse;
import com.oblatra.xwjk.response.LessonListResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Describe : 会员课程
 */

public class VipLessonActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

    private XListView xListView;
    private List<LessonAmazingResponse> list;
    private AdapterLessonVip adapterLessonVip;
    private LoadDataLayout loadDataLayout;//数据提示

    /**
     * One-based page number sent as currentPage. Only the value 1 makes a successful response
     * replace the list instead of appending to it.
     */
    private int page = 1;
    /**
     * Starts true so the first fetch shows the loading state. onRefresh and onLoadMore set it
     * false and nothing here sets it back, so later fetches, including reloads from the status
     * layout, never show the loading overlay.
     */
    private boolean showLoadDataLayout = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_list);

        // initView must run before the fetch, because the fetch's callbacks use xListView, list,
        // the adapter and loadDataLayout, which are all assigned there.
        initView();
        getVipLessonList();
    }

    private void initView() {
        setTitles("会员课程");
        xListView = (XListView) findViewById(R.id.xlv_list);
        list = new ArrayList<>();
        adapterLessonVip = new AdapterLessonVip(this, list);
        xListView.setAdapter(adapterLessonVip);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        // The status layout's reload action and a tap on the empty view both rerun the fetch with
        // whatever page and flag values are current.
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getVipLessonList();
            }
        });
        findViewById(R.id.empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVipLessonList();
            }
        });
    }

    /**
     * 获取会员课程列表
     */
    public void getVipLessonList() {
        if (showLoadDataLayout)
            loadDataLayout.setStatus(LoadDataLayout.LOADING);

        Map<String, String> map = new HashMap<>();
        // Example: after one onLoadMore the request carries currentPage "2" and showCount "20".
        map.put("currentPage", String.valueOf(page));
        map.put("showCount", "20");

        AsynHttpRequest.httpPost(false, this, "https://api.example/base/version1.0/app", "6004", map, LessonListResponse.class, new JsonHttpRepSuccessListener<LessonListResponse>() {
            @Override
            public void onRequestSuccess(LessonListResponse result, String message) {
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    // A null result.list throws here. The catch below only logs it, after the
                    // status has already been set to SUCCESS.
                    Utils.onLoad(true, result.list.size(), xListView);
                    // Page 1 means a first load or a refresh, so the old rows are dropped before
                    // the new ones are added. Later pages append.
                    if (page == 1)
                        list.clear();
                    list.addAll(result.list);
                    adapterLessonVip.notifyDataSetChanged();
                    // The empty view is attached only after a successful load, so it cannot appear
                    // while the first request is pending or after it has failed.
                    xListView.setEmptyView(findViewById(R.id.empty));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String errorCode, String message) {
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                loadDataLayout.setErrorText(message);
                Utils.onLoad(false, 0, xListView);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int statusCode, byte[] responseBody, Map<String, String> headers) {
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                Utils.onLoad(false, 0, xListView);
            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Lesson details require a stored user id. When it is empty, the user is sent to login and
        // the tapped row is ignored.
        if (Utils.isEmpty(preferences.getUserId())) {
            mSwipeBackHelper.forward(LoginActivity.class);
        } else {
            // The row comes from the parent view and is cast to LessonAmazingResponse, and its id
            // is passed on as the lessonId extra.
            LessonAmazingResponse response = (LessonAmazingResponse) parent.getItemAtPosition(position);
            mSwipeBackHelper.forward(new Intent(VipLessonActivity.this, LessonDetailsActivity.class).putExtra("lessonId", response.id));
        }
    }

    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        page = 1;

        getVipLessonList();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        page++;

        getVipLessonList();
    }

}
