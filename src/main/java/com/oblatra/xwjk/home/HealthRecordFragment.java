/*
 * Shows a fixed menu of daily health-record entries and opens the page each entry leads to. The
 * layout is inflated once and cached in the view field, and every entry and the scale button send
 * their clicks to onClick. Each web entry builds a page address that carries the stored token and
 * user id, then opens WebAc with a title and that address. The scale button opens a native screen
 * instead and blanks the address, so the final web navigation is skipped.
 */
package com.oblatra.xwjk.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragment;
import com.oblatra.xwjk.activity.BaseFragmentActivity;
import com.oblatra.xwjk.activity.WebAc;
import com.oblatra.xwjk.mine.FatCountActivity;
import com.oblatra.xwjk.mine.SelectDeviceActivity;
import com.oblatra.xwjk.tools.Utils;

/**
 * @describe 每日健康记录
 */
public class HealthRecordFragment extends BaseFragment {
    /**
     * Root view kept for the fragment's lifetime, so later onCreateView calls return it without
     * inflating the layout or adding listeners again.
     */
    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            // Inflated with a null parent, so the root gets no layout params from the container.
            view = inflater.inflate(R.layout.ac_health_record, null);
            initView(view);
        }
        return view;
    }

    /**
     * Thirteen views route their clicks to this fragment: twelve text entries and one button.
     */
    private void initView(View view) {
        setBackHidden(view);
        setTitles(view, "每日健康记录");

        view.findViewById(R.id.tv_health_record_jys).setOnClickListener(this);
        view.findViewById(R.id.tv_health_record_jtz).setOnClickListener(this);
        view.findViewById(R.id.tv_health_record_jwd).setOnClickListener(this);
        view.findViewById(R.id.tv_health_record_jnt).setOnClickListener(this);
        view.findViewById(R.id.tv_health_record_jxt).setOnClickListener(this);
        view.findViewById(R.id.tv_health_record_jxy).setOnClickListener(this);
        view.findViewById(R.id.tv_health_record_fxpg).setOnClickListener(this);
        view.findViewById(R.id.tv_health_record_jkcp).setOnClickListener(this);
        view.findViewById(R.id.tv_health_record_bgjd).setOnClickListener(this);
        view.findViewById(R.id.tv_health_record_bmi).setOnClickListener(this);
        view.findViewById(R.id.tv_health_record_jcdx).setOnClickListener(this);
        view.findViewById(R.id.tv_health_record_bztz).setOnClickListener(this);
        view.findViewById(R.id.btn_health_record_cheng).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then the switch picks the destination.
        super.onClick(v);

        // Both start empty, so a view id that no case matches leaves navUrl empty and the guard
        // after the switch returns without navigating.
        String navUrl = "";
        String title = "";
        // Each web case concatenates the stored token and user id into the query, and sends the
        // user id twice, as uid and zfg_id; for token t1 and user 42 the tail reads
        // token=t1&uid=42&zfg_id=42.
        switch (v.getId()) {
            case R.id.tv_health_record_jys:
                navUrl = "https://apis.demo-health.example/h5/index.html#/pages/tools/recordFood/recordFood?from=app&SOURCE=APP&token=" + preferences.getToken() + "&uid=" + preferences.getUserId() + "&zfg_id=" + preferences.getUserId();
                title = "记饮食";
                break;
            case R.id.tv_health_record_jtz:
                navUrl = "https://apis.demo-health.example/h5/index.html#/pages/tools/recordWeight/recordWeight?from=app&SOURCE=APP&token=" + preferences.getToken() + "&uid=" + preferences.getUserId() + "&zfg_id=" + preferences.getUserId();
                title = "记体重";
                break;
            case R.id.tv_health_record_jwd:
                navUrl = "https://apis.demo-health.example/h5/index.html#/pages/tools/recordGirth/recordGirth?from=app&SOURCE=APP&token=" + preferences.getToken() + "&uid=" + preferences.getUserId() + "&zfg_id=" + preferences.getUserId();
                title = "记围度";
                break;
            case R.id.tv_health_record_jnt:
                navUrl = "https://apis.demo-health.example/h5/index.html#/pages/tools/recordKetone/recordKetone?from=app&SOURCE=APP&token=" + preferences.getToken() + "&uid=" + preferences.getUserId() + "&zfg_id=" + preferences.getUserId();
                title = "记尿酮";
                break;
            case R.id.tv_health_record_jxt:
                navUrl = "https://apis.demo-health.example/h5/index.html#/pages/tools/recordSugar/recordSugar?from=app&SOURCE=APP&token=" + preferences.getToken() + "&uid=" + preferences.getUserId() + "&zfg_id=" + preferences.getUserId();
                title = "记血糖";
                break;
            case R.id.tv_health_record_jxy:
                navUrl = "https://apis.demo-health.example/h5/index.html#/pages/tools/recordPressure/recordPressure?from=app&SOURCE=APP&token=" + preferences.getToken() + "&uid=" + preferences.getUserId() + "&zfg_id=" + preferences.getUserId();
                title = "记血压";
                break;
            // This case and the jcdx and bztz cases load pages from a different host and page
            // bundle than the other web entries.
            case R.id.tv_health_record_fxpg:
                navUrl = "https://wx.demo-health.example/agyx/index.html#/pages/fxpj/fxpj?from=app&SOURCE=APP&token=" + preferences.getToken() + "&uid=" + preferences.getUserId() + "&zfg_id=" + preferences.getUserId();
                title = "风险评估";
                break;
            case R.id.tv_health_record_jkcp:
                navUrl = "https://apis.demo-health.example/h5/index.html#/pages/tools/healthAssess/healthAssess?from=app&SOURCE=APP&token=" + preferences.getToken() + "&uid=" + preferences.getUserId() + "&zfg_id=" + preferences.getUserId();
                title = "健康评测";
                break;
            case R.id.tv_health_record_bgjd:
                navUrl = "https://apis.demo-health.example/h5/index.html#/pages/project/reportRead/reportRead?from=app&SOURCE=APP&token=" + preferences.getToken() + "&uid=" + preferences.getUserId() + "&zfg_id=" + preferences.getUserId();
                title = "报告解读";
                break;
            case R.id.tv_health_record_bmi:
                navUrl = "https://apis.demo-health.example/h5/index.html#/pages/tools/bodyNum/bodyNum?from=app&SOURCE=APP&token=" + preferences.getToken() + "&uid=" + preferences.getUserId() + "&zfg_id=" + preferences.getUserId();
                title = "BMI";
                break;
            case R.id.tv_health_record_jcdx:
                navUrl = "https://wx.demo-health.example/agyx/index.html#/pages/tool/jcdx/jcdx?from=app&SOURCE=APP&token=" + preferences.getToken() + "&uid=" + preferences.getUserId() + "&zfg_id=" + preferences.getUserId();
                title = "基础代谢";
                break;
            case R.id.tv_health_record_bztz:
                navUrl = "https://wx.demo-health.example/agyx/index.html#/pages/tool/bztz/bztz?from=app&SOURCE=APP&token=" + preferences.getToken() + "&uid=" + preferences.getUserId() + "&zfg_id=" + preferences.getUserId();
                title = "标准体重";
                break;
            // The scale button navigates natively and leaves both values empty, so the guard after
            // the switch returns before any WebAc launch.
            case R.id.btn_health_record_cheng:
                title = "";
                navUrl = "";
                // A non-empty stored device selection goes straight to FatCountActivity; with
                // none, the device picker opens with isFirst set to true.
                if (!Utils.isEmpty(preferences.getDeviceSelect())) {
                    ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(FatCountActivity.class);
                } else {
                    ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, SelectDeviceActivity.class).putExtra("isFirst", true));
                }
                break;
        }
        // Only web entries get past this guard; WebAc receives the title and url extras, and 0 is
        // passed to forward as well.
        if (Utils.isEmpty(navUrl)) return;
        ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, WebAc.class).putExtra("title", title).putExtra("url", navUrl), 0);
    }
}
