/*
 * Builds a centred, read-only notice in code: a title row, three numbered rules about earning and
 * spending 健康豆, a divider and a confirm row. It takes no listener, so callers cannot learn how it
 * was closed. The confirm row, an outside tap and the back key all just dismiss it.
 */
package com.oblatra.xwjk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.oblatra.xwjk.R;

/**
 * "任务说明": how the task screen's tasks earn 健康豆, with a "我知道了" button.
 */
public class ShowTaskDialog extends Dialog {

    private final Context context;

    public ShowTaskDialog(Context context) {
        super(context, R.style.ShareDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = DialogViews.column(context);
        int padding = DialogViews.dp(context, 20);
        // A null click listener makes this row a title that ignores taps; only the larger text
        // sets it apart from the confirm row.
        TextView tvTitle = DialogViews.item(context, "任务说明", null);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        root.addView(tvTitle);
        TextView tvContent = new TextView(context);
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvContent.setTextColor(ContextCompat.getColor(context, R.color.six));
        tvContent.setLineSpacing(DialogViews.dp(context, 4), 1f);
        // No top padding keeps the rules right under the title; 20dp on the sides and the bottom.
        tvContent.setPadding(padding, 0, padding, padding);
        tvContent.setText("1. 新手任务每项只能完成一次，完成后即可获得健康豆。\n"
                + "2. 每日任务每天可完成，次日重新计算。\n"
                + "3. 健康豆可在购买商品时抵扣。");
        root.addView(tvContent);
        root.addView(DialogViews.divider(context));
        TextView tvSure = DialogViews.item(context, "我知道了", v -> dismiss());
        tvSure.setTextColor(ContextCompat.getColor(context, R.color.theme_blue));
        root.addView(tvSure);
        setContentView(root);
        DialogViews.setupWindow(this, Gravity.CENTER);
        // Unlike SelectRightDialog nothing waits on the confirm row, so outside taps may close it
        // too.
        setCanceledOnTouchOutside(true);
    }
}
