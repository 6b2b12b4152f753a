/*
 * Shows a doctor list in a pull-to-refresh list backed by AdapterSelectDoc, and starts an
 * automatic refresh shortly after the screen opens. The load layout is put into its content state
 * at once. The two delayed runnables in initView then start the list's refresh and end it, while
 * onRefresh answers the pull.
 */
package com.oblatra.xwjk.mine;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.ganxin.library.LoadDataLayout;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.adapter.AdapterSelectDoc;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.XListView;

public class SelectDocAc extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

    private final boolean showLoadDataLayout = true;
    private LoadDataLayout loadDataLayout;
    private XListView xListView;
    private AdapterSelectDoc adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.ac_doc);
        initView();
    }

    private void initView() {
        setTitles("选择医生");
        xListView = (XListView) findViewById(R.id.xlv_doc_list);
        // The adapter is built with only the context; no data list is handed to it here.
        adapter = new AdapterSelectDoc(this);
        xListView.setAdapter(adapter);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Only pull-to-refresh is enabled; load-more stays off.
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        // content shown
        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {

            }
        });
        findViewById(R.id.empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Timing: 500 ms after setup the list auto-refreshes, and 500 ms after that Utils.onLoad
        // is called with false and 0, so the refresh ends about one second after initView runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                xListView.autoRefresh();
                // Each Handler is created on the main thread that runs initView, so both runnables
                // run on that thread and may touch the list views directly.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Utils.onLoad(false, 0, xListView);
                    }
                }, 500);
            }
        }, 500);
    }

    @Override
    public void onRefresh() {
        Utils.showToast(this, "aaaaaaaaaaaaaaaaa");
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
