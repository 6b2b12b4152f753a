/*
 * Shows a sheet pinned to the bottom of the screen with one non-cyclic wheel of weights from
 * "25kg" to "300kg", and reports the selected string when done is tapped. The weightStr passed to
 * the constructor is only a starting hint. findViewsInit uses it to position the wheel and then
 * replaces it with the array entry actually shown, and scrollListener1 replaces it again whenever
 * a scroll settles.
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
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.wheeltime.OnWheelScrollListener;
import com.oblatra.xwjk.view.wheeltime.WheelView;
import com.oblatra.xwjk.view.wheeltime.adapter.ArrayWheelAdapter;

public class SelectWeightDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private String[] weightArray;
    /**
     * Starts as the caller's hint and, once findViewsInit has run, always holds an entry of
     * weightArray.
     */
    private String weightStr;


    /**
     * The weightStr argument picks the wheel's starting row; when Utils.isEmpty reports it empty,
     * the wheel starts at the default row instead.
     */
    public SelectWeightDialog(Context context, String weightStr) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.weightStr = weightStr;
    }

    private OnWeightListener onWeightListener;

    public void setOnWeightListener(OnWeightListener onWeightListener) {
        this.onWeightListener = onWeightListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_wheel_weight_picker);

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

        // There are 276 slots for i from 24 to 299, and slot i - 24 holds (i + 1) + "kg". So slot
        // 0 is "25kg" and slot 275 is "300kg".
        weightArray = new String[276];
        for (int i = 24; i < 300; i++) {
            weightArray[i - 24] = (i + 1) + "kg";
        }

        WheelView wheel_height = (WheelView) this.findViewById(R.id.wheel_height);
        ArrayWheelAdapter<String> adapter1 = new ArrayWheelAdapter<String>(context, weightArray);
        adapter1.setTextSize(16);
        wheel_height.setViewAdapter(adapter1);
        wheel_height.setCyclic(false);
        wheel_height.addScrollingListener(scrollListener1);
        wheel_height.setVisibleItems(7);
        // With no hint the wheel starts at index 25, which is i = 49 and therefore "50kg".
        // Otherwise Utils.getIndex finds the hint in the array, given the "kg" suffix.
        if (Utils.isEmpty(weightStr)) {
            wheel_height.setCurrentItem(25);
        } else {
            wheel_height.setCurrentItem(Utils.getIndex(weightArray, weightStr, "kg"));
        }

        this.findViewById(R.id.tv_wheel_weight_done).setOnClickListener(this);
        this.findViewById(R.id.tv_wheel_weight_cancel).setOnClickListener(this);
        // Overwrites the hint with the entry on display, so done reports a string taken from the
        // array even if the wheel is never moved.
        weightStr = weightArray[wheel_height.getCurrentItem()];
    }

    /**
     * Only done reports; both buttons dismiss, so cancel drops any scrolled value.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_wheel_weight_done:
                if (onWeightListener != null) {
                    onWeightListener.onGet(weightStr);
                }
                break;
        }
        this.dismiss();
    }


    public interface OnWeightListener {
        void onGet(String weight);
    }

    /**
     * As a field initialiser it exists before findViewsInit registers it. It updates weightStr
     * only when a scroll settles, never for rows passed over mid-scroll.
     */
    private OnWheelScrollListener scrollListener1 = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            weightStr = weightArray[wheel.getCurrentItem()];
        }
    };
}
