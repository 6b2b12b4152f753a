/*
 * Static help page for the scale: it registers itself through DemoApplication.addActivity, shows a
 * fixed text layout and sets its title, with no other logic.
 */
package com.oblatra.xwjk.mine;

import android.os.Bundle;

import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;

/**
 * 体脂秤常见问题（文字说明）
 */
public class FatCountQuestionAc extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.ac_fat_count_question);
        setTitles("常见问题");
    }
}
