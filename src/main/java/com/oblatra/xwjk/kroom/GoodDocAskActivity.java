package com.oblatra.xwjk.kroom;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.activity.LoginActivity;
import com.oblatra.xwjk.adapter.AdapterAsk;
import com.oblatra.xwjk.appointment.DoctorInfoActivity;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.AskListResponse;
import com.oblatra.xwjk.response.HomeDoctorResponse;
import com.oblatra.xwjk.response.HomeHotWordsResponse;
import com.oblatra.xwjk.response.UnReadNumResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.CircularImage;
import com.oblatra.xwjk.view.XListView;
import com.sunfusheng.marqueeview.MarqueeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 好医生答界面
 */
public class GoodDocAskActivity extends BaseActivity implements AdapterView.OnItemClickListener,XListView.IXListViewListener {


    private MarqueeView marqueeView;
    private TextView tvNum;
    private XListView xListView;
    private List<AskListResponse> list;
    private AdapterAsk adapterAsk;
    private CircularImage ivAskHead;
    private Handler mHandler;
    private Runnable runnable;
    private String doctorId;
    private TextView tvAsk;
    private LoadDataLayout loadDataLayout;
    /**
     * 1-based page of the ask list. It is reset to 1 on refresh and after a submitted ask, and
     * raised by one on load-more.
     */
    private int page = 1;
    /**
     * The status layout shows only for the first load. Pull refresh, load-more and the return from
     * a submitted ask clear this so the list stays visible.
     */
    private boolean showLoadDataLayout = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_good_doc_ask);
        initView();
        getHotWords();
        getUnreadNum();
        getAskList();
        getHomeDoctor();
    }

    private void initView() {
        setStatusBarHeight();
        marqueeView  = (MarqueeView)findViewById(R.id.mv_good_doc_ask_search);
        tvNum = (TextView)findViewById(R.id.tv_good_doc_ask_num);
        xListView = (XListView)findViewById(R.id.xlv_good_doc_ask);
        list = new ArrayList<>();
        adapterAsk = new AdapterAsk(this,list);
        xListView.setAdapter(adapterAsk);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
        ivAskHead = (CircularImage) findViewById(R.id.iv_good_doc_ask_head);
        tvAsk = (TextView) findViewById(R.id.tv_good_doc_ask_ask);
        mHandler = new Handler();
        // Swaps the doctor head image and the ask text every 3000 ms. It reposts itself until
        // onDestroy removes it.
        runnable = new Runnable() {
            @Override
            public void run() {
                if(ivAskHead.getVisibility() == View.VISIBLE){
                    ivAskHead.setVisibility(View.GONE);
                    tvAsk.setVisibility(View.VISIBLE);
                }else{
                    ivAskHead.setVisibility(View.VISIBLE);
                    tvAsk.setVisibility(View.GONE);
                }
                mHandler.postDelayed(this,3000);
            }
        };
        loadDataLayout = (LoadDataLayout)findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getAskList();
            }
        });
        findViewById(R.id.empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries with the current page value.
                getAskList();
            }
        });
        // These three views are dispatched by view id in onClick.
        findViewById(R.id.layout_good_doc_ask_search).setOnClickListener(this);
        findViewById(R.id.tv_view_title_menu).setOnClickListener(this);
        findViewById(R.id.layout_good_doc_ask_ask).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the 3000 ms toggle. Without this the runnable keeps reposting after the activity
        // is gone.
        mHandler.removeCallbacks(runnable);
    }

    /**
     * Loads the home doctor. With a doctor id, the ask button opens that doctor's page. Without
     * one, the default head is shown and the ask button opens the submit screen.
     */
    public void getHomeDoctor() {
        AsynHttpRequest.httpPost(false, this, "https://api.example/app/base/version1.0/app", "1018", new HashMap<String, String>(),
                HomeDoctorResponse.class, new JsonHttpRepSuccessListener<HomeDoctorResponse>() {
                    @Override
                    public void onRequestSuccess(HomeDoctorResponse response, String msg) {
                        try {
                            if(response != null && !Utils.isEmpty(response.doctor_id)){
                                doctorId = response.doctor_id;
                                tvAsk.setVisibility(View.GONE);
                                ivAskHead.setVisibility(View.VISIBLE);
                                Utils.showImage(GoodDocAskActivity.this,response.imagepath,R.drawable.default_head,ivAskHead);
                            }else{
                                tvAsk.setVisibility(View.GONE);
                                ivAskHead.setVisibility(View.VISIBLE);
                                ivAskHead.setImageResource(R.drawable.default_head);
                            }
                                // post runs without delay, so the head just made visible flips to
                                // the ask text at once. After that each view shows for 3000 ms in
                                // turn. Each call starts one more toggle loop, and this method is
                                // only called from onCreate.
                                mHandler.post(runnable);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String errorCode, String msg) {
                        Utils.showToast(GoodDocAskActivity.this, msg);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNetworkError, int errorCode, byte[] errorResponse, Map<String, String> responseHeaders) {
                        Utils.showToast(GoodDocAskActivity.this, "网络开小差啦");
                    }
                });
    }

    /**
     * Fills the marquee with hot words of type "4". Each array element is parsed on its own and
     * only its keyword is kept.
     */
    public void getHotWords() {
        Map<String, String> map = new HashMap<>();
        map.put("type", "4");
        AsynHttpRequest.httpPost(false, this, "https://api.example/app/base/version1.0/app", "1020", map,
                JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray response, String msg) {
                        try {
                            List<String> info = new ArrayList<>();
                            int len = response.length();
                            for (int i = 0; i < len; i++) {
                                HomeHotWordsResponse homeHotWordsResponse = new Gson().fromJson(response.getJSONObject(i).toString(),
                                        HomeHotWordsResponse.class);
                                info.add(homeHotWordsResponse.keyword);
                            }
                            marqueeView.startWithList(info,R.anim.anim_bottom_in,R.anim.anim_top_out);
                            // Any marquee item opens the search screen. The tapped position is not
                            // used.
                            marqueeView.setOnItemClickListener(new MarqueeView.OnItemClickListener() {
                                @Override
                                public void onItemClick(int position, TextView textView) {
                                mSwipeBackHelper.forward(AskSearchActivity.class);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String errorCode, String msg) {
                        Utils.showToast(GoodDocAskActivity.this, msg);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNetworkError, int errorCode, byte[] errorResponse, Map<String, String> responseHeaders) {
                        Utils.showToast(GoodDocAskActivity.this, "网络开小差啦");
                    }
                });
    }

    public void getUnreadNum() {
        // When not logged in, the request is skipped and the badge keeps its layout state.
        if(Utils.isEmpty(preferences.getUserId())){
            return;
        }
        AsynHttpRequest.httpPost(false, this, "https://api.example/app/base/version1.0/app", "4002",
                new HashMap<String, String>(),
                UnReadNumResponse.class, new JsonHttpRepSuccessListener<UnReadNumResponse>() {
                    @Override
                    public void onRequestSuccess(UnReadNumResponse response, String msg) {
                        try {
                            // A total of zero or less hides the badge.
                            if(response.total > 0){
                                tvNum.setVisibility(View.VISIBLE);
                                tvNum.setText(String.valueOf(response.total));
                            }else{
                                tvNum.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String errorCode, String msg) {
                        Utils.showToast(GoodDocAskActivity.this, msg);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNetworkError, int errorCode, byte[] errorResponse, Map<String, String> responseHeaders) {
                        Utils.showToast(GoodDocAskActivity.this, "网络开小差啦");
                    }
                });
    }

    /**
     * Requests the current page, 20 asks per page, with an empty keyword.
     */
    public void getAskList() {
        if(showLoadDataLayout){
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> map = new HashMap<>();
        map.put("currentPage", String.valueOf(page));
        map.put("showCount","20");
        map.put("keyword","");
        AsynHttpRequest.httpPost(false, this, "https://api.example/app/base/version1.0/app", "4001",
                map,
                JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray response, String msg) {
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            // Page 1 replaces the list. Any later page appends to it.
                            if(page == 1){
                                list.clear();
                            }
                            int len = response.length();
                            Utils.onLoad(true,len,xListView);
                            for (int i = 0; i < len; i++) {
                                AskListResponse askListResponse = new Gson().fromJson(response.getJSONObject(i).toString(),
                                        AskListResponse.class);
                               list.add(askListResponse);
                            }
                            adapterAsk.notifyDataSetChanged();
                            // The empty view is attached only after a successful response, so it
                            // cannot show before the first load completes.
                            xListView.setEmptyView(findViewById(R.id.empty));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String errorCode, String msg) {
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(msg);
                        Utils.onLoad(false, 0, xListView);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNetworkError, int errorCode, byte[] errorResponse, Map<String, String> responseHeaders) {
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                        Utils.onLoad(false, 0, xListView);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_good_doc_ask_search:
                mSwipeBackHelper.forward(AskSearchActivity.class);
                break;
            case R.id.tv_view_title_menu:
                if(!Utils.isEmpty(preferences.getUserId())){
                    mSwipeBackHelper.forward(MyAskActivity.class);
                }else{
                    // Request code 0 marks a login. onActivityResult then refreshes the unread
                    // badge. onItemClick uses the same code.
                    mSwipeBackHelper.forward(LoginActivity.class, 0);
                }
                break;
            case R.id.layout_good_doc_ask_ask:
                if(!Utils.isEmpty(doctorId)) {
                    mSwipeBackHelper.forward(new Intent(this, DoctorInfoActivity.class)
                            .putExtra("doctorId", doctorId).putExtra("isAsk", true));
                }else {
                    // Request code 1 marks a submitted ask. The doctor-page path passes no request
                    // code, so it never triggers the list reload.
                    mSwipeBackHelper.forward(SubmitAskActivity.class, 1);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK refreshes. Cancelling login or submission leaves the screen as it is.
        if (resultCode == RESULT_OK) {
            if(requestCode == 0){
                getUnreadNum();
            }else if(requestCode == 1){
                // Scrolls to the top and reloads from page 1 without the status layout.
                xListView.setSelection(0);
                showLoadDataLayout = false;
                page = 1;
                getAskList();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Question details need a login. When logged out, the tap goes to login with code 0
        // instead.
        if(Utils.isEmpty(preferences.getUserId())){
            mSwipeBackHelper.forward(LoginActivity.class, 0);
        }else {
            AskListResponse askListResponse = (AskListResponse) parent.getItemAtPosition(position);
            mSwipeBackHelper.forward(new Intent(this,QuestionDetailsActivity.class).putExtra("questionId",askListResponse.qid));
        }
    }

    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        page = 1;
        getAskList();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        // page is raised before the request is sent, so the request asks for the next page.
        page ++;
        getAskList();
    }
}
