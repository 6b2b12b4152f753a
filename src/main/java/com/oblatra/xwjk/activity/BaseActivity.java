/*
 * Base for the app's screens: it creates the swipe-back helper and preferences, and gives
 * subclasses helpers that fill the shared title bar and send right-side clicks to onClick. The
 * title helpers look views up by id, so they must be called after setContentView with a layout
 * that contains the title bar.
 */
package com.oblatra.xwjk.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.tools.MyPreferences;
import com.oblatra.xwjk.tools.StatusBarUtil;

import cn.bingoogolapple.swipebacklayout.BGASwipeBackHelper;

/**
 * Activity的基类：页面跳转、本地数据、标题栏
 * 标题栏：左边返回（onClick="back"），中间 tv_view_title，右边 flayout_view_title 里的 tv_view_title_menu。
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    public BGASwipeBackHelper mSwipeBackHelper;
    public MyPreferences preferences;
    public TextView titleTv;
    public TextView rightTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both are assigned before super.onCreate, so subclasses can use them as soon as their own
        // super call returns.
        mSwipeBackHelper = new BGASwipeBackHelper(this);
        preferences = MyPreferences.getInstance(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * 设置标题；标题栏右边的点击交给 onClick
     */
    public void setTitles(String title) {
        setStatusBarHeight();
        // Subclasses later update titleTv directly, so setTitles must be called first or it stays
        // null.
        titleTv = findViewById(R.id.tv_view_title);
        titleTv.setText(title);
        // Clicks on the right-hand area reach onClick, where subclasses tell them apart by view
        // id.
        findViewById(R.id.flayout_view_title).setOnClickListener(this);
    }

    /**
     * 设置右边文字
     */
    public void setRightMenu(String menu) {
        rightTv = findViewById(R.id.tv_view_title_menu);
        rightTv.setText(menu);
        findViewById(R.id.flayout_view_title).setOnClickListener(this);
    }

    /**
     * 设置右边图标
     */
    public void setRightIcon(int resId) {
        rightTv = findViewById(R.id.tv_view_title_menu);
        rightTv.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        findViewById(R.id.flayout_view_title).setOnClickListener(this);
    }

    /**
     * 内容画在状态栏下面时，标题栏让出状态栏的高度
     */
    public void setStatusBarHeight() {
        View title = findViewById(R.id.layout_view_title);
        // Top padding is added only when the window is laid out under the status bar. setPadding
        // also sets the other three sides to 0.
        if (title != null && (getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0)
            title.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);
    }

    /**
     * Android 8.0 不许透明或浮动主题的页面固定方向，这类系统上不换主题、不设全屏
     */
    public boolean isStrangePhone() {
        // True only on API 26; API 27 is not included.
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.O;
    }

    /**
     * 标题栏返回
     */
    public void back(View view) {
        // Reached through the layout's onClick attribute, so it must stay public with a single
        // View parameter.
        finish();
    }

    /**
     * Empty, so subclasses can safely call super.onClick.
     */
    @Override
    public void onClick(View v) {

    }
}
