/*
 * Builds a bottom-anchored choice menu in code: two choice rows, a divider, a gap and a cancel row
 * in a DialogViews column, all clicking into onClick. onClick turns the tapped row into a label
 * and code pair for the listener. Every row, cancel included, then dismisses. Cancel and outside
 * taps close the sheet with no callback.
 */
package com.oblatra.xwjk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.oblatra.xwjk.R;

/**
 * Bottom sheet "男 / 女 / 取消". The listener gets the shown word and the code sent to the
 * server: "男" is "1", "女" is "2".
 */
public class SelectSexDialog extends Dialog implements View.OnClickListener {

    private final Context context;
    private OnSelectSexListener onSelectSexListener;
    /**
     * Both rows are kept for the reference comparisons in onClick; the cancel row is not kept and
     * so matches neither branch.
     */
    private View tvMale;
    private View tvFemale;

    public interface OnSelectSexListener {
        void onSelectDone(String sex, String sexId);
    }

    public void setOnSelectSexListener(OnSelectSexListener onSelectSexListener) {
        this.onSelectSexListener = onSelectSexListener;
    }

    public SelectSexDialog(Context context) {
        super(context, R.style.ShareDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = DialogViews.column(context);
        tvMale = DialogViews.item(context, "男", this);
        tvFemale = DialogViews.item(context, "女", this);
        root.addView(tvMale);
        root.addView(DialogViews.divider(context));
        root.addView(tvFemale);
        root.addView(DialogViews.gap(context));
        root.addView(DialogViews.item(context, "取消", this));
        setContentView(root);
        DialogViews.setupWindow(this, Gravity.BOTTOM);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View v) {
        // With no listener a tap still dismisses, so the sheet works as a plain closable menu.
        if (onSelectSexListener != null) {
            if (v == tvMale) {
                onSelectSexListener.onSelectDone("男", "1");
            } else if (v == tvFemale) {
                onSelectSexListener.onSelectDone("女", "2");
            }
        }
        // Runs after the callback for every row, so the listener sees the dialog still open.
        dismiss();
    }
}
