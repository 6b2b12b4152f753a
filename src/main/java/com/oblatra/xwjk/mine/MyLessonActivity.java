/*
 * Lists the user's lessons page by page in a pull-to-refresh list and opens lesson details for a
 * tapped row. onCreate registers the activity with the application, builds the views, then sends
 * the first request, which needs loadDataLayout and xListView already set. Refresh and load-more
 * only change page and the loading flag and reuse the same request, whose success handler clears
 * the rows on page 1 and appends them on later pages.
 */
package com.oblatra.xwjk.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ganxin.library.LoadDataLayout;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.adapter.AdapterMyLesson;
import com.oblatra.xwjk.kroom.LessonDetailsActivity;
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

public class MyLessonActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
    private XListView xListView;
    private List<MyLessonListResponse.MyLessonList> list;
    private AdapterMyLesson adapterMyLesson;
    private int page = 1;
    private LoadDataLayout loadDataLayout;
    /**
     * Starts true so the first load shows the full-screen loading state; either pull gesture sets
     * it false for the rest of the activity's life.
     */
    private boolean showLoadDataLayout = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_list);
        initView();
        getMyLessonList();
    }

    private void initView() {
        setTitles("我的课程");

        xListView = (XListView) findViewById(R.id.xlv_list);
        list = new ArrayList<>();
        // Adapter and activity share one list instance, so updates mutate it in place.
        adapterMyLesson = new AdapterMyLesson(this, list);
        xListView.setAdapter(adapterMyLesson);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);


        loadDataLayout = findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getMyLessonList();
            }
        });


        // Tapping the empty prompt repeats the request for whatever page currently holds.
        findViewById(R.id.empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMyLessonList();
            }
        });
    }

    public void getMyLessonList() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> params = new HashMap<>();
        params.put("currentPage", String.valueOf(page));
        params.put("showCount", "20");

        AsynHttpRequest.httpPost(false, this, "https://api.example/base/version1.0/app", "6017",
                params, MyLessonListResponse.class, new JsonHttpRepSuccessListener<MyLessonListResponse>() {
                    @Override
                    public void onRequestSuccess(MyLessonListResponse response, String msg) {
                        // Status is set to SUCCESS first, so an exception below, such as a null
                        // response.list, still ends the loading state and is only printed.
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            // On page 1 the rows are replaced: a pull-to-refresh after two pages
                            // drops both and keeps only the new first page.
                            if (page == 1) list.clear();
                            Utils.onLoad(true, response.list.size(), xListView);
                            list.addAll(response.list);
                            adapterMyLesson.notifyDataSetChanged();
                            // The empty view is looked up and attached on every successful load,
                            // and only then.
                            xListView.setEmptyView(findViewById(R.id.empty));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String msg) {
                        // Server-reported failure shows its message in the error state and keeps
                        // rows already loaded.
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(msg);
                        Utils.onLoad(false, 0, xListView);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int status, byte[] data, Map<String, String> responseHeaders) {
                        // Transport failure always shows the no-network state; isNoNet, status and
                        // the body are not read.
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                        Utils.onLoad(false, 0, xListView);
                    }
                });
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MyLessonListResponse.MyLessonList myLessonList = (MyLessonListResponse.MyLessonList) parent.getItemAtPosition(position);
        // String.valueOf makes the id a String extra, so the receiving screen must read lessonId
        // with getStringExtra.
        mSwipeBackHelper.forward(new Intent(this, LessonDetailsActivity.class)
                .putExtra("lessonId", String.valueOf(myLessonList.id)));
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        // Back to page 1 so the success handler clears old rows before refilling.
        page = 1;
        getMyLessonList();
    }

    /**
     * 上拉加载
     */
    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        // Moved before the request, so the response is appended below the current rows.
        page++;
        getMyLessonList();
    }
}
