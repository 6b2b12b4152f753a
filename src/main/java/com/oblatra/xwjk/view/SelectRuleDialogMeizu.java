/*
 * Shows the same centred consent dialog that cannot be cancelled as SelectRuleDialog, with the
 * same layout, view ids and status codes; only the first link's wording and the closing sentence
 * differ. The body text is five styled pieces: tapping the first link reports 0 and the second
 * reports 3, and neither dismisses. The check-only button reports 1 and agree reports 2, and each
 * then closes the dialog. Back presses and outside taps are disabled, so those buttons are the
 * user's only way out.
 */
package com.oblatra.xwjk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.oblatra.xwjk.R;

public class SelectRuleDialogMeizu extends Dialog implements View.OnClickListener {
    private Context context;

    public SelectRuleDialogMeizu(Context context) {
        super(context, R.style.ShareDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_rule_dialog);

        this.findViewsInit();
    }

    private OnRuleDoneListener onRuleDoneListener;

    public void setOnRuleDoneListener(OnRuleDoneListener onRuleDoneListener) {
        this.onRuleDoneListener = onRuleDoneListener;
    }

    /**
     * Must run after setContentView. The window is centred, full width and dimmed behind by half,
     * and plain assignment leaves FLAG_DIM_BEHIND as its only flag.
     */
    private void findViewsInit() {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        this.setCanceledOnTouchOutside(false);
        // Without back-key or outside-tap cancel, the dialog stays open until one of its two
        // buttons is pressed.
        this.setCancelable(false);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.5f;
        window.setAttributes(layoutParams);
        TextView tvLink = (TextView) findViewById(R.id.tv_rule_link);
        // Each span runs from 0 to its piece's length, so the shorter first link here uses 6
        // rather than 10. If any string is edited, its end index must be kept equal to the new
        // length, or setSpan throws.
        SpannableStringBuilder textBuilder = new SpannableStringBuilder();
        SpannableString protocol1 = new SpannableString("内容详情请参阅");
        protocol1.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.five)), 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textBuilder.append(protocol1);
        SpannableString protocol2 = new SpannableString("《隐私政策》");
        protocol2.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue_text)), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Overriding updateDrawState with an empty body drops the default link colour and
        // underline, leaving only the ForegroundColorSpan colour.
        protocol2.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {

            }

            @Override
            public void onClick(View widget) {
                // Reports 0 and keeps the dialog showing.
                if (onRuleDoneListener != null) {
                    onRuleDoneListener.onSelectDone(0);
                }
            }
        }, 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textBuilder.append(protocol2);
        SpannableString protocol3 = new SpannableString("和");
        protocol3.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.five)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textBuilder.append(protocol3);
        SpannableString protocol4 = new SpannableString("《用户协议》");
        protocol4.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue_text)), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocol4.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {

            }

            @Override
            public void onClick(View widget) {
                // Reports 3, and the dialog keeps showing.
                if (onRuleDoneListener != null) {
                    onRuleDoneListener.onSelectDone(3);
                }
            }
        }, 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textBuilder.append(protocol4);
        SpannableString protocol5 = new SpannableString("，关于小五健康的用户隐私声明。");
        protocol5.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.five)), 0, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textBuilder.append(protocol5);
        tvLink.setText(textBuilder);
        // Without LinkMovementMethod the ClickableSpans would never get the tap. The transparent
        // highlight removes the pressed-link background.
        tvLink.setMovementMethod(LinkMovementMethod.getInstance());
        tvLink.setHighlightColor(android.graphics.Color.TRANSPARENT);

        this.findViewById(R.id.tv_rule_check_only).setOnClickListener(this);
        this.findViewById(R.id.tv_rule_agree).setOnClickListener(this);
    }

    /**
     * Check-only reports 1 and agree reports 2, each followed by dismiss. There is no null guard
     * here, so the listener must be set before these buttons can be tapped.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_rule_check_only:
                onRuleDoneListener.onSelectDone(1);
                this.dismiss();
                break;
            case R.id.tv_rule_agree:
                onRuleDoneListener.onSelectDone(2);
                this.dismiss();
                break;
        }
    }


    /**
     * Shared callback, told apart by status 0 to 3.
     */
    public interface OnRuleDoneListener {
        void onSelectDone(int status);
    }
}
