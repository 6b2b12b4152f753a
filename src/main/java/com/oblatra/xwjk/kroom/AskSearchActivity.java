/*
 * Searches consultation records by keyword, with the saved search history and hot words shown as
 * shortcuts before any results arrive. A hot-word tap, a history tap and the keyboard search
 * action all set keyStr and go through saveHistoryAndSearch, which records the keyword and asks
 * getAskList for page 1. History is held newest-first in historyList but stored oldest-first as a
 * JSON string list, so each read and write reverses it. Pull-to-refresh and load-more reuse
 * getAskList through the shared page, keyStr and showLoadDataLayout fields. The reload button
 * requests hot words until a keyword exists, and results after that.
 */
package com.oblatra.xwjk.kroom;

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
import com.oblatra.xwjk.adapter.AdapterAsk;
import com.oblatra.xwjk.adapter.AdapterSearchHistory;
import com.oblatra.xwjk.adapter.AdapterSearchHot;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.AskListResponse;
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
 * 搜索图文记录
 */

public class AskSearchActivity extends BaseActivity implements XListView.IXListViewListener
        , AdapterView.OnItemClickListener {
    /**
     * Created on first use in showConfirmDialog and reused for later clear requests.
     */
    private ConfirmDialog confirmDialog;

    private EditText etInput;
    /**
     * Stays null until the first search, so the reload handler can tell whether to fetch hot words
     * or results.
     */
    private String keyStr;
    private RelativeLayout layoutHistory;
    private MyGridView mgvHistory;
    private AdapterSearchHistory adapterSearchHistory;
    /**
     * Newest keyword first; the stored copy is in the reverse order.
     */
    private List<String> historyList;
    private XListView xListView;
    private AdapterAsk adapterAsk;
    private LoadDataLayout loadDataLayout;
    private List<AskListResponse> list;
    /**
     * One-based page number sent as currentPage; new searches and refresh reset it to 1, and
     * load-more increments it.
     */
    private int page = 1;
    /**
     * Starts true and is set false by every search, refresh and load-more, so only a request made
     * before any of those shows the full-screen loading state.
     */
    private boolean showLoadDataLayout = true;
    private TextView tvHot;
    private MyGridView mgvHot;
    private AdapterSearchHot adapterSearchHot;
    private List<String> hotList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_search);
        initView();
        // Must run after initView, because getHotWords sets the status on loadDataLayout, which
        // initView looks up.
        getHotWords();
    }

    private void initView() {
        setStatusBarHeight();
        layoutHistory = (RelativeLayout) findViewById(R.id.layout_search_history);
        findViewById(R.id.iv_search_clear).setOnClickListener(this);
        mgvHistory = (MyGridView) findViewById(R.id.mgv_search_history);
        xListView = (XListView) findViewById(R.id.xlv_search_list);
        list = new ArrayList<>();
        adapterAsk = new AdapterAsk(this, list);
        xListView.setAdapter(adapterAsk);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Load-more starts disabled, since there are no results before the first search.
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);

        tvHot = (TextView) findViewById(R.id.tv_search_hot);
        mgvHot = (MyGridView) findViewById(R.id.mgv_search_hot);
        hotList = new ArrayList<>();
        adapterSearchHot = new AdapterSearchHot(this, hotList);
        mgvHot.setAdapter(adapterSearchHot);
        mgvHot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Puts the tapped hot word in the input with the cursor at the end, then searches
                // for it like a typed keyword.
                keyStr = (String) parent.getItemAtPosition(position);
                etInput.setText(keyStr);
                etInput.setSelection(keyStr.length());
                saveHistoryAndSearch();
            }
        });

        String askHistory = preferences.getAskHistory();
        Gson gs = new Gson();
        Type type = new TypeToken<List<String>>() {
        }.getType();
        historyList = new ArrayList<>();
        // Parses the stored JSON string list; the null check covers the case where Gson yields no
        // list, leaving the history empty.
        List<String> tempList = gs.fromJson(askHistory, type);
        if (tempList != null) {
            historyList.addAll(tempList);
        }
        if (historyList.size() > 0) {
            // Turns the stored oldest-first order into newest-first, e.g. stored [a, b, c] is
            // shown as [c, b, a].
            Collections.reverse(historyList);
            // The adapter is only created when history exists at start-up; otherwise it stays
            // null, which onClick checks before using it.
            adapterSearchHistory = new AdapterSearchHistory(this, historyList);
            adapterSearchHistory.setOnSelectKeyWordListener(new AdapterSearchHistory.OnSelectKeyWordListener() {
                @Override
                public void onKeyWordDone(String key) {
                    keyStr = key;
                    etInput.setText(keyStr);
                    etInput.setSelection(keyStr.length());
                    saveHistoryAndSearch();
                }

                @Override
                public void onKeyWordDeleteDone() {
                    // After an entry is deleted, the adapter's list is copied and reversed back to
                    // oldest-first before saving, so the next start-up reads it in the expected
                    // order.
                    List<String> saveList = new ArrayList<>(adapterSearchHistory.list);
                    Collections.reverse(saveList);
                    Gson gs = new Gson();
                    String history = gs.toJson(saveList);
                    preferences.setAskHistory(history);
                    // Hides the history panel once its last entry is removed.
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

        // The listeners above read etInput only on user taps, after initView has assigned it here.
        etInput = (EditText) findViewById(R.id.et_search_input);
        etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search and is consumed; other actions
                // return false so their default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keyStr = etInput.getText().toString();
                    saveHistoryAndSearch();
                    return true;
                }
                return false;
            }
        });

        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                // Hot words are reloaded if nothing has been searched yet; otherwise the current
                // keyword and page are requested again.
                if (keyStr == null) {
                    getHotWords();
                } else {
                    getAskList();
                }
            }
        });
    }

    /**
     * Moves keyStr to the front of the history, removing an earlier copy so each keyword appears
     * once. It then saves the list reversed and requests page 1 without the full-screen loading
     * state. Example: history [b, a] with keyword a becomes [a, b] in memory and is stored as [b,
     * a].
     */
    private void saveHistoryAndSearch() {
        historyList.remove(keyStr);
        historyList.add(0, keyStr);
        List<String> saveList = new ArrayList<>(historyList);
        Collections.reverse(saveList);
        Gson gs = new Gson();
        String history = gs.toJson(saveList);
        preferences.setAskHistory(history);
        xListView.setSelection(0);
        showLoadDataLayout = false;
        page = 1;
        getAskList();
    }

    /**
     * 获取热词
     */
    public void getHotWords() {
        // Shows the loading state, then converts each element of the returned array to
        // HomeHotWordsResponse and adds its keyword to hotList.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> params = new HashMap<>();
        params.put("type", "4");
        AsynHttpRequest.httpPost(false, this, "https://api.example/base/version1.0/app", "1020", params,
                JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray rep, String msg) {
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            // hotList is not cleared first, so keywords from each successful
                            // response are appended to those already loaded.
                            int len = rep.length();
                            for (int i = 0; i < len; i++) {
                                JSONObject json = rep.getJSONObject(i);
                                Gson gson = new Gson();
                                HomeHotWordsResponse p = gson.fromJson(json.toString(), HomeHotWordsResponse.class);
                                hotList.add(p.keyword);
                            }
                            adapterSearchHot.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String errorCode, String msg) {
                        // A server-side failure shows the returned message on the error layout;
                        // the network callback below shows the no-network state instead.
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(msg);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] bytes, Map<String, String> map) {
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                    }
                });
    }


    /**
     * 按关键词获取图文咨询列表
     */
    public void getAskList() {
        // Only a request made before any search, refresh or load-more shows the full-screen
        // loading state.
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> params = new HashMap<>();
        // Requests 20 items per page for the current keyword.
        params.put("currentPage", String.valueOf(page));
        params.put("showCount", "20");
        params.put("keyword", keyStr);
        AsynHttpRequest.httpPost(false, this, "https://api.example/base/version1.0/app", "4001", params,
                JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray rep, String msg) {
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            // Page 1 replaces the results; later pages are appended to them.
                            if (page == 1) {
                                list.clear();
                            }
                            int len = rep.length();
                            // Results hide both shortcut panels; an empty response hides history
                            // but shows the hot words as suggestions. This is decided for each
                            // response, so an empty later page also shows the hot words again.
                            if (len > 0) {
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
                            Utils.onLoad(true, len, xListView);
                            for (int i = 0; i < len; i++) {
                                JSONObject json = rep.getJSONObject(i);
                                Gson gson = new Gson();
                                // Each array element is converted to AskListResponse and added to
                                // the list backing adapterAsk.
                                AskListResponse p = gson.fromJson(json.toString(), AskListResponse.class);
                                list.add(p);
                            }
                            adapterAsk.notifyDataSetChanged();
                            // The empty view is attached only after a response arrives, so the
                            // empty indicator is not shown before the first search.
                            xListView.setEmptyView(findViewById(R.id.empty));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String errorCode, String msg) {
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(msg);
                        // Failures also pass a zero count to Utils.onLoad along with the failure
                        // flag.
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

    /**
     * 清空确定提示框
     */
    private void showConfirmDialog() {
        if (confirmDialog == null) {
            // Built once; the history is cleared only when the callback reports isClose as false.
            confirmDialog = new ConfirmDialog(this, "确定要清空历史记录吗？", "取消", "确定");
            confirmDialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isClose) {
                    if (!isClose) {
                        historyList.clear();
                        Gson gs = new Gson();
                        // Saves the now-empty list and hides the history panel.
                        String history = gs.toJson(historyList);
                        preferences.setAskHistory(history);
                        layoutHistory.setVisibility(View.GONE);
                        mgvHistory.setVisibility(View.GONE);
                    }
                }
            });
        }
        confirmDialog.show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_search_clear:
                // The first tap on the clear icon puts the history adapter into delete mode. A
                // later tap, or any tap when no history adapter exists, asks to clear all history.
                if (adapterSearchHistory == null || adapterSearchHistory.isShowDel) {
                    showConfirmDialog();
                } else {
                    adapterSearchHistory.isShowDel = true;
                    adapterSearchHistory.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the detail screen for the tapped record, passing its qid as the questionId extra.
        AskListResponse p = (AskListResponse) parent.getItemAtPosition(position);
        mSwipeBackHelper.forward(new Intent(this, QuestionDetailsActivity.class).putExtra("questionId", p.qid));
    }

    @Override
    public void onRefresh() {
        // Refresh keeps the current keyword and reloads from page 1.
        showLoadDataLayout = false;
        page = 1;
        getAskList();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        // The page is advanced before the request and is not reset by the failure callbacks.
        page++;
        getAskList();
    }
}
