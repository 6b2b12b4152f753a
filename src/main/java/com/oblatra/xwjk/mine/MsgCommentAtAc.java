/*
 * Shows a paged list of comment and @-mention notices from the member notice-list endpoint, sent
 * with type "2" and the launching intent's "type" extra as eventTypes. onCreate wires the views in
 * initView and then loads page 1 through getSysMsg. Refresh, a tap on the empty view and the
 * status layout's reload all reset page to 1 first, while load-more increments it. Each response
 * replaces the shared list on page 1 and appends to it otherwise. Tapping a notice that has a link
 * opens it in WebAc.
 */
package com.oblatra.xwjk.mine;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.activity.WebAc;
import com.oblatra.xwjk.adapter.AdapterCommentAtMsg;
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
 * @ClassName MsgCommentAtAc
 * @Description 评论和@信息界面
 */
public class MsgCommentAtAc extends BaseActivity implements
        AdapterView.OnItemClickListener, XListView.IXListViewListener {
    private XListView xListView;
    private List<SysMsgResponse.SysMsg> list;
    private AdapterCommentAtMsg adapter;

    private TextView tvEmpty;

    /**
     * Starts true so the first load shows the full-screen loading state; onRefresh and onLoadMore
     * set it to false and nothing sets it back, so after any pull gesture later retries skip that
     * state too.
     */
    private boolean showLoadDataLayout = true;
    private LoadDataLayout loadDataLayout;

    /**
     * 1-based page number sent as currentPage; the callbacks read this field when a response
     * arrives, not the value that was sent.
     */
    private int page = 1;
    /**
     * Copied from the intent extra "type" in initView; it is null when the extra is absent and is
     * sent as eventTypes unchanged.
     */
    private String msgType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.ac_list);
        initView();
        // initView must run first, because getSysMsg and its callbacks use loadDataLayout, list,
        // adapter and xListView, which are null until it does.
        getSysMsg();
    }

    private void initView() {
        setTitles("评论和@");
        msgType = getIntent().getStringExtra("type");
        xListView = (XListView) findViewById(R.id.xlv_list);
        list = new ArrayList<>();
        adapter = new AdapterCommentAtMsg(this, list);
        xListView.setDivider(new ColorDrawable(0xFF999999));
        xListView.setDividerHeight(2);
        xListView.setAdapter(adapter);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Load-more starts disabled; after each response, Utils.onLoad receives the outcome and
        // the number of items returned.
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
        tvEmpty = (TextView) findViewById(R.id.empty);
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        param.put("type", "2");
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
                            // Only page 1 replaces the rows. For example, a first page of 20
                            // followed by a load-more of 5 shows 25 rows, and a later refresh
                            // clears back to the new first page.
                            if (page == 1) {
                                list.clear();
                            }
                            list.addAll(obj.data);
                            adapter.notifyDataSetChanged();
                            Utils.onLoad(true, obj.data.size(), xListView);
                            // The empty view is attached only after a response has been applied,
                            // so it cannot stand in for the list while the first request is
                            // loading.
                            xListView.setEmptyView(tvEmpty);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String describe) {
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(describe);
                        Utils.onLoad(false, 0, xListView);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int statusCode, byte[] rawData, Map<String, String> headers) {
                        // isNoNet and statusCode are not checked, so every transport-level failure
                        // shows the no-network state.
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                        Utils.onLoad(false, 0, xListView);
                    }
                }
        );
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is looked up through the list view's own adapter, so any header rows are
        // accounted for without shifting position by hand.
        SysMsgResponse.SysMsg sysMsg = (SysMsgResponse.SysMsg) parent.getItemAtPosition(position);
        if (!Utils.isEmpty(sysMsg.linkUrl)) {
            // The notice's linkUrl becomes the page fragment, followed by SOURCE=APP, the user id
            // twice (as uid and zfg_id) and the stored token.
            String webUrl = "https://web.app.example/agyx/index.html#" + sysMsg.linkUrl
                    + "&SOURCE=APP&uid=" + preferences.getUserId()
                    + "&zfg_id=" + preferences.getUserId()
                    + "&token=" + preferences.getToken();
            mSwipeBackHelper.forward(new Intent(this, WebAc.class)
                    .putExtra("title", "")
                    .putExtra("url", webUrl));
        }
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
        page++;
        getSysMsg();
    }
}
