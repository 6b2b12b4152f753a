package com.oblatra.xwjk.view;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.oblatra.xwjk.R;

/**
 * The few views of the small dialogs that build their content in code (no layout file): a white
 * column, rows of centred text, dividers, and the window set-up shared by the view/ dialogs.
 */
final class DialogViews {

    private DialogViews() {
    }

    static int dp(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    /** Full width, dimmed background; a bottom sheet also slides in. */
    static void setupWindow(Dialog dialog, int gravity) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        window.setGravity(gravity);
        if (gravity == Gravity.BOTTOM) {
            window.setWindowAnimations(R.style.mystyle);
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.5f;
        window.setAttributes(lp);
    }

    static LinearLayout column(Context context) {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        return column;
    }

    /** A 50dp row with centred text; listener may be null for a plain line of text. */
    static TextView item(Context context, String text, View.OnClickListener listener) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setTextColor(ContextCompat.getColor(context, R.color.three));
        tv.setMinHeight(dp(context, 50));
        tv.setPadding(dp(context, 16), 0, dp(context, 16), 0);
        if (listener != null) {
            tv.setOnClickListener(listener);
        }
        return tv;
    }

    static View divider(Context context) {
        View line = new View(context);
        line.setBackgroundColor(ContextCompat.getColor(context, R.color.line));
        line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Math.max(1, dp(context, 0.5f))));
        return line;
    }

    /** The grey gap above a bottom sheet's cancel row. */
    static View gap(Context context) {
        View gap = new View(context);
        gap.setBackgroundColor(ContextCompat.getColor(context, R.color.bg));
        gap.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(context, 8)));
        return gap;
    }
}
