/*
 * Shows a paged list of lessons, 20 per request, loaded by getLessonList into a list that backs
 * AdapterLesson. A request made before any refresh or load-more shows the full-screen loading
 * state. Pull-to-refresh resets page to 1 and load-more increments it, and neither shows that
 * state. The reload button and the view with id empty both repeat the request for the current
 * page. Opening a lesson requires a stored user id: without one the login screen opens, otherwise
 * the lesson details open.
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
import com.oblatra.xwjk.adapter.AdapterLesson;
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
 * 小五课程列表
 */

public class FiverLessonActivity extends BaseActivity implements AdapterView.OnItemClickListener
        , XListView.IXListViewListener {
    private XListView xListView;
    private AdapterLesson adapterLesson;
    private List<LessonAmazingResponse> list;
    private LoadDataLayout loadDataLayout;
    /**
     * One-based page number sent as currentPage; refresh resets it and load-more increments it.
     */
    private int page = 1;
    /**
     * Starts true and is set false by refresh and load-more, so only requests made before either
     * of those show the full-screen loading state.
     */
    private boolean showLoadDataLayout = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_list);
        initView();
        getLessonList();
    }

    private void initView() {
        setTitles("小五课堂");
        xListView = (XListView) findViewById(R.id.xlv_list);
        list = new ArrayList<>();
        adapterLesson = new AdapterLesson(this, list);
        xListView.setAdapter(adapterLesson);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Load-more starts disabled until results have arrived.
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);

        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getLessonList();
            }
        });

        // Tapping the view with id empty also repeats the request for the current page.
        findViewById(R.id.empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLessonList();
            }
        });
    }

    /**
     * 小课堂课程列表
     */
    public void getLessonList() {
        // The full-screen loading state is shown only while the flag is still true.
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> params = new HashMap<>();
        params.put("currentPage", String.valueOf(page));
        params.put("showCount", "20");
        AsynHttpRequest.httpPost(false, this, "https://api.example/base/version1.0/app", "6003", params,
                LessonListResponse.class, new JsonHttpRepSuccessListener<LessonListResponse>() {
                    @Override
                    public void onRequestSuccess(LessonListResponse rep, String msg) {
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            // Page 1 replaces the lessons; later pages are appended to them.
                            if (page == 1) {
                                list.clear();
                            }
                            // The response's own list supplies both the count passed to
                            // Utils.onLoad and the new items.
                            Utils.onLoad(true, rep.list.size(), xListView);
                            list.addAll(rep.list);
                            adapterLesson.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String errorCode, String msg) {
                        // A server-side failure shows its message on the error layout and passes a
                        // zero count to Utils.onLoad.
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(msg);
                        Utils.onLoad(false, 0, xListView);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] bytes, Map<String, String> map) {
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                        Utils.onLoad(false, 0, xListView);
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a stored user id the tap opens the login screen instead of the lesson.
        if (Utils.isEmpty(preferences.getUserId())) {
            mSwipeBackHelper.forward(LoginActivity.class);
        } else {
            LessonAmazingResponse response = (LessonAmazingResponse) parent.getItemAtPosition(position);
            // Passes the tapped lesson's id as the lessonId extra to the details screen.
            mSwipeBackHelper.forward(new Intent(this, LessonDetailsActivity.class).putExtra("lessonId", response.id));
        }
    }

    @Override
    public void onRefresh() {
        // Refresh reloads from page 1 without the full-screen loading state.
        showLoadDataLayout = false;
        page = 1;
        getLessonList();
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request and is not reset by the failure callbacks.
        showLoadDataLayout = false;
        page++;
        getLessonList();
    }
}
