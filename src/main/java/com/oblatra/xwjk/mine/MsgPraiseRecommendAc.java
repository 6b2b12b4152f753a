/*
 * Shows like and recommendation notices, fetched from the member notice list with type "2" and the
 * intent's "type" extra as eventTypes, twenty per page. After initView wires the views, getSysMsg
 * loads the current page, replacing the rows on page 1 and appending them afterwards. Pull, retry
 * and load-more only adjust page and the overlay flag before calling getSysMsg again. A tapped row
 * with a link opens WebAc with a URL finished by Utils.getJumpUrl.
 */
package com.oblatra.xwjk.mine;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.activity.WebAc;
import com.oblatra.xwjk.adapter.AdapterPraiseRecommendMsg;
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
 * @ClassName MsgPraiseRecommendAc
 * @Description 赞和推荐
 */
public class MsgPraiseRecommendAc extends BaseActivity implements
        AdapterView.OnItemClickListener, XListView.IXListViewListener {
    private XListView xListView;
    private List<SysMsgResponse.SysMsg> list;
    private AdapterPraiseRecommendMsg adapter;

    private TextView tvEmpty;

    /**
     * Controls only the LOADING overlay; once a refresh or load-more sets it to false, it stays
     * false for the activity's life.
     */
    private boolean showLoadDataLayout = true;
    private LoadDataLayout loadDataLayout;

    /**
     * 1-based page sent as currentPage; the success callback compares it with 1 when the response
     * arrives.
     */
    private int page = 1;
    /**
     * Set from the "type" intent extra, possibly null, and forwarded as eventTypes on every
     * request.
     */
    private String msgType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.ac_list);
        initView();
        getSysMsg();
    }

    private void initView() {
        setTitles("赞和推荐");
        // Read before any request is sent, because onCreate calls getSysMsg only after initView
        // returns.
        msgType = getIntent().getStringExtra("type");
        xListView = (XListView) findViewById(R.id.xlv_list);
        list = new ArrayList<>();
        adapter = new AdapterPraiseRecommendMsg(this, list);
        xListView.setDivider(new ColorDrawable(0xFF999999));
        xListView.setDividerHeight(2);
        xListView.setAdapter(adapter);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Pull-to-refresh is on from the start and load-more is off; Utils.onLoad is handed each
        // response's outcome and count.
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
        tvEmpty = (TextView) findViewById(R.id.empty);
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 1;
                // Tapping the empty view resets to page 1, so a retry replaces rather than extends
                // the list.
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
        // The overlay shows only on loads made before any pull gesture, such as the first one from
        // onCreate.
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
                            // On page 1 the old rows are cleared before the new ones are added.
                            // For example, a refresh returning 20 items after 40 were shown leaves
                            // 20.
                            if (page == 1) {
                                list.clear();
                            }
                            list.addAll(obj.data);
                            adapter.notifyDataSetChanged();
                            Utils.onLoad(true, obj.data.size(), xListView);
                            // The empty view is tied to the list only after a response, so it
                            // stays out of the way during the first load.
                            xListView.setEmptyView(tvEmpty);
                        } catch (Exception e) {
                            // Exceptions are printed and swallowed, and SUCCESS has already been
                            // set on the status layout.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String describe) {
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        // The describe text from the failed response is what the error state
                        // displays.
                        loadDataLayout.setErrorText(describe);
                        Utils.onLoad(false, 0, xListView);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int statusCode, byte[] rawData, Map<String, String> headers) {
                        // Any transport error shows the no-network state, with no check of
                        // isNoNet.
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                        Utils.onLoad(false, 0, xListView);
                    }
                }
        );
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is shifted by one for the list header
        if (!TextUtils.isEmpty(list.get(position - 1).linkUrl)) {
            // The message's linkUrl goes after '#' on the web page base, and Utils.getJumpUrl then
            // receives that URL with the stored preferences to build the final one.
            String webUrl = "https://web.app.example/agyx/index.html#" + list.get(position - 1).linkUrl;
            webUrl = Utils.getJumpUrl(webUrl, preferences);
            // The row's title is passed as the web page title, and the forward call receives an
            // extra argument of 0.
            mSwipeBackHelper.forward(new Intent(this, WebAc.class).
                    putExtra("title", list.get(position - 1).title)
                    .putExtra("url", webUrl), 0);
        }
    }

    @Override
    public void onRefresh() {
        // Refresh turns the overlay off for good and reloads from page 1.
        showLoadDataLayout = false;
        page = 1;
        getSysMsg();
    }

    @Override
    public void onLoadMore() {
        // The page is incremented before getSysMsg reads it for currentPage.
        showLoadDataLayout = false;
        page++;
        getSysMsg();
    }
}
