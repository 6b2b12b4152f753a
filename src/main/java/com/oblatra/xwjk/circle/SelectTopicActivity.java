/*
 * Lets the user pick a topic, either from a history stored on the device or from the hot topics
 * fetched from the app API, and returns it to the caller. Both choices end the same way: the
 * picked HotTopicList goes back as a Serializable "selectTopic" extra with RESULT_OK, and the
 * activity finishes. The history is read once in initView, from a JSON array string in
 * preferences. The hot topics come from a request that shows LOADING every time it runs, including
 * retries from the reload button.
 */
package com.oblatra.xwjk.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.HotTopicListResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.LineBreakLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectTopicActivity extends BaseActivity {
    private List<HotTopicListResponse.HotTopicList> list;
    /**
     * Holds the stored history in reverse of its stored order, the same order that is given to the
     * history layout.
     */
    private List<HotTopicListResponse.HotTopicList> historyList;
    private LineBreakLayout lblHot;
    private LoadDataLayout loadDataLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_select_topic);
        initView();
        getHotTopicList();
    }

    private void initView() {
        setTitles("选择话题");
        LinearLayout layoutHistory = (LinearLayout) findViewById(R.id.layout_select_topic_history);
        LineBreakLayout lblHistory = (LineBreakLayout) findViewById(R.id.lbl_select_topic_history);
        // Click positions index historyList, the same reversed list that is passed to setTopics,
        // so position 0 is the last stored entry.
        lblHistory.setTextOnClickListener(new LineBreakLayout.OnTextClickListener() {
            @Override
            public void onClick(int position, boolean isSelect, CompoundButton group) {
                HotTopicListResponse.HotTopicList topicList = historyList.get(position);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("selectTopic", topicList);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        lblHot = (LineBreakLayout) findViewById(R.id.lbl_select_topic_hot);
        // Positions here index list, which holds the hot topics from the latest successful
        // response.
        lblHot.setTextOnClickListener(new LineBreakLayout.OnTextClickListener() {
            @Override
            public void onClick(int position, boolean isSelect, CompoundButton group) {
                HotTopicListResponse.HotTopicList topicList = list.get(position);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("selectTopic", topicList);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // Both lists are created after the click listeners are attached. The listeners read them
        // only when a topic is clicked, and by then the lists exist.
        list = new ArrayList<>();
        historyList = new ArrayList<>();
        String topicHistory = preferences.getTopicHistory();
        // With no stored history, the whole history section is hidden, not just its topics.
        if (Utils.isEmpty(topicHistory)) {
            layoutHistory.setVisibility(View.GONE);
        } else {
            layoutHistory.setVisibility(View.VISIBLE);
            try {
                JSONArray jsonArray = new JSONArray(topicHistory);
                for (int i = 0, length = jsonArray.length(); i < length; i++) {
                    // Each element must be a JSON object. Any other element throws a
                    // JSONException, caught below, which ends the loop before reverse and
                    // setTopics run.
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    HotTopicListResponse.HotTopicList hotTopicList = new Gson().fromJson(jsonObject.toString(),
                            HotTopicListResponse.HotTopicList.class);
                    historyList.add(hotTopicList);
                }
                // Reversing puts the last stored entry first; for example, a stored [A, B, C]
                // shows as C, B, A.
                Collections.reverse(historyList);
                lblHistory.setTopics(historyList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View view, int i) {
                getHotTopicList();
            }
        });
    }

    /**
     * 获取热门话题
     */
    public void getHotTopicList() {
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> map = new HashMap<>();
        // Uses the same endpoint, code and empty parameter map as HotTopicActivity, so both
        // screens list the same hot topics.
        AsynHttpRequest.httpPost(false, this, "https://api.example/base/version1.0/app", "9001", map, HotTopicListResponse.class,
                new JsonHttpRepSuccessListener<HotTopicListResponse>() {
                    @Override
                    public void onRequestSuccess(HotTopicListResponse hotTopicListResponse, String msg) {
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            // The list is refilled in place so that later clicks index the topics
                            // now on screen. An exception in this block is only printed.
                            list.clear();
                            list.addAll(hotTopicListResponse.list);
                            lblHot.setTopics(list);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String msg) {
                        // On failure, the msg given to onRequestFail becomes the error text, and
                        // the previous hot topics stay in list.
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(msg);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int statusCode, byte[] errorResponse, Map<String, String> headers) {
                        // Every transport error is shown as NO_NETWORK, whatever isNoNet or
                        // statusCode say.
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                    }
                });
    }
}
