/*
 * Lets the user choose a sex once. Each option opens its own confirm dialog, and confirming writes
 * "2" for woman or "1" for man into the shared PurposeAc.saveInfoResponse, then opens HeadNameAc
 * with request code 0. When that screen returns RESULT_OK, this activity reports RESULT_OK to its
 * caller and finishes, so a completed chain closes back through here.
 */
package com.oblatra.xwjk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.view.ConfirmDialog;

public class SexAc extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    DemoApplication.getInstance().addActivity(this);
    setContentView(R.layout.ac_sex);
    initView();
  }

  private void initView() {
    findViewById(R.id.tv_sex_woman).setOnClickListener(this);
    findViewById(R.id.tv_sex_man).setOnClickListener(this);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only a successful return from HeadNameAc ends this screen; any other result leaves the
    // choice open here, while the sex value already written stays set.
    if (requestCode == 0 && resultCode == RESULT_OK) {
      setResult(RESULT_OK);
      finish();
    }
  }

  @Override
  public void onClick(View view) {
    super.onClick(view);
    switch (view.getId()) {
      case R.id.tv_sex_woman:
        // A new dialog is built on each tap; cancelling it changes nothing.
        ConfirmDialog confirmDialog = new ConfirmDialog(this, "性别只能设置一次，确认性别为【女】吗", "取消", "确定");
        confirmDialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
          @Override
          public void onCancelDone(boolean isCancel) {
            if (!isCancel) {
              PurposeAc.saveInfoResponse.sex = "2";
              mSwipeBackHelper.forward(HeadNameAc.class, 0);
            }
          }
        });
        confirmDialog.show();
        break;
      case R.id.tv_sex_man:
        ConfirmDialog confirmDialog1 = new ConfirmDialog(this, "性别只能设置一次，确认性别为【男】吗", "取消", "确定");
        confirmDialog1.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
          @Override
          public void onCancelDone(boolean isCancel) {
            if (!isCancel) {
              PurposeAc.saveInfoResponse.sex = "1";
              mSwipeBackHelper.forward(HeadNameAc.class, 0);
            }
          }
        });
        confirmDialog1.show();
        break;
    }
  }
}
