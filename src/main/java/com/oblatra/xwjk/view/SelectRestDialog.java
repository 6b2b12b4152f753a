/*
 * Shows a dimmed sheet pinned to the bottom of the screen with four fixed choices, and reports the
 * tapped choice to a listener as a label plus a code from "1" to "4". onCreate inflates the
 * layout, and findViewsInit then sizes the window and routes all four options to this dialog's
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

public class SelectRestDialog extends Dialog implements View.OnClickListener {
    private Context context;

    public SelectRestDialog(Context context) {
        super(context, R.style.ShareDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_select_rest);

        this.findViewsInit();
    }

    private OnSelectRestListener onSelectRestListener;

    public void setOnSelectRestListener(OnSelectRestListener onSelectRestListener) {
        this.onSelectRestListener = onSelectRestListener;
    }

    /**
     * Must run after setContentView, since findViewById searches the inflated layout. The window
     * is full width, as tall as its content, and dims what lies behind it by half.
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

        this.findViewById(R.id.tv_select_rest_1).setOnClickListener(this);
        this.findViewById(R.id.tv_select_rest_2).setOnClickListener(this);
        this.findViewById(R.id.tv_select_rest_3).setOnClickListener(this);
        this.findViewById(R.id.tv_select_rest_4).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each option id yields a fixed label and a code matching its position. For example,
        // tv_select_rest_3 gives ("长期睡眠不足7小时", "3"). Every tap then dismisses the dialog.
        switch (v.getId()) {
            case R.id.tv_select_rest_1:
                if (onSelectRestListener != null) {
                    onSelectRestListener.onSelectDone("经常熬夜", "1");
                }
                break;
            case R.id.tv_select_rest_2:
                if (onSelectRestListener != null) {
                    onSelectRestListener.onSelectDone("睡觉时间不固定", "2");
                }
                break;
            case R.id.tv_select_rest_3:
                if (onSelectRestListener != null) {
                    onSelectRestListener.onSelectDone("长期睡眠不足7小时", "3");
                }
                break;
            case R.id.tv_select_rest_4:
                if (onSelectRestListener != null) {
                    onSelectRestListener.onSelectDone("没有恶习", "4");
                }
                break;
        }
        this.dismiss();
    }


    /**
     * Receives the label to display and its code string.
     */
    public interface OnSelectRestListener {
        void onSelectDone(String restStr, String rest);
    }
}
