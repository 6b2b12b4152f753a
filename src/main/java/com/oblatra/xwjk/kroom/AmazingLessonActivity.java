/*
 * Shows a paged list of lessons, twenty per request, and opens a lesson's details when a row is
 * tapped. getAmazingLessonList is the only loader: onCreate, the reload callback, the empty-view
 * tap, pull-to-refresh and load-more all call it, differing only in how they set the shared page
 * and showLoadDataLayout fields first. Its success callback replaces the rows when page is 1 and
 * appends them otherwise. The fail and error callbacks switch loadDataLayout to an error or
 * no-network state. Tapping a row needs a stored user id; without one the user is sent to login.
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
import com.oblatra.xwjk.adapter.AdapterLessonAmazingList;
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

public class AmazingLessonActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, XListView.IXListViewListener {


    /**
     * Sent as currentPage. It starts at 1, is reset to 1 by onRefresh and is incremented by
     * onLoadMore; neither request callback changes it.
     */
    private int page = 1;
    /**
     * Once onRefresh or onLoadMore sets this false, nothing sets it back, so later loads,
     * including reload and empty-view taps, skip the LOADING status.
     */
    private boolean showLoadDataLayout = true;
    /**
     * Row storage handed to the adapter; it is assigned once in initView and afterwards only
     * cleared or appended to in place.
     */
    private List<LessonAmazingResponse> list;
    private XListView xListView;
    private AdapterLessonAmazingList adapterLessonAmazingList;
    private LoadDataLayout loadDataLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_list);
        initView();
        getAmazingLessonList();
    }

    private void initView() {
        setTitles("\u7cbe\u5f69\u8bfe\u7a0b");
        xListView = (XListView) findViewById(R.id.xlv_list);
        list = new ArrayList<>();
        adapterLessonAmazingList = new AdapterLessonAmazingList(this, list);
        xListView.setAdapter(adapterLessonAmazingList);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Load-more starts disabled; Utils.onLoad is handed the list view and each response's row
        // count after every request.
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View root, int status) {
                getAmazingLessonList();
            }
        });
        // R.id.empty becomes the list's empty view after a successful load, so tapping it when
        // there are no rows retries the request.
        findViewById(R.id.empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAmazingLessonList();
            }
        });
    }


    /**
     * Posts request code 6005 to the app endpoint with currentPage and showCount 20. For example,
     * after two load-mores page is 3, so the body carries currentPage "3" and showCount "20".
     */
    public void getAmazingLessonList() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> params = new HashMap<>();
        params.put("currentPage", String.valueOf(page));
        params.put("showCount", "20");
        AsynHttpRequest.httpPost(false, this, "https://api.service.example/base/version1.0/app",
                "6005", params,
                LessonListResponse.class,
                new JsonHttpRepSuccessListener<LessonListResponse>() {

                    @Override
                    public void onRequestSuccess(LessonListResponse model,
                                                 String info) {
                        // Any exception after setStatus(LoadDataLayout.SUCCESS), such as one from model.list, is
                        // reported like a failed request. The list keeps its previous rows.
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            Utils.onLoad(true,
                                    model.list.size(), xListView);
                            // Page 1 means a first load or a refresh, so old rows are dropped. For
                            // example, a refresh after three loaded pages resets page to 1 and
                            // replaces up to 60 rows with the new 20.
                            if (page == 1) {
                                list.clear();
                            }
                            list.addAll(model.list);
                            adapterLessonAmazingList.notifyDataSetChanged();
                            // The empty view is attached only here, so an empty result shows
                            // R.id.empty only after a response has arrived.
                            xListView.setEmptyView(findViewById(R.id.empty));
                        } catch (Exception e) {
                            e.printStackTrace();
                            loadDataLayout.setStatus(LoadDataLayout.ERROR);
                            Utils.onLoad(false, 0, xListView);
                        }
                    }

                    @Override
                    public void onRequestFail(String rspCode, String rspInfo) {
                        loadDataLayout
                                .setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(rspInfo);
                        Utils.onLoad(false, 0,
                                xListView);
                    }
                }, new JsonHttpRepFailListener() {

            // Every transport failure shows NO_NETWORK, whatever isNoNet or httpStatusCode says.
            @Override
            public void onError(boolean isNoNet,
                                int httpStatusCode, byte[] responseBody,
                                Map<String, String> headers) {
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                Utils.onLoad(false, 0, xListView);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // An empty user id sends the user to LoginActivity instead of the details screen.
        if(Utils.isEmpty(preferences.getUserId())){
            mSwipeBackHelper.forward(LoginActivity.class);
        }else{


        LessonAmazingResponse lesson = (LessonAmazingResponse) parent
                .getItemAtPosition(position);
        // The tapped row's id reaches LessonDetailsActivity as the lessonId extra.
        mSwipeBackHelper.forward(new Intent(this,
                LessonDetailsActivity.class).putExtra(
                "lessonId", lesson.id));

        }
    }

    @Override
    public void onRefresh() {

        // The pull header is already showing, so the full-screen loading state is suppressed from
        // now on.
        showLoadDataLayout = false;
        page = 1;
        getAmazingLessonList();

    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        page++;
        getAmazingLessonList();
    }

}
