/*
 * Shows new-follower notices from the member notice list, requested with type "2" and the intent's
 * "type" extra as eventTypes, twenty per page. initView builds the list and the retry hooks, and
 * onCreate then fetches page 1. Refresh, retry and load-more all go through getSysMsg after the
 * page field has been adjusted. The success handler rebuilds the list on page 1 and appends on
 * later pages, and tapped rows open nothing.
 */
package com.oblatra.xwjk.mine;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.adapter.AdapterFunsMsg;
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
 * @ClassName MsgFunsAc
 * @Description 新粉丝
 */
public class MsgFunsAc extends BaseActivity implements
        AdapterView.OnItemClickListener, XListView.IXListViewListener {
    private XListView xListView;
    private List<SysMsgResponse.SysMsg> list;
    private AdapterFunsMsg adapter;

    private TextView tvEmpty;

    /**
     * True only until the first refresh or load-more, after which no request shows the full-screen
     * loading state again.
     */
    private boolean showLoadDataLayout = true;
    private LoadDataLayout loadDataLayout;

    /**
     * Current page, starting at 1; load-more increments it and every other entry point resets it
     * to 1.
     */
    private int page = 1;
    private String msgType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        // Shares the ac_list layout, so the list, empty view and status layout ids are the same as
        // on the comment screen.
        setContentView(R.layout.ac_list);
        initView();
        getSysMsg();
    }

    private void initView() {
        setTitles("新粉丝");
        msgType = getIntent().getStringExtra("type");
        xListView = (XListView) findViewById(R.id.xlv_list);
        list = new ArrayList<>();
        adapter = new AdapterFunsMsg(this, list);
        // Opaque grey divider, 2 pixels high, between follower rows.
        xListView.setDivider(new ColorDrawable(0xFF999999));
        xListView.setDividerHeight(2);
        xListView.setAdapter(adapter);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Load-more is off until Utils.onLoad changes the list state after a response.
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
                // A reload from the error or no-network state begins again at page 1 and replaces
                // the current rows.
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
            // The loading status is set only while the flag is still true, so the first load shows
            // the overlay and pull-triggered loads do not.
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
                            // For example, a refresh at page 1 returning 3 followers leaves
                            // exactly 3 rows, while page 2 adds its rows after the existing ones.
                            if (page == 1) {
                                list.clear();
                            }
                            list.addAll(obj.data);
                            adapter.notifyDataSetChanged();
                            Utils.onLoad(true, obj.data.size(), xListView);
                            // Attaching the empty view here means the empty text only appears once
                            // a response has been applied and the list is still empty.
                            xListView.setEmptyView(tvEmpty);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String describe) {
                        // A server-side failure shows describe in the status layout and leaves
                        // existing rows untouched.
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(describe);
                        Utils.onLoad(false, 0, xListView);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int statusCode, byte[] rawData, Map<String, String> headers) {
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                        // The success flag is false and the count is 0 for Utils.onLoad on any
                        // transport error.
                        Utils.onLoad(false, 0, xListView);
                    }
                }
        );
    }

    /**
     * Rows have no tap action on this screen.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        // Refresh hides the overlay for this and all later loads, then reloads the first page.
        page = 1;
        getSysMsg();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        // Advances the page before calling getSysMsg, which sends it as currentPage.
        page++;
        getSysMsg();
    }
}
