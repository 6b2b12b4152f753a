/*
 * Lists the members the user manages in a pull-to-refresh list, fetched 20 per page. page and
 * showLoadDataLayout are shared by the first load, pull refresh, load-more and the return from
 * AddMemberActivity. Page 1 replaces the list, while later pages are appended. The full-screen
 * loading state appears only until the first refresh, load-more or return resets
 * showLoadDataLayout. A RESULT_OK from the add screen under request code 0 reloads from page 1 and
 * passes RESULT_OK on to this activity's caller.
 */
package com.oblatra.xwjk.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ganxin.library.LoadDataLayout;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.adapter.AdapterMemberManage;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.MemberManageListResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the XListView listener so pull-down calls onRefresh and pull-up calls onLoadMore.
 */
public class MemberManageActivity extends BaseActivity implements XListView.IXListViewListener{

    private XListView xListView;
    private AdapterMemberManage adapterMemberManage;

    private List<MemberManageListResponse.MemberManageList> list;

    /**
     * One-based page number, sent as currentPage. It is reset to 1 on refresh and on a successful
     * add, and incremented before each load-more request.
     */
    private int page = 1;
    /**
     * True only for the first load, since every later trigger sets it to false and nothing sets it
     * back.
     */
    private boolean showLoadDataLayout = true;
    private LoadDataLayout loadDataLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_member_manage);
        initView();
        getMemberList();
    }

    private void initView(){
        setTitles("成员管理");
        xListView = findViewById(R.id.xlv_member_manage_list);
        list = new ArrayList<>();
        adapterMemberManage = new AdapterMemberManage(this,list);
        xListView.setAdapter(adapterMemberManage);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Load-more starts disabled, and only pull-to-refresh is active at first.
        xListView.setPullLoadEnable(false);
        loadDataLayout = findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getMemberList();
            }
        });
        findViewById(R.id.btn_member_manage_add).setOnClickListener(this);
    }

    public void getMemberList(){
        if (showLoadDataLayout){
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String,String> paramMap = new HashMap<>();
        // For example, the second load-more after a refresh sends currentPage "3" and showCount
        // "20".
        paramMap.put("currentPage",String.valueOf(page));
        paramMap.put("showCount","20");
        AsynHttpRequest.httpGet(false, this, "https://apis.app.example/xwjk-member/api/member/scale/memberList", paramMap, MemberManageListResponse.class,
                new JsonHttpRepSuccessListener<MemberManageListResponse>() {
                    @Override
                    public void onRequestSuccess(MemberManageListResponse obj, String describe) {
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            // Only page 1 replaces the list. For example, a refresh clears it, and
                            // the next load-more appends up to 20 more rows.
                            if (page == 1) {
                                list.clear();
                            }
                            // A null data list is treated as an empty page.
                            int size = obj.data == null ? 0 : obj.data.size();
                            if (obj.data != null) {
                                list.addAll(obj.data);
                            }
                            adapterMemberManage.notifyDataSetChanged();
                            // Passes the number of rows received on this page, 0 when data was
                            // null, along with the success flag.
                            Utils.onLoad(true,size,xListView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String describe) {
                        // The error view replaces the screen even when earlier pages are already
                        // listed, such as on a failed load-more.
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(describe);
                        Utils.onLoad(false,0,xListView);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                        Utils.onLoad(false,0,xListView);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the one used when onClick opens AddMemberActivity.
        if(requestCode == 0 && resultCode == Activity.RESULT_OK){
            // Tells this activity's caller that the member list changed.
            setResult(Activity.RESULT_OK);
            // Scrolls to the top, because reloading page 1 replaces the whole list.
            xListView.setSelection(0);
            showLoadDataLayout = false;
            page = 1;
            getMemberList();
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_member_manage_add){
            mSwipeBackHelper.forward(AddMemberActivity.class,0);
        }
    }

    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        page = 1;
        getMemberList();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        page++;
        getMemberList();
    }
}
