/*
 * Shows the signed-in user's lessons in a pull-to-refresh list, fetched 20 at a time from the
 * member classroom endpoint. onCreate builds the views and fires the first request.
 * Pull-to-refresh, load-more, the empty view and the reload layout all set the shared page counter
 * and then call getMyLesson. getMyLesson replaces the rows when page is 1 and appends them
 * otherwise, then notifies the adapter, which holds the same list instance. Tapping a row opens
 * the lesson details screen for that lesson's id.
 */
package com.oblatra.xwjk.mine;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.adapter.AdapterMyKc;
import com.oblatra.xwjk.home.KCDetailsAc;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.MyLessonListResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyKCAc extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

    private XListView xListView;
    private AdapterMyKc adapter;
    /**
     * Shared with the adapter by reference, so it is changed in place and never reassigned after
     * initView; a new list here would leave the adapter showing stale rows.
     */
    private List<MyLessonListResponse.MyLessonList> list;
    /**
     * Decides whether a request shows the full-screen loading state. Once any pull refresh or
     * load-more has run it stays false for the rest of this screen's life, so later reloads from
     * the empty view or the error layout load without the overlay.
     */
    private boolean showLoadDataLayout = true;
    private LoadDataLayout loadDataLayout;
    /**
     * 1-based page number sent as currentPage; every reset path sets it back to 1 before calling
     * getMyLesson.
     */
    private int page = 1;
    private TextView tvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.ac_list);
        initView();
        getMyLesson();
    }

    private void initView() {
        setTitles("我的课程");
        xListView = (XListView) findViewById(R.id.xlv_list);
        list = new ArrayList<>();
        adapter = new AdapterMyKc(this, list);
        xListView.setDivider(new ColorDrawable(0xFF999999));
        xListView.setDividerHeight(2);
        xListView.setAdapter(adapter);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
        tvEmpty = (TextView) findViewById(R.id.empty);
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 1;
                getMyLesson();
            }
        });
        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                page = 1;
                getMyLesson();
            }
        });
    }

    private void getMyLesson() {
        if (showLoadDataLayout) {
            // loading
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> map = new HashMap<>();
        map.put("pageSize", "20");
        // Example: after two load-more pulls page is 3, so the request sends currentPage 3 with
        // pageSize 20.
        map.put("currentPage", String.valueOf(page));
        AsynHttpRequest.httpGet(false, this, "https://api.app.example/xwjk-member/api/member/classroom/class-list/mine", map, MyLessonListResponse.class, new JsonHttpRepSuccessListener<MyLessonListResponse>() {
            @Override
            public void onRequestSuccess(MyLessonListResponse obj, String describe) {
                try {
                    // content shown
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    // Page 1 means a fresh load, so the old rows are dropped; later pages are
                    // added after the existing ones.
                    if (page == 1) {
                        list.clear();
                    }
                    list.addAll(obj.data);
                    adapter.notifyDataSetChanged();
                    // Success passes true and the number of rows just received to Utils.onLoad,
                    // while both failure paths below pass false and 0.
                    Utils.onLoad(true, obj.data.size(), xListView);
                    // The empty view is attached only after a successful response, so the
                    // placeholder cannot appear while the first page is still loading.
                    xListView.setEmptyView(tvEmpty);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String describe) {
                // error
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                // The server's describe text becomes the error message shown by the layout.
                loadDataLayout.setErrorText(describe);
                Utils.onLoad(false, 0, xListView);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int status, byte[] errorResponse, Map<String, String> headers) {
                // no network
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                Utils.onLoad(false, 0, xListView);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is read through the parent rather than by indexing list with position, so the
        // lookup goes through the adapter the list view actually holds.
        MyLessonListResponse.MyLessonList lessonList = (MyLessonListResponse.MyLessonList) parent.getItemAtPosition(position);
        // The lesson id is passed on as the string extra kcId.
        mSwipeBackHelper.forwardAndFinish(new Intent(this, KCDetailsAc.class)
                .putExtra("kcId", String.valueOf(lessonList.id)));
    }

    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        page = 1;
        getMyLesson();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        // Incremented before the request so that the response is appended rather than replacing
        // the list.
        page++;
        getMyLesson();
    }
}
