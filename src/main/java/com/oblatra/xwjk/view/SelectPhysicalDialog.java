/*
 * Shows a dimmed sheet pinned to the bottom of the screen with five fixed choices, and reports the
 * tapped choice to a listener as a label plus a code from "1" to "5". onCreate inflates the
 * layout, and findViewsInit then sizes the window and routes all five options to this dialog's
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

public class SelectPhysicalDialog extends Dialog implements View.OnClickListener {
    private Context context;

    public SelectPhysicalDialog(Context context) {
        super(context, R.style.ShareDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_select_physical);

        this.findViewsInit();
    }

    private OnSelectPhysicalListener onSelectPhysicalListener;

    public void setOnSelectPhysicalListener(OnSelectPhysicalListener onSelectPhysicalListener) {
        this.onSelectPhysicalListener = onSelectPhysicalListener;
    }

    /**
     * Must run after setContentView, because the option views are looked up in the inflated
     * layout. Outside taps cancel the sheet without calling the listener.
     */
    private void findViewsInit() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        this.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // WindowManager.LayoutParams inherits MATCH_PARENT from ViewGroup.LayoutParams, so this is
        // the same full-width value used in the other sheets.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Plain assignment leaves FLAG_DIM_BEHIND as the only window flag, and 0.5 dims the
        // content behind the sheet by half.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.5f;
        window.setAttributes(layoutParams);

        this.findViewById(R.id.tv_select_physical_1).setOnClickListener(this);
        this.findViewById(R.id.tv_select_physical_2).setOnClickListener(this);
        this.findViewById(R.id.tv_select_physical_3).setOnClickListener(this);
        this.findViewById(R.id.tv_select_physical_4).setOnClickListener(this);
        this.findViewById(R.id.tv_select_physical_5).setOnClickListener(this);
    }

    /**
     * Maps the tapped view id to a fixed label and code, with codes rising from "1" to "5" in
     * option order. For example, tv_select_physical_4 gives ("健将", "4"). The dialog dismisses
     * after every tap, even when the listener is null.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_select_physical_1:
                if (onSelectPhysicalListener != null) {
                    onSelectPhysicalListener.onSelectDone("缺乏锻炼", "1");
                }
                break;
            case R.id.tv_select_physical_2:
                if (onSelectPhysicalListener != null) {
                    onSelectPhysicalListener.onSelectDone("少动", "2");
                }
                break;
            case R.id.tv_select_physical_3:
                if (onSelectPhysicalListener != null) {
                    onSelectPhysicalListener.onSelectDone("活跃", "3");
                }
                break;
            case R.id.tv_select_physical_4:
                if (onSelectPhysicalListener != null) {
                    onSelectPhysicalListener.onSelectDone("健将", "4");
                }
                break;
            case R.id.tv_select_physical_5:
                if (onSelectPhysicalListener != null) {
                    onSelectPhysicalListener.onSelectDone("猛士", "5");
                }
                break;
        }
        this.dismiss();
    }

    /**
     * Receives the label to show and the matching status code string.
     */
    public interface OnSelectPhysicalListener {
        void onSelectDone(String physicalStr, String physicalStatus);
    }
}
