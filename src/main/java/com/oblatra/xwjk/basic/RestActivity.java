/*
 * Collects a rest-schedule choice and three yes/no answers (smoking, drinking, long-term
 * medication) and returns them to the caller without any network call. The launching intent
 * supplies the current values, which prefill the text view and the radio buttons. The three radio
 * groups share one listener that stores "1" or "0" for each question. The rest schedule comes from
 * a dialog that is built on first use. Save refuses to finish until all four answers are present,
 * then returns them.
 */
package com.oblatra.xwjk.basic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.SelectRestDialog;
import com.oblatra.xwjk.view.SelectSmokeDialog;

public class RestActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private RadioButton rbDrinkYes;
    private RadioButton rbDrinkNo;
    private TextView tvRest;
    /**
     * Id and display text of the rest choice. Save requires both to be set.
     */
    private String restIdStr = "";
    private String restStr = "";

    private RadioButton rbMedYes;
    private RadioButton rbMedNo;

    private RadioButton rbSmokeYes;
    private RadioButton rbSmokeNo;
    private TextView tvSmokeYear;
    /**
     * Each holds "1" for yes or "0" for no. It starts from the intent and then follows
     * onCheckedChanged.
     */
    private String smokeStr="";
    private String drinkStr="";
    private String medStr="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_rest);
        initView();
    }

    private void initView() {
        setTitles("作息习惯");
        setRightMenu("保存");
        tvRest = (TextView) findViewById(R.id.tv_rest1);
        tvSmokeYear = (TextView) findViewById(R.id.tv_smoke_year);
        RadioGroup rgSmoke = (RadioGroup) findViewById(R.id.rb_smoke);
        rbSmokeYes = (RadioButton) findViewById(R.id.rb_smoke_yes);
        rbSmokeNo = (RadioButton) findViewById(R.id.rb_smoke_no);
        RadioGroup rgDrink = (RadioGroup) findViewById(R.id.rb_drink);
        rbDrinkYes = (RadioButton) findViewById(R.id.rb_drink_yes);
        rbDrinkNo = (RadioButton) findViewById(R.id.rb_drink_no);
        RadioGroup rgMed = (RadioGroup) findViewById(R.id.rb_ismed);
        rbMedYes = (RadioButton) findViewById(R.id.rb_ismed_yes);
        rbMedNo = (RadioButton) findViewById(R.id.rb_ismed_no);
        // One listener can serve all three groups because each checked id belongs to exactly one
        // group.
        rgSmoke.setOnCheckedChangeListener(this);
        rgDrink.setOnCheckedChangeListener(this);
        rgMed.setOnCheckedChangeListener(this);
        findViewById(R.id.fl_rest1).setOnClickListener(this);

        // The current values come from the launching intent and prefill the screen.
        restIdStr = getIntent().getStringExtra("restIdStr");
        restStr = getIntent().getStringExtra("restStr");
        tvRest.setText(restStr);

        smokeStr = getIntent().getStringExtra("smokeStr");
        // These buttons are checked after the listeners are attached, so the calls also run
        // onCheckedChanged, which writes back the same value. A value other than "1" or "0" leaves
        // both buttons unchecked.
        rbSmokeYes.setChecked(smokeStr.equals("1"));
        rbSmokeNo.setChecked(smokeStr.equals("0"));

        drinkStr = getIntent().getStringExtra("drinkStr");
        rbDrinkYes.setChecked(drinkStr.equals("1"));
        rbDrinkNo.setChecked(drinkStr.equals("0"));

        medStr = getIntent().getStringExtra("medStr");
        rbMedYes.setChecked(medStr.equals("1"));
        rbMedNo.setChecked(medStr.equals("0"));
    }

    private SelectRestDialog selectRestDialog;

    /**
     * The dialog is built once and reused, and each pick updates the id, the text and the view
     * together.
     */
    private void showRestDialog() {
        if (selectRestDialog == null) {
            selectRestDialog = new SelectRestDialog(RestActivity.this);
            selectRestDialog.setOnSelectRestListener(new SelectRestDialog.OnSelectRestListener() {
                @Override
                public void onSelectDone(String restStr, String restIdStr) {
                    RestActivity.this.restIdStr = restIdStr;
                    RestActivity.this.restStr = restStr;
                    tvRest.setText(restStr);
                }
            });
        }
        selectRestDialog.show();
    }

    private SelectSmokeDialog smokeDialog;

    private void saveDataBack() {

        // Example: if the screen opened with empty rest extras and no dialog pick was made, the
        // save stops here.
        if (Utils.isEmpty(restStr) || Utils.isEmpty(restIdStr)) {
            Utils.showToast(this, "请选择作息习惯");
            return;
        }
        if (Utils.isEmpty(smokeStr)) {
            Utils.showToast(this, "请选择是否吸烟");
            return;
        }
        if (Utils.isEmpty(drinkStr)) {
            Utils.showToast(this, "请选择是否饮酒");
            return;
        }
        if (Utils.isEmpty(medStr)) {
            Utils.showToast(this, "请选择是否长期服用药物");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("restStr", restStr);//休息时间
        intent.putExtra("restIdStr", restIdStr);//休息时间
        // The output keys for the yes/no answers start with "is", unlike the input keys smokeStr,
        // drinkStr and medStr, so callers must read these names.
        intent.putExtra("isSmokeStr", smokeStr);//是否吸烟
        intent.putExtra("isDrinkStr", drinkStr);//是否饮酒
        intent.putExtra("isMedStr", medStr);//是否用药
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.fl_rest1:
                showRestDialog();
                break;
            case R.id.flayout_view_title:
                saveDataBack();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // A cleared group reports -1, which matches no case and leaves the stored answer
        // unchanged.
        switch (checkedId) {
            case R.id.rb_smoke_yes:
                smokeStr = "1";
                break;
            case R.id.rb_smoke_no:
                smokeStr = "0";
                break;
            case R.id.rb_drink_yes:
                drinkStr = "1";
                break;
            case R.id.rb_drink_no:
                drinkStr = "0";
                break;
            case R.id.rb_ismed_yes:
                medStr = "1";
                break;
            case R.id.rb_ismed_no:
                medStr = "0";
                break;
        }
    }
}
