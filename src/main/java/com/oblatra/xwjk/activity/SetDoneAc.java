/*
 * Shows a completion screen whose single button runs the application-wide exit, the same call
 * MainAc2 uses to quit, and then opens MainAc2 and finishes.
 */
package com.oblatra.xwjk.activity;

import android.os.Bundle;
import android.view.View;

import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;

public class SetDoneAc extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    DemoApplication.getInstance().addActivity(this);
    setContentView(R.layout.ac_set_done);
    initView();
  }

  private void initView() {
    setStatusBarHeight();
    findViewById(R.id.btn_login_done_info).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        DemoApplication.getInstance().exit();
        mSwipeBackHelper.forwardAndFinish(MainAc2.class);
      }
    });
  }
}
