/*
 * Shows a centred consent dialog that cannot be cancelled, and reports every user action to a
 * single listener as an int code. Its body text is built from five styled pieces, two of which are
 * tappable links. Tapping the first link reports 0 and the second reports 3, and both leave the
 * dialog open. The check-only button reports 1 and the agree button reports 2, and each then
 * dismisses. With back presses and outside taps disabled, those two buttons are the only way this
 * code closes the dialog.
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

public class SelectRuleDialog extends Dialog implements View.OnClickListener {
    private Context context;

    public SelectRuleDialog(Context context) {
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
     * Must run after setContentView, because the link text view and both buttons are looked up in
     * the inflated layout.
     */
    private void findViewsInit() {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        // Turning off both outside-touch and back-key cancellation forces the user to choose one
        // of the two buttons.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.5f;
        window.setAttributes(layoutParams);
        TextView tvLink = (TextView) findViewById(R.id.tv_rule_link);
        // Every piece gets one span running from 0 to its own length, for example 0 to 7 for the
        // seven-character opening. If a string changes, its end index must change with it, or
        // setSpan throws when the end passes the length.
        SpannableStringBuilder textBuilder = new SpannableStringBuilder();
        SpannableString protocol1 = new SpannableString("内容详情请参阅");
        protocol1.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.five)), 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textBuilder.append(protocol1);
        SpannableString protocol2 = new SpannableString("《小五健康隐私政策》");
        protocol2.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue_text)), 0, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The empty updateDrawState stops ClickableSpan from applying its default link colour and
        // underline, so the link shows only the colour set by the ForegroundColorSpan.
        protocol2.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {

            }

            @Override
            public void onClick(View widget) {
                // Reports 0 without dismissing, so the dialog stays up until a button is pressed.
                if (onRuleDoneListener != null) {
                    onRuleDoneListener.onSelectDone(0);
                }
            }
        }, 0, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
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
                // Reports 3 for the second link, and, like the first link, leaves the dialog open.
                if (onRuleDoneListener != null) {
                    onRuleDoneListener.onSelectDone(3);
                }
            }
        }, 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textBuilder.append(protocol4);
        SpannableString protocol5 = new SpannableString("，关于小五健康的用户隐私协议。");
        protocol5.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.five)), 0, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textBuilder.append(protocol5);
        tvLink.setText(textBuilder);
        // LinkMovementMethod passes taps on the text to the ClickableSpans; without it the links
        // would not respond. The transparent highlight stops a tapped link from flashing a
        // coloured background.
        tvLink.setMovementMethod(LinkMovementMethod.getInstance());
        tvLink.setHighlightColor(android.graphics.Color.TRANSPARENT);

        this.findViewById(R.id.tv_rule_check_only).setOnClickListener(this);
        this.findViewById(R.id.tv_rule_agree).setOnClickListener(this);
    }

    /**
     * The check-only button reports 1 and the agree button reports 2, then each dismisses. Both
     * call the listener directly, so it must be set before the dialog is shown.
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
     * One callback covers all four actions, which are told apart by the status codes 0 to 3.
     */
    public interface OnRuleDoneListener {
        void onSelectDone(int status);
    }
}
