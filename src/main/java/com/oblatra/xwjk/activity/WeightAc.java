/*
 * Collects height, current weight and target weight from three ruler views and copies them into
 * the shared PurposeAc.saveInfoResponse before opening JobSetAc. Each ruler's listener keeps a
 * string copy of its value and shows the whole-number part in the matching label. When JobSetAc
 * returns OK under request code 0, this screen closes with OK as well, passing the result back
 * along the chain.
 */
package com.oblatra.xwjk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.view.DecimalScaleRulerView;

public class WeightAc extends BaseActivity {

    private TextView tvHeight;
    private TextView tvWeight;
    private TextView tvWeightPurpose;
    /**
     * These defaults match the first argument given to each ruler, so a ruler the user never
     * touches still sends its start value.
     */
    private String heightStr = "160";
    private String weightStr = "50";
    private String weightPurposeStr = "50";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.ac_weight);
        initView();
    }

    private void initView(){
        setTitles("");
        tvHeight = (TextView) findViewById(R.id.tv_high);
        tvWeight = (TextView) findViewById(R.id.tv_weight);
        tvWeightPurpose = (TextView) findViewById(R.id.tv_weight_purpose);
        DecimalScaleRulerView dsrHigh = (DecimalScaleRulerView) findViewById(R.id.dsr_high);
        DecimalScaleRulerView dsrWeight = (DecimalScaleRulerView) findViewById(R.id.dsr_weight);
        DecimalScaleRulerView dsrWeightPurpose = (DecimalScaleRulerView) findViewById(R.id.dsr_weight_purpose);

        dsrHigh.initViewParam(160, 50, 250, 10);
        dsrHigh.setValueChangeListener(new DecimalScaleRulerView.OnValueChangeListener() {

            @Override
            public void onValueChange(float value) {
                // String.valueOf keeps the fraction while the label truncates it: a value of 172.5
                // is stored as "172.5" but shown as "172cm".
                heightStr = String.valueOf(value);
                tvHeight.setText((int)value + "cm");
            }
        });

        dsrWeight.initViewParam(50, 40, 250, 10);
        dsrWeight.setValueChangeListener(new DecimalScaleRulerView.OnValueChangeListener() {

            @Override
            public void onValueChange(float value) {
                weightStr = String.valueOf(value);
                tvWeight.setText((int)value + "kg");
            }
        });

        dsrWeightPurpose.initViewParam(50, 40, 250, 10);
        dsrWeightPurpose.setValueChangeListener(new DecimalScaleRulerView.OnValueChangeListener() {

            @Override
            public void onValueChange(float value) {
                weightPurposeStr = String.valueOf(value);
                tvWeightPurpose.setText((int)value + "kg");
            }
        });

        findViewById(R.id.btn_weight_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePurposeData();
            }
        });
    }

    /**
     * Writes into a static object owned by PurposeAc, which the following screens can read. The
     * fields must be set before forward runs.
     */
    private void savePurposeData(){
        PurposeAc.saveInfoResponse.height = heightStr;
        PurposeAc.saveInfoResponse.weight = weightStr;
        PurposeAc.saveInfoResponse.purposeWeight = weightPurposeStr;
        mSwipeBackHelper.forward(JobSetAc.class, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 0 && resultCode == RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
    }
}
