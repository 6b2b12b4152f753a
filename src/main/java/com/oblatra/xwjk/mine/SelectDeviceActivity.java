/*
 * Lets the user pick one of two body-fat scale types, stored in preferences as two or three. It
 * then either moves on to FatCountActivity or returns RESULT_OK to the caller. The boolean extra
 * isFirst, read once in initView, decides which of the two exits is taken.
 */
package com.oblatra.xwjk.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.tools.Utils;

public class SelectDeviceActivity extends BaseActivity {


    private CheckBox cbTwo;
    private CheckBox cbThree;
    private boolean isFirst = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_select_device);
        initView();
    }

    private void initView() {
        setTitles("选择体脂秤");
        isFirst = getIntent().getBooleanExtra("isFirst", false);
        cbTwo = (CheckBox) findViewById(R.id.cb_select_device_two);
        cbThree = (CheckBox) findViewById(R.id.cb_select_device_three);
        // Both boxes start from the stored choice; a stored value other than two or three leaves
        // both unchecked, which submit then rejects with a toast.
        cbTwo.setChecked(preferences.getDeviceSelect().equals("two"));
        cbThree.setChecked(preferences.getDeviceSelect().equals("three"));
        findViewById(R.id.layout_select_device_two).setOnClickListener(this);
        findViewById(R.id.layout_select_device_three).setOnClickListener(this);
        findViewById(R.id.btn_select_device_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Tapping a row checks its own box and clears the other, so the rows keep at most one
            // box selected.
            case R.id.layout_select_device_two:
                cbTwo.setChecked(true);
                cbThree.setChecked(false);
                break;

            case R.id.layout_select_device_three:
                cbTwo.setChecked(false);
                cbThree.setChecked(true);
                break;
            case R.id.btn_select_device_submit:
                if (cbTwo.isChecked() || cbThree.isChecked()) {
                    // If both boxes were ever checked, two wins because it is tested first.
                    if (cbTwo.isChecked()) {
                        preferences.setDeviceSelect("two");
                    } else if (cbThree.isChecked()) {
                        preferences.setDeviceSelect("three");
                    }
                    // With isFirst the flow goes on to FatCountActivity; otherwise the caller
                    // receives RESULT_OK.
                    if (isFirst) {
                        mSwipeBackHelper.forwardAndFinish(FatCountActivity.class);

                    } else {
                        setResult(RESULT_OK);
                        finish();
                    }

                } else {
                    Utils.showToast(SelectDeviceActivity.this, "请选择体脂秤");
                }
                break;
        }
    }
}
