/*
 * Lists help-and-feedback notices, requested with type "1" plus the intent's event types, in a
 * pull-to-refresh list, and offers a way into FeedBackTypeAc. Loading follows the same cycle as
 * the other notice screens. initView wires the views, getSysMsg sends the current page, and the
 * success callback clears the list on page 1 and appends on later pages. Tapping a row does
 * nothing.
 */
package com.oblatra.xwjk.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.adapter.AdapterFeedBackMsg;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.SysMsgResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName MsgFeedBackAc
 * @Description 帮助与反馈
 */
public class MsgFeedBackAc extends BaseActivity implements
        AdapterView.OnItemClickListener, XListView.IXListViewListener {
    private EditText etInput;
    private XListView xListView;
    private List<SysMsgResponse.SysMsg> list;
    private AdapterFeedBackMsg adapter;

    private TextView tvEmpty;

    /**
     * Cleared by the first refresh or load-more and never set again, so later reloads run without
     * the loading overlay.
     */
    private boolean showLoadDataLayout = true;
    private LoadDataLayout loadDataLayout;

    /**
     * Page counter that getSysMsg turns into currentPage; a value of 1 tells the success callback
     * to replace the list.
     */
    private int page = 1;
    /**
     * Filled from the "type" intent extra and sent as eventTypes; it is null if the caller passed
     * no extra.
     */
    private String msgType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        // This screen uses ac_feedback_msg with its own list id, and unlike the ac_list screens it
        // sets no divider.
        setContentView(R.layout.ac_feedback_msg);
        initView();
        getSysMsg();
    }

    private void initView() {
        setTitles("帮助与反馈");
        msgType = getIntent().getStringExtra("type");
        etInput = (EditText) findViewById(R.id.et_feedback_msg_input);
        xListView = (XListView) findViewById(R.id.xlv_feedback_msg);
        list = new ArrayList<>();
        adapter = new AdapterFeedBackMsg(this, list);
        xListView.setAdapter(adapter);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
        tvEmpty = (TextView) findViewById(R.id.empty);
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying from the empty view always starts again at the first page, so the list
                // is rebuilt rather than extended.
                page = 1;
                getSysMsg();
            }
        });
        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                page = 1;
                getSysMsg();
            }
        });
    }

    /**
     * 消息通知列表
     */
    private void getSysMsg() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> param = new HashMap<>();
        // Same endpoint, page size and paging as the other notice lists; only type differs here,
        // and eventTypes comes from the caller.
        param.put("type", "1");
        param.put("eventTypes", msgType);
        param.put("pageSize", "20");
        param.put("currentPage", String.valueOf(page));
        String url = "https://apis.app.example/xwjk-member/api/member/message/notice/list";
        AsynHttpRequest.httpGet(false, this, url, param,
                SysMsgResponse.class, new JsonHttpRepSuccessListener<SysMsgResponse>() {
                    @Override
                    public void onRequestSuccess(SysMsgResponse obj, String describe) {
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            // Checked when the response arrives, so whatever page value is current
                            // at that moment decides between replacing and appending.
                            if (page == 1) {
                                list.clear();
                            }
                            list.addAll(obj.data);
                            adapter.notifyDataSetChanged();
                            Utils.onLoad(true, obj.data.size(), xListView);
                            xListView.setEmptyView(tvEmpty);
                        } catch (Exception e) {
                            // Exceptions are only printed, and the status layout has already been
                            // set to SUCCESS by this point.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String describe) {
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        // The server's describe text is shown as the error message; rows already
                        // in the list are kept.
                        loadDataLayout.setErrorText(describe);
                        Utils.onLoad(false, 0, xListView);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int statusCode, byte[] rawData, Map<String, String> headers) {
                        // Every transport failure maps to the no-network state, whatever isNoNet
                        // or statusCode say.
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                        Utils.onLoad(false, 0, xListView);
                    }
                }
        );
    }

    /**
     * The listener is registered in initView but does nothing, so feedback rows open no detail
     * screen.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        page = 1;
        getSysMsg();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        // The next page number is written before the request because getSysMsg reads page to build
        // currentPage.
        page++;
        getSysMsg();
    }

    /**
     * Takes a View so it can serve as a click handler; it opens the feedback-type screen through
     * the swipe-back helper.
     */
    public void goFeedBack(View v) {
        mSwipeBackHelper.forward(FeedBackTypeAc.class);
    }
}
