/*
 * Report management screen: a report list with a plus icon in the title bar that opens a popup
 * with two options. onClick sends title-bar clicks to showPopupWindow, which builds the popup on
 * first use and reuses it afterwards. Each option opens UploadFileActivity or FileMineActivity and
 * then dismisses the popup. Tapping any list row opens FileActivity. The list's refresh,
 * load-more, reload and empty-view handlers have empty bodies.
 */
package com.oblatra.xwjk.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.ganxin.library.LoadDataLayout;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.adapter.AdapterFileManage;
import com.oblatra.xwjk.view.XListView;

/**
 * 报告管理
 */
public class FileManageActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    private XListView xListView;
    private LoadDataLayout loadDataLayout;
    private boolean showLoadDataLayout = true;
    private AdapterFileManage adapterFileManage;
    private PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_list);
        initView();
    }

    private void initView() {
        setTitles("报告管理");
        setRightIcon(R.drawable.tinajia);
        xListView = findViewById(R.id.xlv_list);
        adapterFileManage = new AdapterFileManage(this);

        xListView.setAdapter(adapterFileManage);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);

        loadDataLayout = findViewById(R.id.loadDataLayout);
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

    private void showPopupWindow() {
        // The popup is built once and kept in the field, so later clicks only show the same window
        // again with the same listeners.
        if (popupWindow == null) {
            View popupWindowView = LayoutInflater.from(this).inflate(R.layout.view_file_add, null);
            // The last argument makes the popup focusable, so it receives key events such as Back,
            // which dismisses it.
            popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setTouchable(true);
            // Returning false passes every touch on to the popup's normal handling.
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            //设置点击外的地方是否消失
            popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.touming));
            popupWindowView.findViewById(R.id.tv_file_add_upload).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each option navigates first and then dismisses, so returning to this screen
                    // shows it without the popup.
                    mSwipeBackHelper.forward(UploadFileActivity.class);
                    popupWindow.dismiss();
                }
            });
            popupWindowView.findViewById(R.id.tv_file_add_create).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSwipeBackHelper.forward(FileMineActivity.class);
                    popupWindow.dismiss();
                }
            });
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
        }
        // The popup is anchored below rightTv, the title-bar view from the base class, and shifted
        // 10 pixels left and 10 pixels up.
        popupWindow.showAsDropDown(rightTv, -10, -10);
    }

    @Override
    public void onClick(View view) {
        // super.onClick runs for every click so the base-class handling is kept, and the title-bar
        // id also opens the popup.
        super.onClick(view);
        int i = view.getId();
        if (i == R.id.flayout_view_title) {
            showPopupWindow();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row position is not used, so every row opens the same screen.
        mSwipeBackHelper.forward(FileActivity.class);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }
}
