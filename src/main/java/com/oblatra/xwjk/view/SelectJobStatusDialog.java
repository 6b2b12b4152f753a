/*
 * Shows a dimmed sheet pinned to the bottom of the screen with three fixed choices, and reports
 * the tapped choice to a listener as a label plus a code from "1" to "3". onCreate inflates the
 * layout, and findViewsInit then sizes the window and routes all three options to this dialog's
 * onClick. If no listener has been set, a tap still closes the dialog but reports nothing.
 */
package com.oblatra.xwjk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.oblatra.xwjk.R;

public class SelectJobStatusDialog extends Dialog implements View.OnClickListener {
    private Context context;

    public SelectJobStatusDialog(Context context) {
        super(context, R.style.ShareDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_select_jobstatus);

        this.findViewsInit();
    }

    private OnSelectJobStatusListener onSelectJobStatusListener;

    public void setOnSelectJobStatusListener(OnSelectJobStatusListener onSelectJobStatusListener) {
        this.onSelectJobStatusListener = onSelectJobStatusListener;
    }

    /**
     * Must run after setContentView, because the option views are looked up in the inflated
     * layout. Assigning flags replaces any existing window flags with FLAG_DIM_BEHIND alone, and a
     * dimAmount of 0.5 darkens the screen behind the sheet by half.
     */
    private void findViewsInit() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        this.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.5f;
        window.setAttributes(layoutParams);

        // Every option shares this dialog as its click handler, so onClick tells them apart by
        // view id.
        this.findViewById(R.id.tv_select_jobstatus_1).setOnClickListener(this);
        this.findViewById(R.id.tv_select_jobstatus_2).setOnClickListener(this);
        this.findViewById(R.id.tv_select_jobstatus_3).setOnClickListener(this);
    }

    /**
     * Maps the tapped view id to a fixed label and code. For example, tv_select_jobstatus_2 gives
     * ("中体力", "2"). The dialog closes after every tap, whether or not a listener is set.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_select_jobstatus_1:
                if (onSelectJobStatusListener != null) {
                    onSelectJobStatusListener.onSelectDone("重体力", "1");
                }
                break;
            case R.id.tv_select_jobstatus_2:
                if (onSelectJobStatusListener != null) {
                    onSelectJobStatusListener.onSelectDone("中体力", "2");
                }
                break;
            case R.id.tv_select_jobstatus_3:
                if (onSelectJobStatusListener != null) {
                    onSelectJobStatusListener.onSelectDone("轻体力", "3");
                }
                break;
        }
        this.dismiss();
    }


    /**
     * Receives the chosen label, meant for display, and its code string from "1" to "3".
     */
    public interface OnSelectJobStatusListener {
        void onSelectDone(String jobStatusStr, String jobStatus);
    }
}
