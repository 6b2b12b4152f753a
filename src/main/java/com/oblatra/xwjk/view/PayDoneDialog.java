/*
 * Builds a centred card from DialogViews pieces: the message in 18sp text with 24dp padding on
 * every side, a divider, and a theme-coloured confirm row. A single dismiss listener set in
 * onCreate turns every way of closing into one onCancelDone call.
 */
package com.oblatra.xwjk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.oblatra.xwjk.R;

/**
 * Centred notice after a payment or a submission ("谢谢打赏", "提交成功", ...) with a "确定"
 * button. However it is closed (button, back key, outside touch) the listener hears
 * onCancelDone once.
 */
public class PayDoneDialog extends Dialog {

    private final Context context;
    private final String text;
    /**
     * Read only when the dialog is dismissed; if it is null, closing is silent.
     */
    private OnCancelListener onCancelListener;

    public interface OnCancelListener {
        void onCancelDone();
    }

    public void setOnCancelListener(OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    public PayDoneDialog(Context context, String text) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.text = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = DialogViews.column(context);
        int padding = DialogViews.dp(context, 24);
        TextView tvText = DialogViews.item(context, text, null);
        tvText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tvText.setPadding(padding, padding, padding, padding);
        root.addView(tvText);
        root.addView(DialogViews.divider(context));
        // The confirm row only dismisses; it does not cancel.
        TextView tvSure = DialogViews.item(context, "确定", v -> dismiss());
        tvSure.setTextColor(ContextCompat.getColor(context, R.color.theme_blue));
        root.addView(tvSure);
        setContentView(root);
        DialogViews.setupWindow(this, Gravity.CENTER);
        setCanceledOnTouchOutside(true);
        // Listens for dismiss rather than cancel because the confirm row never cancels, while back
        // key and outside touch cancel, which also dismisses, so all three paths arrive here.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (onCancelListener != null) {
                    onCancelListener.onCancelDone();
                }
            }
        });
    }
}
