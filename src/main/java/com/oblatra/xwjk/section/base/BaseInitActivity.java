/*
 * Base activity that runs a fixed start-up order: content view, then initIntent, initView,
 * initListener and initData. Only getLayoutId must be given; the other hooks are empty by default.
 * It also offers a lazily built loading dialog and a title setter that looks up the title view
 * itself.
 */
package com.oblatra.xwjk.section.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

/**
 * 模板页面：子类给出布局，按 initIntent、initView、initListener、initData 的顺序初始化
 */
public abstract class BaseInitActivity extends BaseActivity {

    public Activity mContext;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The layout is set before any hook runs, so initIntent and later hooks can already find
        // views; mContext is set first for the same reason.
        setContentView(getLayoutId());
        initIntent(getIntent());
        initView(savedInstanceState);
        initListener();
        initData();
    }

    protected abstract int getLayoutId();

    protected void initIntent(Intent intent) {
    }

    protected void initView(Bundle savedInstanceState) {
    }

    protected void initListener() {
    }

    protected void initData() {
    }

    /**
     * 设置标题（标题栏不让出状态栏高度）
     */
    public void setTitlesNoBar(String title) {
        // The layout must contain tv_view_title; otherwise findViewById returns null and setText
        // throws.
        titleTv = findViewById(R.id.tv_view_title);
        titleTv.setText(title);
        // The right button keeps its own listener (DetailsInfoAc's opens the chat members); setRightMenu/setRightIcon set one.
    }

    public void showLoading() {
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(this).setLoadingText("加载中...");
        loadingDialog.show();
    }

    public void dismissLoading() {
        if (loadingDialog != null)
            loadingDialog.close();
    }
}
