/*
 * Shows a welcome screen that cycles through four paired images and captions every three seconds
 * until the user skips or continues. A Timer fires off the UI thread and posts each step back with
 * runOnUiThread, and onDestroy cancels it. Skip or back returns RESULT_OK to the caller, while the
 * info button moves on to PurposeAc and finishes this screen.
 */
package com.oblatra.xwjk.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;

import java.util.Timer;
import java.util.TimerTask;

public class LoginDoneAc extends BaseActivity {

    private ImageView ivTip;
    private TextView tvTip;

    /**
     * imgs and txts are paired by index, and both must hold exactly 4 entries to match the wrap at
     * 4 in the timer.
     */
    private final int imgs[] = {R.drawable.ac_login_done_logo, R.drawable.d2, R.drawable.d3, R.drawable.d4};
    private final String txts[] = {"【分享成果】分享你每个坚持的瞬间", "【记录体重】记录下你每天努力的成果",
            "【运动饮食】掐指一算，还可以吃个汉堡", "【健康方案】每一份都值得拥有"};

    /**
     * Starts at 0, so the first tick after 3 s shows index 1, then 2, 3, 0, 1 and so on.
     */
    private int secondValue = 0;
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);// 添加Activity方法
        setContentView(R.layout.ac_login_done);

        initView();
    }

    private void  initView() {
        setStatusBarHeight();
        ivTip = findViewById(R.id.iv_login_done_tip);
        tvTip = findViewById(R.id.tv_login_done_tip);

        findViewById(R.id.btn_login_done_skip).setOnClickListener(this);
        findViewById(R.id.btn_login_done_info).setOnClickListener(this);

        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Views may only be changed on the main thread, so each step is posted there from
                // the Timer thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        secondValue++;
                        if (secondValue == 4) {
                            secondValue = 0;
                        }

                        ivTip.setImageResource(imgs[secondValue]);
                        tvTip.setText(txts[secondValue]);
                    }
                });
            }
        };

        timer.schedule(task, 3000, 3000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further ticks so no task touches the views after the screen is gone.
        timer.cancel();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like skip: it finishes with RESULT_OK, so the login screens below close
        // too.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btn_login_done_skip:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.btn_login_done_info:
                mSwipeBackHelper.forwardAndFinish(PurposeAc.class);
                break;
        }
    }
}
