/*
 * Lists the user's submitted questions with pull-to-refresh and page loading, and lets the user
 * submit a new one. getMyAskList posts the page number with a page size of 20 and parses the
 * returned JSON array item by item with Gson. Page 1 replaces the list and later pages extend it.
 * The right title menu opens SubmitAskActivity with request code 0, and a successful result from
 * there reloads from page 1. Tapping a question opens one of two detail screens based on its
 * status; the second opens only after the audio recording permission is granted.
 */
package com.oblatra.xwjk.kroom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.adapter.AdapterMyAsk;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.MyAskListResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 我的提问
 */
public class MyAskActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
    private XListView xListView;
    private AdapterMyAsk adapterMyAsk;
    private List<MyAskListResponse> list;
    private LoadDataLayout loadDataLayout;
    /**
     * 1-based page; onRefresh and a successful submit reset it, and onLoadMore advances it.
     */
    private int page = 1;
    private boolean showLoadDataLayout = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen with the application's activity list.
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_list);
        initView();
        // The first load shows the full-screen loading state because showLoadDataLayout starts
        // true.
        getMyAskList();
    }

    private void initView() {
        setTitles("我的提问");
        setRightMenu("提问");
        xListView = findViewById(R.id.xlv_list);
        list = new ArrayList<>();
        adapterMyAsk = new AdapterMyAsk(this, list);
        xListView.setAdapter(adapterMyAsk);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Load-more starts disabled.
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
        loadDataLayout = findViewById(R.id.loadDataLayout);
        // The retry action and a tap on the empty view both repeat the request for the current
        // page without resetting it.
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getMyAskList();
            }
        });
        findViewById(R.id.empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMyAskList();
            }
        });
    }

    /**
     * 获取我的提问列表
     */
    public void getMyAskList() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> map = new HashMap<>();
        map.put("currentPage", String.valueOf(page));
        map.put("showCount", "20");
        // The response is taken as a raw JSONArray and converted element by element below.
        AsynHttpRequest.httpPost(false, this, "https://api.example/base/version1.0/app", "4003", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray info, String desc) {
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    // Page 1 replaces the list; later pages append to it.
                    if (page == 1) {
                        list.clear();
                    }
                    int count = info.length();
                    // The page's item count goes to Utils.onLoad before the rows are parsed.
                    Utils.onLoad(true, count, xListView);
                    for (int i = 0; i < count; i++) {
                        // Each element is turned back into a string and parsed by Gson into one
                        // row.
                        MyAskListResponse myAskListResponse = new Gson().fromJson(info.getJSONObject(i).toString(), MyAskListResponse.class);
                        list.add(myAskListResponse);
                    }
                    adapterMyAsk.notifyDataSetChanged();
                    // The empty view is set again after every successful load.
                    xListView.setEmptyView(findViewById(R.id.empty));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String returnCode, String desc) {
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                loadDataLayout.setErrorText(desc);
                Utils.onLoad(false, 0, xListView);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean noNetWork, int statusCode, byte[] responseBody, Map<String, String> headers) {
                // Any transport error shows the no-network state.
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                Utils.onLoad(false, 0, xListView);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the SubmitAskActivity launch in onClick, and only a RESULT_OK
        // return reloads the list.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            // Scrolls to the top and reloads page 1 without the loading overlay.
            xListView.setSelection(0);
            showLoadDataLayout = false;
            page = 1;
            getMyAskList();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The title's menu area opens the submit screen and expects a result.
            case R.id.flayout_view_title:
                mSwipeBackHelper.forward(SubmitAskActivity.class, 0);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final MyAskListResponse data = (MyAskListResponse) parent.getItemAtPosition(position);
        // Statuses "2", "3" and "4" open QuestionDetailsActivity directly; any other status goes
        // through the permission request first.
        if (data.status.equals("2") || data.status.equals("3") || data.status.equals("4")) {
            mSwipeBackHelper.forward(new Intent(this, QuestionDetailsActivity.class).putExtra("questionId", data.qid));
        } else {
            XXPermissions.with(this)
                    .permission("android.permission.RECORD_AUDIO")
                    .request(new OnPermission() {
                        @Override
                        public void hasPermission(List<String> granted, boolean all) {
                            // Reached only when the permission is granted.
                            mSwipeBackHelper.forward(new Intent(MyAskActivity.this, QuestionDetailsActivity2.class).putExtra("questionId", data.qid));
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean quick) {
                            // On denial the detail screen is not opened, and a toast warns that
                            // missing permissions may stop the app from working properly.
                            Utils.showToast(MyAskActivity.this, "有权限未申请成功，可能导致app无法正常使用");
                        }
                    });
        }
    }

    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        // Refresh restarts from page 1, which clears the list when the response arrives.
        page = 1;
        getMyAskList();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        page++;
        getMyAskList();
    }
}
