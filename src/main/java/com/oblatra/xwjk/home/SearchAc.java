/*
 * Search screen that starts two independent GET requests once, in onCreate. The first fills
 * lblSearch with tappable labels and the second fills an article list. Each section's layout is
 * made visible only when its request returns at least one entry. The submit button and a tapped
 * label both forward to KPAc with the text as "key" and "index" 2. Tapping an article forwards its
 * id as "articleId" to KPDetailsAc2. initView must run before the requests, because their
 * callbacks add to the lists and layouts it creates.
 */
package com.oblatra.xwjk.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.adapter.AdapterSearch;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.SearchHealthResponse;
import com.oblatra.xwjk.response.SearchHotResponse;
import com.oblatra.xwjk.view.LineBreakLayout;
import com.oblatra.xwjk.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName :SearchAc
 * @Description 搜索页
 */
public class SearchAc extends BaseActivity implements AdapterView.OnItemClickListener{

    /**
     * Read only when the submit button is tapped; its text is trimmed and forwarded even when
     * empty.
     */
    private EditText etInput;
    private LineBreakLayout lblSearch;
    private LinearLayout layoutHot,layoutHealth;

    /**
     * Only appended to, never cleared, and handed as a whole to lblSearch after parsing.
     */
    private List<SearchHotResponse> hotList;
    /**
     * The same list object is given to adapterSearch, so adding to it and calling
     * notifyDataSetChanged is how the article list refreshes.
     */
    private List<SearchHealthResponse.SearchHealth> healthList;
    private AdapterSearch adapterSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.ac_search);
        // Must come before the two requests, whose success callbacks write into the lists and
        // layouts created here.
        initView();
        getSearchData();
        getHealthData();
    }

    private void initView(){
        setStatusBarHeight();
        etInput = findViewById(R.id.et_search_input);
        // The activity itself is the click listener for these three buttons; onClick below tells
        // them apart by view id.
        findViewById(R.id.tv_search_submit).setOnClickListener(this);
        findViewById(R.id.tv_search_cancel).setOnClickListener(this);
        findViewById(R.id.tv_search_kp).setOnClickListener(this);

        lblSearch = findViewById(R.id.lbl_search);

        MyListView mlv = findViewById(R.id.mlv_search_health);
        hotList = new ArrayList<>();
        healthList = new ArrayList<>();
        mlv.setAdapter(adapterSearch = new AdapterSearch(this,healthList));
        mlv.setOnItemClickListener(this);

        layoutHot = findViewById(R.id.layout_search_hot);
        layoutHealth = findViewById(R.id.layout_search_health);
    }

    /**
     * 获取热点
     */
    private void getSearchData(){
        Map<String,String> params = new HashMap<>();
        params.put("type2","6");
        AsynHttpRequest.httpGet(false,SearchAc.this,"https://api.example/app-member/api/member/search/data/list/used", params, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray obj, String desc) {
                try {
                    JSONObject tempJSONObject;
                    int count = obj.length();
                    // An empty array returns before any labels or click listener are set, leaving
                    // layoutHot's visibility unchanged.
                    if (count > 0)
                     layoutHot.setVisibility(View.VISIBLE);
                    else
                        return;
                    for (int i = 0; i < count; i++){
                        tempJSONObject = obj.getJSONObject(i);
                        // Each array element is turned back into a string and parsed by Gson, so
                        // one malformed element throws and jumps to the catch block. Any items
                        // added before it stay in hotList, but the labels are never set.
                        SearchHotResponse srh = new Gson().fromJson(tempJSONObject.toString(),SearchHotResponse.class);
                        hotList.add(srh);
                    }
                    lblSearch.setHistoryLables(hotList);
                    // A label click passes the label's text, which is forwarded exactly like a
                    // typed search.
                    lblSearch.setTextOnClickListener(new LineBreakLayout.OnTextClickListener() {
                        @Override
                        public void onClick(String s) {
                            mSwipeBackHelper.forward(new Intent(SearchAc.this,KPAc.class).putExtra("key",s).putExtra("index",2));
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            // Both failure callbacks are empty, so on any error the section keeps its current
            // visibility and no message is shown.
            @Override
            public void onRequestFail(String code, String desc) {

            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(final boolean isNetworkException, final int errorStatusCode, final byte[] responseBody, final Map<String, String> responseHeaders) {

            }
        });
    }

    /**
     * 热门文章
     */
    private void getHealthData(){
        Map<String,String> params = new HashMap<>();
        AsynHttpRequest.httpGet(false,SearchAc.this,"https://api.example/app-member/api/member/article/list/roll", params, SearchHealthResponse.class, new JsonHttpRepSuccessListener<SearchHealthResponse>() {
            @Override
            public void onRequestSuccess(SearchHealthResponse obj, String desc) {
                try {
                    // A null data list throws here and is swallowed by the catch block, like an
                    // empty one leaving layoutHealth untouched.
                    int count = obj.data.size();
                    if (count > 0){
                        layoutHealth.setVisibility(View.VISIBLE);
                        healthList.addAll(obj.data);
                        adapterSearch.notifyDataSetChanged();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String desc) {

            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNetworkException, int errorStatusCode, byte[] responseBody, Map<String, String> responseHeaders) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Ids other than these three get only the handling done by BaseActivity.onClick above.
        switch (v.getId()){
            case R.id.tv_search_cancel: // 取消
                finish();
                break;
            case R.id.tv_search_kp: // 科普
                mSwipeBackHelper.forward(KPAc.class);
                break;
            case R.id.tv_search_submit: // 搜索
                String key = etInput.getText().toString().trim();
                mSwipeBackHelper.forward(new Intent(SearchAc.this,KPAc.class).putExtra("key",key).putExtra("index",2));
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast relies on AdapterSearch returning SearchHealth objects as its items; the
        // article's id is passed on as "articleId".
        SearchHealthResponse.SearchHealth health = (SearchHealthResponse.SearchHealth)parent.getItemAtPosition(position);
        mSwipeBackHelper.forward(new Intent(SearchAc.this,KPDetailsAc2.class).putExtra("articleId",health.id));
    }
}
