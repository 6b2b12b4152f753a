/*
 * First step of the profile flow: the user picks goals in a grid, the choice is joined into
 * saveInfoResponse.purpose, and SexAc opens with request code 0. saveInfoResponse is a static
 * shared with the later steps, and initView replaces it on every creation, dropping earlier
 * answers. When request 0 returns RESULT_OK, this screen passes RESULT_OK on and finishes.
 */
package com.oblatra.xwjk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;

import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.adapter.AdapterPurpose;
import com.oblatra.xwjk.response.SaveInfoResponse;
import com.oblatra.xwjk.tools.Utils;

/**
 * 完善资料第一步：选择健康目标，然后依次是 SexAc、HeadNameAc、WeightAc、JobSetAc。
 * 各步把填的内容放进 saveInfoResponse，最后由 JobSetAc 一起提交。
 * extra "flag" 为 "plan" 时（从 PlanGetAc 来），提交后结果一路返回到调用的页面。
 */
public class PurposeAc extends BaseActivity {
    /**
     * 正在填写的资料
     */
    public static SaveInfoResponse saveInfoResponse = new SaveInfoResponse();
    private AdapterPurpose adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.ac_purpose);
        initView();
    }

    private void initView() {
        setTitles("选择目标");
        saveInfoResponse = new SaveInfoResponse();
        String flag = getIntent().getStringExtra("flag");
        // A missing or empty flag is stored as "1".
        saveInfoResponse.flag = Utils.isEmpty(flag) ? "1" : flag;

        GridView gv = findViewById(R.id.gv_purpose);
        adapter = new AdapterPurpose(this);
        gv.setAdapter(adapter);
        findViewById(R.id.btn_purpose_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_purpose_next) {
            // With nothing selected, a toast is shown and the screen stays.
            if (adapter.selectList.isEmpty()) {
                Utils.showToast(this, "请选择您的目标");
                return;
            }
            // For example, selections a and b become "a,b"; each element's toString is used.
            saveInfoResponse.purpose = TextUtils.join(",", adapter.selectList);
            mSwipeBackHelper.forward(SexAc.class, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 资料提交后（flag 为 plan 时）结果一路返回
        if (requestCode == 0 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
