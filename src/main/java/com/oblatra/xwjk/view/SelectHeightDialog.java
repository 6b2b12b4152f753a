/*
 * Shows a wheel picker anchored to the bottom with heights from 60cm to 300cm, and passes the
 * chosen text, including its "cm" suffix, to an OnHeightListener. findViewsInit builds the
 * 241-entry array, preselects from the constructor text and seeds heightStr. The scroll listener
 * overwrites heightStr whenever the wheel settles, and onClick reads it when Done is tapped. Both
 * Cancel and Done dismiss the dialog.
 */
package com.oblatra.xwjk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.wheeltime.OnWheelScrollListener;
import com.oblatra.xwjk.view.wheeltime.WheelView;
import com.oblatra.xwjk.view.wheeltime.adapter.ArrayWheelAdapter;

public class SelectHeightDialog extends Dialog implements View.OnClickListener {

    private final Context context;
    /**
     * Holds the constructor's preselected text until findViewsInit replaces it with the entry on
     * display; after that it is always an element of heightArray.
     */
    private String heightStr;
    private String[] heightArray;
    private OnHeightListener onHeightListener;

    /**
     * height is the preselected height text, which is looked up among the "cm" entries.
     */
    public SelectHeightDialog(Context context, String height) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.heightStr = height;
    }

    public void setOnHeightListener(OnHeightListener onHeightListener) {
        this.onHeightListener = onHeightListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_wheel_height_picker);
        findViewsInit();
    }

    private void findViewsInit() {
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.mystyle);
        this.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 布局宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 布局高度
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // 透明度
        lp.dimAmount = 0.5f;
        dialogWindow.setAttributes(lp);

        // Slot i-59 holds i+1 for i from 59 to 299, so index 0 is "60cm" and index 240 is "300cm";
        // 241 slots cover exactly that range.
        heightArray = new String[241];
        for (int i = 59; i < 300; i++) {
            heightArray[i - 59] = (i + 1) + "cm";
        }
        WheelView wv_height = findViewById(R.id.wheel_height);
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(context, heightArray);
        adapter.setTextSize(16);
        wv_height.setViewAdapter(adapter);
        wv_height.setCyclic(false);
        wv_height.addScrollingListener(scrollListener1);
        wv_height.setVisibleItems(7);

        // For empty input, index 100 is chosen; that slot was filled when i was 159, so it reads
        // "160cm".
        if (Utils.isEmpty(heightStr)) // 没有时默认显示 160
            wv_height.setCurrentItem(100);
        else
            wv_height.setCurrentItem(Utils.getIndex(heightArray, heightStr, "cm")); // 160cm

        findViewById(R.id.tv_wheel_height_done).setOnClickListener(this);
        findViewById(R.id.tv_wheel_height_cancel).setOnClickListener(this);

        //防止不动时 为空
        heightStr = heightArray[wv_height.getCurrentItem()];
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_wheel_height_done && onHeightListener != null) {
            // heightStr is the last settled wheel value, so a tap while the wheel is still moving
            // reports the previous value.
            onHeightListener.onGet(heightStr);
        }
        dismiss();
    }

    // 滑动监听
    private final OnWheelScrollListener scrollListener1 = new OnWheelScrollListener() {
        public void onScrollingStarted(WheelView wheel) {
        }

        // Only the finished callback updates heightStr, by reading the wheel's current index into
        // heightArray.
        public void onScrollingFinished(WheelView wheel) {
            heightStr = heightArray[wheel.getCurrentItem()];
        }
    };

    public interface OnHeightListener {
        void onGet(String s);
    }
}
