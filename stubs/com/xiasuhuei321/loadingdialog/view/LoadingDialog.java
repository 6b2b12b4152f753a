// Stand-in for LoadingDialog (com.xiasuhuei321.loadingdialog, not served by any registry here): the members the app calls.
package com.xiasuhuei321.loadingdialog.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A small modal dialog with a progress indicator and a line of text. */
public class LoadingDialog {

    /** Load styles: a spinning ring (what the callers pass, 0) or an indeterminate bar. */
    private static final int STYLE_RING = 0;
    private static final int STYLE_LINE = 1;

    private final Context context;
    private final Dialog dialog;
    private final LinearLayout box;
    private final TextView textView;
    private ProgressBar progress;
    private boolean interceptBack;

    public LoadingDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = dp(20);
        box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(pad, pad, pad, pad);
        box.setMinimumWidth(dp(120));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(dp(8));
        box.setBackground(bg);
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(0, dp(10), 0, 0);
        textView.setText("加载中...");
        setLoadStyle(STYLE_RING);
        box.addView(textView);
        dialog.setContentView(box);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener((d, keyCode, event) -> interceptBack && keyCode == KeyEvent.KEYCODE_BACK);
    }

    /** True: the back key does not close the dialog while it shows. */
    public LoadingDialog setInterceptBack(boolean interceptBack) {
        this.interceptBack = interceptBack;
        dialog.setCancelable(!interceptBack);
        return this;
    }

    public LoadingDialog setLoadingText(String text) {
        textView.setText(text);
        return this;
    }

    public LoadingDialog setLoadStyle(int style) {
        if (progress != null) {
            box.removeView(progress);
        }
        if (style == STYLE_LINE) {
            progress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            progress.setIndeterminate(true);
            box.addView(progress, 0, new LinearLayout.LayoutParams(dp(100), LinearLayout.LayoutParams.WRAP_CONTENT));
        } else {
            progress = new ProgressBar(context);
            box.addView(progress, 0, new LinearLayout.LayoutParams(dp(40), dp(40)));
        }
        return this;
    }

    public void show() {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (!dialog.isShowing()) {
            try {
                dialog.show();
            } catch (WindowManager.BadTokenException e) {
                // a context without a window (not an Activity) cannot host the dialog
            }
        }
    }

    public void close() {
        if (!dialog.isShowing()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            // the host window went away before the dialog was closed
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
