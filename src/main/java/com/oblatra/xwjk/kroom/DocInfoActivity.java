/*
 * Shows the doctor introduction screen: it registers with the application, loads its layout and
 * sets the title, and passes clicks on to the base class handler.
 */
package com.oblatra.xwjk.kroom;

import android.os.Bundle;
import android.view.View;

import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;

/**
 * 医生介绍
 */

public class DocInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_doc_info);
        initView();
    }

    private void initView() {
        setTitles("医生介绍");

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

        }
    }
}
