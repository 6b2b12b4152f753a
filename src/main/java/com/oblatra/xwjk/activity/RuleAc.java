/*
 * Shows the user agreement prompt. initView joins five styled pieces into one TextView, two of
 * them clickable links that open WebAc with a title and url extra, and marks the rule preference
 * as seen as soon as the text is built. Both buttons forward to MainAc2 and finish this screen;
 * only the accept button sets the ad and IsGou flags first. A permission result with request code
 * 0 goes through intoMain, which starts the SDK, calls WelcomeAc's loadHx when that instance
 * exists, sets the same flags and opens MainAc2 after a short delay.
 */
package com.oblatra.xwjk.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;

public class RuleAc extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    DemoApplication.getInstance().addActivity(this);
    setContentView(R.layout.ac_rule);
    initView();
  }

  private void initView() {
    setStatusBarHeight();
    findViewById(R.id.btn_rule_no).setOnClickListener(this);
    findViewById(R.id.btn_rule_yes).setOnClickListener(this);
    TextView tv = findViewById(R.id.tv_rule_link);
    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
    String txt = "感谢您信任并使用小五健康！我们将通过";
    SpannableString spannab = new SpannableString(txt);
    // Each piece gets its span over its full length before being appended, so the span keeps its
    // place in the combined text; EXCLUSIVE_EXCLUSIVE stops it from growing when text is inserted
    // at its edges.
    spannab.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.three)), 0, txt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    spannableStringBuilder.append(spannab);
    txt = "《用户协议》";
    spannab = new SpannableString(txt);
    spannab.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_blue)), 0, txt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    spannab.setSpan(new ClickableSpan() {
      @Override
      public void onClick(@NonNull View widget) {
        mSwipeBackHelper.forward(new Intent(RuleAc.this, WebAc.class)
                .putExtra("title", "用户协议")
                .putExtra("url", "http://www.health-app.example/yhyh_rule.jsp?source=APP"));
      }

      // The empty override skips ClickableSpan's default drawing, which applies the link colour
      // and an underline, so the blue ForegroundColorSpan shows with no underline.
      @Override
      public void updateDrawState(@NonNull TextPaint ds) {
      }
    }, 0, txt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    spannableStringBuilder.append(spannab);

    txt = "和";
    spannab = new SpannableString(txt);
    spannab.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.three)), 0, txt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    spannableStringBuilder.append(spannab);

    txt = "《隐私政策》";
    spannab = new SpannableString(txt);
    spannab.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_blue)), 0, txt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    spannab.setSpan(new ClickableSpan() {
      @Override
      public void onClick(@NonNull View widget) {
        mSwipeBackHelper.forward(new Intent(RuleAc.this, WebAc.class)
                .putExtra("title", "隐私政策")
                .putExtra("url", "http://www.health-app.example/yhys_rule.jsp?source=APP"));
      }

      @Override
      public void updateDrawState(@NonNull TextPaint ds) {
      }
    }, 0, txt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    spannableStringBuilder.append(spannab);

    txt = "帮助您了解我们收集、使用、存储和共享个人信息的情况，特别是我们所采集的个人信息类型与用途的对应关系。此外，您还能了解到您所享有的相关权利及实现途径。如您同意，请点击下方按钮开始接受我们的服务。";
    spannab = new SpannableString(txt);
    spannab.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.three)), 0, txt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    spannableStringBuilder.append(spannab);
    tv.setText(spannableStringBuilder);
    // LinkMovementMethod routes touches to the ClickableSpans; without it the two links would not
    // respond.
    tv.setMovementMethod(LinkMovementMethod.getInstance());
    // A transparent highlight hides the background otherwise drawn behind a pressed link.
    tv.setHighlightColor(Color.TRANSPARENT);
    // Set while the view is built, so the screen counts as shown even if the user leaves without
    // pressing either button.
    preferences.setRule(true);
  }

  @Override
  public void onClick(View view) {
    super.onClick(view);
    switch (view.getId()) {
      case R.id.btn_rule_no:
        // Declining still goes on to MainAc2; it differs from accepting only in leaving the two
        // flags unset.
        mSwipeBackHelper.forwardAndFinish(MainAc2.class);
        break;
      case R.id.btn_rule_yes:
        preferences.setAd(true);
        preferences.setIsGou(true);
        mSwipeBackHelper.forwardAndFinish(MainAc2.class);
        break;
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == 0) {
      intoMain();
    }
  }

  private void intoMain() {
    DemoApplication.getInstance().initSdk();
    if (WelcomeAc.instace != null) {
      WelcomeAc.instace.loadHx();
    }
    preferences.setAd(true);
    preferences.setIsGou(true);
    // MainAc2 is opened 100 ms after the flags are set, posted on this window's decor view, and
    // this screen then finishes.
    this.getWindow().getDecorView().postDelayed(new Runnable() {
      @Override
      public void run() {
        mSwipeBackHelper.forwardAndFinish(MainAc2.class);
      }
    }, 100L);
  }
}
