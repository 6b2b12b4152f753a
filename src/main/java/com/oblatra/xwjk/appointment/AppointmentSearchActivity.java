/*
 * Drives a doctor search screen: it loads a grid of hot keywords on start, shows a locally stored
 * search history, and runs a paged keyword search whose results fill a pull-to-refresh list. A
 * keyword can come from the keyboard's search action, a hot-word tap or a history tap, and each of
 * these sets keyStr and then calls clearHistorySearch, which records the keyword and requests page
 * 1. getAppointmentDoctorList reads the shared fields keyStr, page and showLoadDataLayout, so
 * callers set them before calling it. Once a search succeeds the history area is hidden, and the
 * hot-word area is shown only when the returned page is empty. Tapping a result opens
 * DoctorInfoActivity.
 */
package com.oblatra.xwjk.appointment;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.adapter.AdapterAppointment;
import com.oblatra.xwjk.adapter.AdapterSearchHistory;
import com.oblatra.xwjk.adapter.AdapterSearchHot;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.AppointmentListResponse;
import com.oblatra.xwjk.response.HomeHotWordsResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.ConfirmDialog;
import com.oblatra.xwjk.view.MyGridView;
import com.oblatra.xwjk.view.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 医生搜索
 */
public class AppointmentSearchActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    private EditText etInput;
    private RelativeLayout layoutHistory;
    private MyGridView mgvHistory;
    private MyGridView mgvHot;
    /**
     * Keywords are held newest first in memory, while the preference copy is stored oldest first,
     * so each load and each non-empty save reverses the order.
     */
    private List<String> historyList;
    private XListView xListView;
    private AdapterSearchHistory adapterSearchHistory;
    private AdapterSearchHot adapterSearchHot;
    private List<String> hotList;
    /**
     * Current search keyword, sent as the keyword parameter of every list request; it is null
     * until the first search sets it.
     */
    private String keyStr;
    private TextView tvHot;
    /**
     * 1-based page number of the results: reset to 1 for a new search or refresh, raised by
     * load-more, and stepped back when a request for a later page fails.
     */
    private int page = 1;
    private List<AppointmentListResponse.AppointmentList> list;
    /**
     * Controls whether a list request shows the full loading state; clearHistorySearch, onRefresh
     * and onLoadMore set it to false before requesting, and nothing in this class sets it back to
     * true.
     */
    private boolean showLoadDataLayout = true;
    private AdapterAppointment adapterAppointment;
    /**
     * Created on the first clear request and reused afterwards, so its listener is registered only
     * once.
     */
    private ConfirmDialog confirmDialog;

    /**
     * 加载状态视图
     */
    private LoadDataLayout loadDataLayout;

    /**
     * Registers the activity with the application, builds the views, then requests the hot words;
     * initView must run first because the hot-word callbacks write into loadDataLayout and
     * adapterSearchHot, which it creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_search);
        initView();
        getHotWords();
    }

    /**
     * Wires up the result list, hot-word grid, history grid, search box and reload handler;
     * pull-to-refresh is enabled but load-more starts disabled.
     */
    private void initView() {
        setStatusBarHeight();
        layoutHistory = findViewById(R.id.layout_search_history);
        findViewById(R.id.iv_search_clear).setOnClickListener(this);
        mgvHistory = findViewById(R.id.mgv_search_history);

        xListView = findViewById(R.id.xlv_search_list);
        list = new ArrayList<>();
        adapterAppointment = new AdapterAppointment(this, list);
        xListView.setAdapter(adapterAppointment);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);

        tvHot = findViewById(R.id.tv_search_hot);
        mgvHot = findViewById(R.id.mgv_search_hot);
        hotList = new ArrayList<>();
        adapterSearchHot = new AdapterSearchHot(this, hotList);
        mgvHot.setAdapter(adapterSearchHot);

        // A hot-word tap fills the search box, puts the cursor at the end and starts a search;
        // etInput is assigned further down, but this listener only runs after initView has
        // returned.
        mgvHot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                keyStr = (String) parent.getItemAtPosition(position);
                etInput.setText(keyStr);
                etInput.setSelection(keyStr.length());
                clearHistorySearch();
            }
        });

        // History is read as a JSON string array; if Gson yields null the list stays empty and the
        // history area is hidden below.
        String string = preferences.getAppointmentHistory();
        Gson gson = new Gson();
        Type type = new TypeToken<List<String>>() {
        }.getType();
        historyList = new ArrayList<>();
        List<String> tempList = gson.fromJson(string, type);
        if (tempList != null) {
            historyList.addAll(tempList);
        }
        if (historyList.size() > 0) {
            // Turns the stored oldest-first order into newest first for display, e.g. stored [a,
            // b, c] shows c, b, a.
            Collections.reverse(historyList);
            adapterSearchHistory = new AdapterSearchHistory(this, historyList);
            adapterSearchHistory.setOnSelectKeyWordListener(new AdapterSearchHistory.OnSelectKeyWordListener() {
                @Override
                public void onKeyWordDone(String keyWord) {
                    keyStr = keyWord;
                    etInput.setText(keyStr);
                    etInput.setSelection(keyStr.length());
                    clearHistorySearch();
                }

                @Override
                public void onKeyWordDeleteDone() {
                    // After a deletion the adapter's remaining items are copied, reversed back to
                    // oldest first and saved; when none are left the whole history area is hidden.
                    List<String> savedList = new ArrayList<>(adapterSearchHistory.list);
                    Collections.reverse(savedList);
                    Gson gson = new Gson();
                    String string = gson.toJson(savedList);
                    preferences.setAppointmentHistory(string);
                    if (adapterSearchHistory.list.size() == 0) {
                        layoutHistory.setVisibility(View.GONE);
                        mgvHistory.setVisibility(View.GONE);
                    }
                }
            });
            mgvHistory.setAdapter(adapterSearchHistory);
        } else {
            layoutHistory.setVisibility(View.GONE);
            mgvHistory.setVisibility(View.GONE);
        }

        etInput = findViewById(R.id.et_search_input);
        etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a query; other actions return false and
                // are left unconsumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 搜索
                    keyStr = etInput.getText().toString();
                    clearHistorySearch();
                    return true;
                }
                return false;
            }
        });


        // 加载状态视图
        loadDataLayout = findViewById(R.id.loadDataLayout);
        // 重新加载监听
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            // Reloading after an error or offline state retries only the hot words, not the last
            // search.
            @Override
            public void onReload(View v, int currentStatus) {
                getHotWords();
            }
        });
    }

    /**
     * Moves keyStr to the front of the history, saves it and starts page 1 of a new search.
     * Removing before inserting keeps one entry per keyword: with [b, a] in memory, searching a
     * gives [a, b], which is saved as [b, a].
     */
    private void clearHistorySearch() {
        historyList.remove(keyStr);
        historyList.add(0, keyStr);
        List<String> savedList = new ArrayList<>(historyList);
        Collections.reverse(savedList);
        Gson gson = new Gson();
        String string = gson.toJson(savedList);
        preferences.setAppointmentHistory(string);
        // Scrolls back to the top and resets paging so the new results replace the old ones
        // instead of being appended.
        xListView.setSelection(0);
        showLoadDataLayout = false;
        page = 1;
        getAppointmentDoctorList();
    }

    /**
     * 获取热词
     */
    public void getHotWords() {
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "1");
        // Posts type=1 and expects a JSON array of hot-word objects.
        AsynHttpRequest.httpPost(false, this, "https://api.example/base/version1.0/app", "1020", params, JSONArray.class,
                new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray jsonArray, String msg) {
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            // Each array element is parsed into HomeHotWordsResponse and only its
                            // keyword is kept; a parse exception is caught and printed, and the
                            // adapter refresh after the loop is then skipped.
                            int ncount = jsonArray.length();
                            hotList.clear();
                            for (int i = 0; i < ncount; i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                final Gson gson = new Gson();
                                HomeHotWordsResponse homeHotWordsResponse = gson.fromJson(jsonObject.toString(), HomeHotWordsResponse.class);
                                hotList.add(homeHotWordsResponse.keyword);
                            }
                            adapterSearchHot.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String statusCode, String errStr) {
                        // A server-reported failure shows the error state with its message, while
                        // the transport error callback below shows the no-network state instead.
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(errStr);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isOffLine, int statusCode, byte[] response, Map<String, String> headers) {
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                    }
                });
    }

    /**
     * 获取预约医生列表
     */
    public void getAppointmentDoctorList() {
        // The full-screen loading state appears only while showLoadDataLayout is still true.
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> params = new HashMap<String, String>();
        // Asks for 20 results per page for keyStr at the current page.
        params.put("currentPage", String.valueOf(page));
        params.put("showCount", "20");
        params.put("keyword", keyStr);
        AsynHttpRequest.httpPost(false, this, "https://api.example/base/version1.0/app", "7001", params, AppointmentListResponse.class,
                new JsonHttpRepSuccessListener<AppointmentListResponse>() {
                    @Override
                    public void onRequestSuccess(AppointmentListResponse appointmentListResponse, String msg) {
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            // Page 1 replaces the list contents; later pages are appended to them.
                            if (page == 1) {
                                list.clear();
                            }
                            int ncount = appointmentListResponse.list.size();
                            // History stays hidden in both branches; hot words reappear only when
                            // this page returned no items, so a keyword with no matches offers
                            // suggestions again.
                            if (ncount > 0) {
                                layoutHistory.setVisibility(View.GONE);
                                mgvHistory.setVisibility(View.GONE);
                                tvHot.setVisibility(View.GONE);
                                mgvHot.setVisibility(View.GONE);
                            } else {
                                layoutHistory.setVisibility(View.GONE);
                                mgvHistory.setVisibility(View.GONE);
                                tvHot.setVisibility(View.VISIBLE);
                                mgvHot.setVisibility(View.VISIBLE);
                            }
                            Utils.onLoad(true, ncount, xListView);
                            list.addAll(appointmentListResponse.list);
                            adapterAppointment.notifyDataSetChanged();
                            //列表监听空数据
                            xListView.setEmptyView(findViewById(R.id.empty));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String statusCode, String errStr) {
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(errStr);
                        Utils.onLoad(false, 0, xListView);
                        // Undoes the increment from onLoadMore so the next load-more asks for the
                        // same page again, e.g. a failed page 3 leaves page at 2 and the retry
                        // requests 3 again.
                        if (page > 1) {
                            page--;
                        }
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isOffLine, int statusCode, byte[] response, Map<String, String> headers) {
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                        Utils.onLoad(false, 0, xListView);
                        // Same rollback as for a server-reported failure.
                        if (page > 1) {
                            page--;
                        }
                    }
                });
    }

    /**
     * 清空搜索记录弹窗
     */
    private void showConfirmDialog() {
        // The dialog is built on first use; later calls only show it again.
        if (confirmDialog == null) {

            confirmDialog = new ConfirmDialog(this, "确定要清空历史记录吗？", "取消", "确定");
            confirmDialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isLeft) {
                    // When the callback reports isLeft as false, the history is emptied in memory
                    // and in preferences, and its area is hidden.
                    if (!isLeft) {
                        historyList.clear();
                        Gson gson = new Gson();
                        String string = gson.toJson(historyList);
                        preferences.setAppointmentHistory(string);
                        layoutHistory.setVisibility(View.GONE);
                        mgvHistory.setVisibility(View.GONE);
                    }
                }
            });
        }
        confirmDialog.show();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_search_clear:
                // The first tap on the clear icon switches the history grid into delete mode; a
                // further tap, or any tap when no history adapter exists, asks whether to clear
                // everything.
                if (adapterSearchHistory != null && !adapterSearchHistory.isShowDel) {
                    adapterSearchHistory.isShowDel = true;
                    adapterSearchHistory.notifyDataSetChanged();
                } else {
                    showConfirmDialog();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast expects the list's items to be AppointmentList; the whole item and its
        // doctor_id are both passed as extras to the doctor page.
        AppointmentListResponse.AppointmentList appointment = (AppointmentListResponse.AppointmentList) parent.getItemAtPosition(position);
        mSwipeBackHelper.forward(new Intent(this, DoctorInfoActivity.class).putExtra("appointment", appointment).putExtra("doctorId", appointment.doctor_id));
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads page 1 for the current keyStr without the full-screen loader.
        showLoadDataLayout = false;
        page = 1;
        getAppointmentDoctorList();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        // Advances the page before requesting it; the failure callbacks decrement it again if the
        // request fails.
        page += 1;
        getAppointmentDoctorList();
    }
}
