/*
 * Shows a pull-to-refresh list backed by AdapterReport under the title 总结报告, and the screen sends
 * no request of its own. onCreate registers the activity with the application and builds the
 * views. The status layout is put straight into its success state. Two chained half-second delays
 * then start a refresh on the list and afterwards report a failed load with zero rows through
 * Utils.onLoad.
 */
package com.oblatra.xwjk.mine;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.ganxin.library.LoadDataLayout;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.adapter.AdapterReport;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.XListView;

/**
 * 总结报告
 */

public class TotalReportAc extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

    private XListView xListView;
    private AdapterReport adapterReport;

    //***************************** 网络加载状态布局 *****************************
    private LoadDataLayout loadDataLayout;        //刷新布局
    private final boolean showLoadDataLayout = true;    //首次刷新是否显示布局

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.ac_list);
        initView();
    }

    private void initView() {
        setTitles("总结报告");

        xListView = (XListView) findViewById(R.id.xlv_list);
        adapterReport = new AdapterReport(TotalReportAc.this);
        // Rows are separated by a 20 dp band in a solid color, converted to pixels with
        // Utils.dp2px.
        xListView.setDivider(new ColorDrawable(0xfff5f5f5));
        xListView.setDividerHeight(Utils.dp2px(this, 20.0F));
        xListView.setAdapter(adapterReport);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);

        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        // Set to success at once, so the list rather than a loading state is visible from the
        // start.
        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {

            }
        });

        findViewById(R.id.empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        //***************************** 刷新 *****************************
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 500 ms after setup on the main thread, because the Handler is created
                // during onCreate.
                xListView.autoRefresh();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs 500 ms after autoRefresh, about one second after setup, and reports
                        // an unsuccessful load with zero rows.
                        Utils.onLoad(false, 0, xListView);
                    }
                }, 500);
            }
        }, 500);

    }

    @Override
    public void onRefresh() {
        // Only shows a toast; nothing is loaded into the adapter.
        Utils.showToast(this, "aaaaaaaaaaaaaaaaa");
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
