/*
 * Shows a sheet pinned to the bottom of the screen with a single non-cyclic wheel of 100 entries,
 * from "1年" to "100年", and hands the selected string to a listener when done is tapped. The chosen
 * value lives in smokeStr: findViewsInit seeds it from the wheel's starting item, and
 * scrollListener1 overwrites it whenever a scroll settles. As a result, done reports the last
 * settled entry, while cancel only dismisses.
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
import com.oblatra.xwjk.view.wheeltime.OnWheelScrollListener;
import com.oblatra.xwjk.view.wheeltime.WheelView;
import com.oblatra.xwjk.view.wheeltime.adapter.ArrayWheelAdapter;

public class SelectSmokeDialog extends Dialog implements View.OnClickListener {
    private Context context;
    /**
     * Built in findViewsInit, so it is null until onCreate has run.
     */
    private String[] smokeArray;
    /**
     * Holds the currently chosen entry; it changes only on seeding and when a scroll finishes.
     */
    private String smokeStr;


    public SelectSmokeDialog(Context context) {
        super(context, R.style.ShareDialog);
        this.context = context;
    }

    private OnSmokeListener onSmokeListener;

    public void setOnSmokeListener(OnSmokeListener onSmokeListener) {
        this.onSmokeListener = onSmokeListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_wheel_smoke_picker);

        this.findViewsInit();
    }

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

        // Entry i is (i + 1) plus the suffix, so index 0 is "1年" and index 99 is "100年".
        smokeArray = new String[100];
        for (int i = 0; i < 100; i++) {
            smokeArray[i] = (i + 1) + "年";
        }

        WheelView wheel_height = (WheelView) this.findViewById(R.id.wheel_height);
        // The adapter uses the stored context, which is why the constructor keeps it.
        ArrayWheelAdapter<String> adapter1 = new ArrayWheelAdapter<String>(context, smokeArray);
        adapter1.setTextSize(16);
        wheel_height.setViewAdapter(adapter1);
        wheel_height.setCyclic(false);
        wheel_height.addScrollingListener(scrollListener1);
        // Seven rows are visible, with the first entry selected at the start.
        wheel_height.setVisibleItems(7);
        wheel_height.setCurrentItem(0);

        this.findViewById(R.id.tv_wheel_smoke_done).setOnClickListener(this);
        this.findViewById(R.id.tv_wheel_smoke_cancel).setOnClickListener(this);
        // Seeds the result, so done returns "1年" even if the wheel is never scrolled.
        smokeStr = smokeArray[wheel_height.getCurrentItem()];
    }

    /**
     * Only the done button reports a value; done and cancel both dismiss, and cancel discards the
     * choice.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_wheel_smoke_done:
                if (onSmokeListener != null) {
                    onSmokeListener.onGet(smokeStr);
                }
                break;
        }
        this.dismiss();
    }


    public interface OnSmokeListener {
        void onGet(String smoke);
    }

    /**
     * As a field initialiser it is created before the constructor body runs, so it already exists
     * when findViewsInit registers it. Because only onScrollingFinished updates smokeStr, an entry
     * passed over mid-scroll is never reported.
     */
    private OnWheelScrollListener scrollListener1 = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            smokeStr = smokeArray[wheel.getCurrentItem()];
        }
    };
}
