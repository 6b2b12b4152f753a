/*
 * Confirmation page shown after feedback is sent. The button, the title-bar back and the hardware
 * back key all end in done(), so the caller gets RESULT_OK on each exit shown here and can close
 * its own feedback pages in turn.
 */
package com.oblatra.xwjk.mine;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;

/**
 * 反馈提交成功。返回时给 RESULT_OK，反馈的页面（FeedBackInputAc、FeedBackTypeAc）随之关闭。
 */
public class FeedBackDoneAc extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.ac_feedback_done);
        initView();
    }

    private void initView() {
        setTitles("反馈建议");
        findViewById(R.id.btn_feedback_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_feedback_done) {
            done();
        }
    }

    @Override
    public void back(View view) {
        done();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down event is handled, and it is consumed by returning true, so the default
        // back handling (which would finish with RESULT_CANCELED) never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            done();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void done() {
        // setResult must come before finish, or the result would not reach the caller.
        setResult(RESULT_OK);
        finish();
    }
}
