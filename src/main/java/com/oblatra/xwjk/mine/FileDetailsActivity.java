/*
 * Report details screen: a GridView that uses AdapterArticlePics over a list of image strings,
 * with the loading layout set straight to its success state. The list starts empty, no code here
 * adds to it, and the reload handler has an empty body.
 */
package com.oblatra.xwjk.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.ganxin.library.LoadDataLayout;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.adapter.AdapterArticlePics;

import java.util.ArrayList;
import java.util.List;

/**
 * 报告详情
 */
public class FileDetailsActivity extends BaseActivity {
    private GridView gridView;
    private List<String> list;
    private AdapterArticlePics adapterArticlePics;
    private LoadDataLayout loadDataLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_file_details);
        initView();
    }

    private void initView() {
        setTitles("报告详情");
        gridView = findViewById(R.id.gv_file_details);
        list = new ArrayList<>();
        adapterArticlePics = new AdapterArticlePics(this, list, "");
        gridView.setAdapter(adapterArticlePics);

        loadDataLayout = findViewById(R.id.loadDataLayout);
        // Nothing is fetched before display, so the layout goes straight to SUCCESS and the grid
        // is visible at once.
        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View view, int status) {

            }
        });
    }
}
