/*
 * Opens the search screen with saved search history and server hot words. History is held in
 * preferences as a JSON string list, oldest first, and shown newest first by reversing it into
 * historyList. Tapping a hot word or a history entry fills HomeSearchActivity's input box, runs
 * saveSearchHistory, and then checks rbVideo. Whether an adapterSearchHistory exists decides both
 * the order historyList is in and how the clear icon behaves. getHotWords fills hotList once per
 * successful request.
 */
package com.oblatra.xwjk.kroom;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragment;
import com.oblatra.xwjk.adapter.AdapterSearchHistory;
import com.oblatra.xwjk.adapter.AdapterSearchHot;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.HomeHotWordsResponse;
import com.oblatra.xwjk.view.ConfirmDialog;
import com.oblatra.xwjk.view.MyGridView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class SearchStartFragment extends BaseFragment {

    private View view;
    private RelativeLayout layoutHistory;
    private MyGridView mgvHistory;
    private TextView tvHot;
    private MyGridView mgvHot;
    /**
     * Search history. When adapterSearchHistory exists it is in display order, newest first;
     * otherwise it is in stored order, oldest first.
     */
    public List<String> historyList;
    public List<String> hotList;
    /**
     * The keyword last picked from the hot grid or from history. saveSearchHistory reads it.
     */
    public String keyStr;
    private AdapterSearchHistory adapterSearchHistory;
    private AdapterSearchHot adapterSearchHot;
    private LoadDataLayout loadDataLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is built and hot words are requested only on the first creation. Later calls
        // return the cached view.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_home_search_start, null);
            initView(view);
            getHotWords();
        }
        return view;
    }

    private void initView(View view) {
        layoutHistory = (RelativeLayout) view.findViewById(R.id.layout_home_search_history);
        mgvHistory = (MyGridView) view.findViewById(R.id.mgv_home_search_history);
        tvHot = (TextView) view.findViewById(R.id.tv_home_search_hot);
        mgvHot = (MyGridView) view.findViewById(R.id.mgv_home_search_hot);

        hotList = new ArrayList<>();
        adapterSearchHot = new AdapterSearchHot(activity, hotList);
        mgvHot.setAdapter(adapterSearchHot);
        mgvHot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                keyStr = (String) parent.getItemAtPosition(position);
                HomeSearchActivity.instance.etInput.setText(keyStr);
                HomeSearchActivity.instance.etInput.setSelection(keyStr.length());
                // This records keyStr in the history and saves it. rbVideo is checked afterwards.
                saveSearchHistory();
                // Checking rbVideo happens after the history is saved, so the new keyword is
                // already stored when that change takes effect.
                HomeSearchActivity.instance.rbVideo.setChecked(true);
            }
        });

        // Gson returns null when nothing has been stored yet, which the null check below covers,
        // leaving historyList empty.
        String historyData = preferences.getHomeHistory();
        Gson gson = new Gson();
        Type listType = new TypeToken<List<String>>() {
        }.getType();
        historyList = new ArrayList<>();
        List<String> list = gson.fromJson(historyData, listType);
        if (list != null) {
            historyList.addAll(list);
        }
        if (historyList.size() > 0) {
            // Stored order is oldest first. For example, stored [a,b,c] is displayed as c, b, a.
            Collections.reverse(historyList);    //倒序
            adapterSearchHistory = new AdapterSearchHistory(activity, historyList);
            adapterSearchHistory.setOnSelectKeyWordListener(new AdapterSearchHistory.OnSelectKeyWordListener() {
                @Override
                public void onKeyWordDone(String keyWord) {
                    keyStr = keyWord;
                    HomeSearchActivity.instance.etInput.setText(keyStr);
                    HomeSearchActivity.instance.etInput.setSelection(keyStr.length());
                    saveSearchHistory();
                    HomeSearchActivity.instance.rbVideo.setChecked(true);
                }

                @Override
                public void onKeyWordDeleteDone() {
                    // The adapter's remaining list is saved, oldest first, as the whole history.
                    // The section hides once it is empty.
                    List<String> stored = new ArrayList<>(adapterSearchHistory.list);
                    // Reversing returns the list to oldest-first storage order. For example,
                    // display [c,a] is saved as [a,c].
                    Collections.reverse(stored);
                    String history = new Gson().toJson(stored);
                    preferences.setHomeHistory(history);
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

        // The fragment itself handles the clear icon in onClick.
        view.findViewById(R.id.iv_home_search_clear).setOnClickListener(this);

        loadDataLayout = (LoadDataLayout) view.findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                // A retry repeats the same hot-word request.
                getHotWords();
            }
        });
    }

    /**
     * 更新数据和缓存
     */
    public void saveSearchHistory() {
        // remove drops the first equal entry, so repeating a search moves it to the newest position
        // instead of adding a copy. For example, stored [a,b,c] with "a" gives [b,c,a].
        historyList.remove(keyStr);   //如果本地历史数据有重复的先删除
        // An adapter exists only if history was non-empty when the view was built, so historyList
        // is newest first in this branch. For example, display [c,b,a] with "a" becomes [a,c,b]
        // and is stored as [b,c,a].
        if (adapterSearchHistory != null) {
            // historyList is in display order (newest first) here.
            historyList.add(0, keyStr);
            List<String> stored = new ArrayList<>(historyList);
            Collections.reverse(stored);
            preferences.setHomeHistory(new Gson().toJson(stored));
            return;
        }
        // Without an adapter, historyList is still oldest first, so the keyword is appended at the
        // end and saved without reversing.
        historyList.add(keyStr);
        String history = new Gson().toJson(historyList);
        preferences.setHomeHistory(history);
    }

    /**
     * 获取热点词汇
     */
    public void getHotWords() {
        // Hot words are always fetched with the full loading state and request code 1020, with
        // type 6 in the body.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> body = new HashMap<>();
        body.put("type", "6");
        AsynHttpRequest.httpPost(false, activity, "https://api.example/base/version1.0/app", "1020", body, JSONArray.class,
                new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray response, String msg) {
                        try {
                            // Each array element is parsed into HomeHotWordsResponse, and only its
                            // keyword is kept. hotList is not cleared, so words are appended after
                            // whatever it already holds.
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            int length = response.length();
                            for (int i = 0; i < length; i++) {
                                HomeHotWordsResponse wordsResponse = new Gson().fromJson(response.getJSONObject(i).toString(), HomeHotWordsResponse.class);
                                hotList.add(wordsResponse.keyword);
                            }
                            adapterSearchHot.notifyDataSetChanged();
                        } catch (Exception e) {
                            // A parsing failure is only logged. Words added before the failure
                            // stay in hotList, and the layout keeps its SUCCESS status.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String msg) {
                        // Server-reported failure: shows the error state with the server's
                        // message.
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(msg);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> header) {
                        // Every transport failure is shown as the no-network state.
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                    }
                });
    }

    //清空历史记录对话框
    private ConfirmDialog confirmDialog;

    /**
     * The dialog is created once and reused. Its listener clears the history only when isCancel is
     * false, meaning the confirm button was chosen.
     */
    private void showConfirmDialog() {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(activity, "确定要清空历史记录吗？", "取消", "确定");
            confirmDialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    if (!isCancel) {
                        // Clearing stores an empty JSON array and hides both the history header
                        // and the grid.
                        historyList.clear();
                        String historyData = new Gson().toJson(historyList);
                        preferences.setHomeHistory(historyData);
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
            case R.id.iv_home_search_clear:   //清空历史数据
                // With history shown, the first tap turns on delete mode in the adapter, and a
                // second tap asks to clear everything. With no adapter, the tap goes straight to
                // the confirm dialog.
                if (adapterSearchHistory == null || adapterSearchHistory.isShowDel) {
                    showConfirmDialog();
                } else {
                    adapterSearchHistory.isShowDel = true;
                    adapterSearchHistory.notifyDataSetChanged();
                }
                break;
        }
    }

}
