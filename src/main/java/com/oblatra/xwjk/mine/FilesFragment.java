/*
 * Shows four entries for a user's records. Each click opens WebAc in the hosting activity with a
 * title and a web page URL whose query carries the stored token and user id. The view is inflated
 * once and kept in a field, so the same hierarchy and listeners are reused. The host must be a
 * BaseInitActivity, because navigation goes through its mSwipeBackHelper.
 */
package com.oblatra.xwjk.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragment;
import com.oblatra.xwjk.activity.WebAc;
import com.oblatra.xwjk.section.base.BaseInitActivity;

/**
 * 档案管理-档案
 */
public class FilesFragment extends BaseFragment {

    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is cached in a field, so when onCreateView runs again it returns the same view
        // rather than inflating and wiring a new one.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_files, null);
            initView(view);
        }
        return view;
    }

    private void initView(View view) {
        // The fragment itself is the listener; clicks land in onClick below, which picks the page
        // by view id.
        view.findViewById(R.id.layout_files_info).setOnClickListener(this);
        view.findViewById(R.id.layout_files_silk).setOnClickListener(this);
        view.findViewById(R.id.layout_files_report).setOnClickListener(this);
        view.findViewById(R.id.layout_files_health).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Ids not listed here fall through with no action after the base class has handled the
        // click.
        switch (v.getId()) {
            case R.id.layout_files_info: // 编辑资料
                // The user id is sent twice, as uid and as zfg_id. The four cases differ only in
                // the page path and the title passed to WebAc.
                String url1 = "https://wx.service.example/agyx/index.html#/pages/my/edit-info/edit-info?from=app&SOURCE=APP&token="
                        + preferences.getToken() + "&uid=" + preferences.getUserId() + "&zfg_id="
                        + preferences.getUserId() + "&code=OAUTH_CODE_PLACEHOLDER&state=123";
                ((BaseInitActivity) activity).mSwipeBackHelper.forward(new Intent(activity, WebAc.class).putExtra("title", "编辑资料")
                        .putExtra("url", url1), 0);
                break;
            case R.id.layout_files_silk: // 病历档案
                String url2 = "https://wx.service.example/agyx/index.html#/pages/zzz/physicalCheck/wqbl?from=app&SOURCE=APP&token="
                        + preferences.getToken() + "&uid=" + preferences.getUserId() + "&zfg_id="
                        + preferences.getUserId() + "&code=OAUTH_CODE_PLACEHOLDER&state=123";
                ((BaseInitActivity) activity).mSwipeBackHelper.forward(new Intent(activity, WebAc.class).putExtra("title", "病历档案")
                        .putExtra("url", url2), 0);
                break;
            case R.id.layout_files_report: // 报告管理
                String url3 = "https://wx.service.example/agyx/index.html#/pages/my/report/report?from=app&SOURCE=APP&token="
                        + preferences.getToken() + "&uid=" + preferences.getUserId() + "&zfg_id="
                        + preferences.getUserId() + "&code=OAUTH_CODE_PLACEHOLDER&state=123";
                ((BaseInitActivity) activity).mSwipeBackHelper.forward(new Intent(activity, WebAc.class).putExtra("title", "报告管理")
                        .putExtra("url", url3), 0);
                break;
            case R.id.layout_files_health: // 健康档案
                // This page is on a different host from the other three but takes the same query
                // parameters.
                String url4 = "https://api.service.example/app/index.html#/pages/project/healthFiles/healthFiles?from=app&SOURCE=APP&token="
                        + preferences.getToken() + "&uid=" + preferences.getUserId() + "&zfg_id="
                        + preferences.getUserId() + "&code=OAUTH_CODE_PLACEHOLDER&state=123";
                ((BaseInitActivity) activity).mSwipeBackHelper.forward(new Intent(activity, WebAc.class).putExtra("title", "健康档案")
                        .putExtra("url", url4), 0);
                break;
        }
    }
}
