/*
 * Shows a panel of daily health-record entries and routes each tap either to an H5 page in WebAc
 * or, for the scale button, to a native device flow. onClick maps the clicked view id to a URL and
 * a title, then forwards a single WebAc intent that carries both. Each URL takes the user's token
 * and user id from preferences as query parameters. The scale button instead checks whether a
 * device has been chosen and opens either the measurement screen or the device picker. It leaves
 * url empty, so the shared WebAc step is skipped.
 */
package com.oblatra.xwjk.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.activity.WebAc;
import com.oblatra.xwjk.mine.FatCountActivity;
import com.oblatra.xwjk.mine.SelectDeviceActivity;
import com.oblatra.xwjk.tools.Utils;

/**
 * 每日健康记录
 */
public class HealthRecordAc extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity with the application-wide activity list before the layout is
        // set.
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.ac_health_record);
        initView();
    }

    private void initView() {
        setTitles("每日健康记录");
        // Every entry, including the scale button, is routed to the same onClick.
        findViewById(R.id.tv_health_record_jys).setOnClickListener(this); //记饮食
        findViewById(R.id.tv_health_record_jtz).setOnClickListener(this); //记体重
        findViewById(R.id.tv_health_record_jwd).setOnClickListener(this); //记围度
        findViewById(R.id.tv_health_record_jnt).setOnClickListener(this); //记尿酮
        findViewById(R.id.tv_health_record_jxt).setOnClickListener(this); //记血糖
        findViewById(R.id.tv_health_record_jxy).setOnClickListener(this); //记血压
        findViewById(R.id.tv_health_record_fxpg).setOnClickListener(this); //风险评估
        findViewById(R.id.tv_health_record_jkcp).setOnClickListener(this); //健康测评
        findViewById(R.id.tv_health_record_bgjd).setOnClickListener(this); //报告解读
        findViewById(R.id.tv_health_record_bmi).setOnClickListener(this); //BMI
        findViewById(R.id.tv_health_record_jcdx).setOnClickListener(this); //基础代谢
        findViewById(R.id.tv_health_record_bztz).setOnClickListener(this); //标准体重
        findViewById(R.id.btn_health_record_cheng).setOnClickListener(this); //秤
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first for every click, before the ids below are matched.
        super.onClick(v);
        int i = v.getId();
        // url stays empty for any id not matched below, and an empty url makes the method return
        // before WebAc opens.
        String url = "";
        String title = "";
        if (i == R.id.tv_health_record_jys) {
            // Each URL is a hash-routed H5 page. The token and user id are concatenated into it as
            // they are, and the user id is sent twice, as uid and zfg_id.
            url = "https://api.health.example/hrjk/index.html#/pages/tools/recordFood/recordFood?from=app&SOURCE=APP&token=" + preferences.getToken() + "&uid=" + preferences.getUserId() + "&zfg_id=" + preferences.getUserId();
            title = "记饮食";

        } else if (i == R.id.tv_health_record_jtz) {
            url = "https://api.health.example/hrjk/index.html#/pages/tools/recordWeight/recordWeight?from=app&SOURCE=APP&token=" + preferences.getToken() + "&uid=" + preferences.getUserId() + "&zfg_id=" + preferences.getUserId();
            title = "记体重";

        } else if (i == R.id.tv_health_record_jwd) {
            url = "https://api.health.example/hrjk/index.html#/pages/tools/recordGirth/recordGirth?from=app&SOURCE=APP&token=" + preferences.getToken() + "&uid=" + preferences.getUserId() + "&zfg_id=" + preferences.getUserId();
            title = "记围度";

        } else if (i == R.id.tv_health_record_jnt) {
            url = "https://api.health.example/hrjk/index.html#/pages/tools/recordKetone/recordKetone?from=app&SOURCE=APP&token=" + preferences.getToken() + "&uid=" + preferences.getUserId() + "&zfg_id=" + preferences.getUserId();
            title = "记尿酮";
        } else if (i == R.id.tv_health_record_jxt) {
            url = "https://api.health.example/hrjk/index.html#/pages/tools/recordSugar/recordSugar?from=app&SOURCE=APP&token=" + preferences.getToken() + "&uid=" + preferences.getUserId() + "&zfg_id=" + preferences.getUserId();
            title = "记血糖";
        } else if (i == R.id.tv_health_record_jxy) {
            url = "https://api.health.example/hrjk/index.html#/pages/tools/recordPressure/recordPressure?from=app&SOURCE=APP&token=" + preferences.getToken() + "&uid=" + preferences.getUserId() + "&zfg_id=" + preferences.getUserId();
            title = "记血压";
        } else if (i == R.id.tv_health_record_fxpg) {
            // Risk assessment, basal metabolism and standard weight are loaded from a different H5
            // host and path layout than the other entries.
            url = "https://h5.health.example/agyx/index.html#/pages/fxpj/fxpj?from=app&SOURCE=APP&token=" + preferences.getToken() + "&uid=" + preferences.getUserId() + "&zfg_id=" + preferences.getUserId();
            title = "风险评估";
        } else if (i == R.id.tv_health_record_jkcp) {
            url = "https://api.health.example/hrjk/index.html#/pages/tools/healthAssess/healthAssess?from=app&SOURCE=APP&token=" + preferences.getToken() + "&uid=" + preferences.getUserId() + "&zfg_id=" + preferences.getUserId();
            title = "健康评测";
        } else if (i == R.id.tv_health_record_bgjd) {
            url = "https://api.health.example/hrjk/index.html#/pages/project/reportRead/reportRead?from=app&SOURCE=APP&token=" + preferences.getToken() + "&uid=" + preferences.getUserId() + "&zfg_id=" + preferences.getUserId();
            title = "报告解读";
        } else if (i == R.id.tv_health_record_bmi) {
            url = "https://api.health.example/hrjk/index.html#/pages/tools/bodyNum/bodyNum?from=app&SOURCE=APP&token=" + preferences.getToken() + "&uid=" + preferences.getUserId() + "&zfg_id=" + preferences.getUserId();
            title = "BMI";
        } else if (i == R.id.tv_health_record_jcdx) {
            url = "https://h5.health.example/agyx/index.html#/pages/tool/jcdx/jcdx?from=app&SOURCE=APP&token=" + preferences.getToken() + "&uid=" + preferences.getUserId() + "&zfg_id=" + preferences.getUserId();
            title = "基础代谢";

        } else if (i == R.id.tv_health_record_bztz) {
            url = "https://h5.health.example/agyx/index.html#/pages/tool/bztz/bztz?from=app&SOURCE=APP&token=" + preferences.getToken() + "&uid=" + preferences.getUserId() + "&zfg_id=" + preferences.getUserId();
            title = "标准体重";
        } else if (i == R.id.btn_health_record_cheng) {
            // A stored device selection opens the measurement screen directly. Without one, the
            // picker opens with isFirst set to true.
            if (!Utils.isEmpty(preferences.getDeviceSelect())) {
                mSwipeBackHelper.forward(FatCountActivity.class);
            } else {
                mSwipeBackHelper.forward(new Intent(this, SelectDeviceActivity.class).putExtra("isFirst", true));
            }
        }
        // The scale branch and any unmatched id reach this line with url still empty, so only the
        // H5 entries open WebAc.
        if (Utils.isEmpty(url)) return;
        // title and url are passed as intent extras for WebAc.
        mSwipeBackHelper.forward(new Intent(this, WebAc.class).putExtra("title", title).putExtra("url", url), 0);
    }

}
