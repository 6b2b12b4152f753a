/*
 * Report list screen. It shows an XListView backed by AdapterFile, with pull refresh enabled and
 * load more disabled. Tapping any row opens FileDetailsActivity without passing which row was
 * chosen. The refresh, load-more, reload and empty-view click handlers have empty bodies, so none
 * of them changes what is shown.
 */
package com.oblatra.xwjk.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ganxin.library.LoadDataLayout;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.adapter.AdapterFile;
import com.oblatra.xwjk.view.XListView;

/**
 * 查看报告
 */
public class FileActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    private XListView xListView;
    private LoadDataLayout loadDataLayout;
    private boolean showLoadDataLayout = true;
    private AdapterFile adapterFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with the DemoApplication instance right after super.onCreate and before the
        // layout is set.
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_list);
        initView();
    }

    private void initView() {
        setTitles("报告列表");
        xListView = findViewById(R.id.xlv_list);
        adapterFile = new AdapterFile(this);

        xListView.setAdapter(adapterFile);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);

        loadDataLayout = findViewById(R.id.loadDataLayout);
        // No request runs before display, so the layout goes straight to SUCCESS and the list is
        // visible at once.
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mSwipeBackHelper.forward(FileDetailsActivity.class);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }
}
