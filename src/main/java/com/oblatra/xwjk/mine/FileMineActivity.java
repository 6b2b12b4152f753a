/*
 * Screen for a user-made report group. It has a title, a right-hand "上传报告" text menu, and an
 * XListView backed by AdapterFile with pull refresh on and load more off. Unlike FileActivity it
 * registers no row click listener. The loading layout starts in its success state. The refresh,
 * load-more, reload and empty-view handlers have empty bodies.
 */
package com.oblatra.xwjk.mine;

import android.os.Bundle;
import android.view.View;

import com.ganxin.library.LoadDataLayout;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.adapter.AdapterFile;
import com.oblatra.xwjk.view.XListView;

/**
 * 分组 查看报告
 */
public class FileMineActivity extends BaseActivity implements XListView.IXListViewListener {
    private XListView xListView;
    private LoadDataLayout loadDataLayout;
    private boolean showLoadDataLayout = true;
    private AdapterFile adapterFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_list);
        initView();
    }

    private void initView() {
        setTitles("自建分组名");
        setRightMenu("上传报告");
        xListView = findViewById(R.id.xlv_list);
        adapterFile = new AdapterFile(this);

        xListView.setAdapter(adapterFile);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);

        loadDataLayout = findViewById(R.id.loadDataLayout);
        // No request runs before display, so the list is shown straight away instead of a loading
        // state.
        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View view, int status) {

            }
        });
        findViewById(R.id.empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        // All real click handling is left to the base class.
        super.onClick(view);
        view.getId();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }
}
