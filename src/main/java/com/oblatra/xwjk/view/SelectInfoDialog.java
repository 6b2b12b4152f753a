/*
 * Bottom-sheet with three wheels: a typeArray entry, an age from 1 to 99 and a sexArray entry.
 * Each wheel's scroll listener copies its current item into a string field when scrolling
 * finishes. findViewsInit seeds the same fields from the first items, so Done can pass the three
 * strings to OnInfoListener without reading the wheels. Cancel only dismisses.
 */
package com.oblatra.xwjk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.view.wheeltime.OnWheelScrollListener;
import com.oblatra.xwjk.view.wheeltime.WheelView;
import com.oblatra.xwjk.view.wheeltime.adapter.ArrayWheelAdapter;
import com.oblatra.xwjk.view.wheeltime.adapter.NumericWheelAdapter;

public class SelectInfoDialog extends Dialog implements
        View.OnClickListener {

    private Context context;

    private String[] typeArray = new String[]{"自己提问", "替他人提问"};
    private String[] sexArray = new String[]{"男", "女"};
    /**
     * These three fields hold the last settled selection; they stay null until findViewsInit runs
     * in onCreate.
     */
    private String typeStr;
    private String ageStr;
    private String sexStr;

    private OnWheelScrollListener scrollListener1 = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        // Only a finished scroll updates the value, so nothing changes while a wheel is still
        // moving.
        @Override
        public void onScrollingFinished(WheelView wheel) {
            typeStr = typeArray[wheel.getCurrentItem()];
        }
    };
    private OnWheelScrollListener scrollListener2 = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            // The age adapter starts at 1, so the value is index plus one; e.g. index 0 gives "1"
            // and the last index, 98, gives "99".
            ageStr = String.valueOf(wheel.getCurrentItem()+1);
        }
    };
    private OnWheelScrollListener scrollListener3 = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            sexStr = sexArray[wheel.getCurrentItem()];
        }
    };

    private OnInfoListener onInfoListener;
    public void setOnInfoListener(OnInfoListener onInfoListener){
        this.onInfoListener = onInfoListener;
    }

    public SelectInfoDialog(Context context) {
        super(context, R.style.ShareDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_wheel_info_picker);
        findViewsInit();
    }

    private void findViewsInit() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.WRAP_CONTENT;
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.5f;
        window.setAttributes(params);
        WheelView wheelView = (WheelView) findViewById(R.id.wheel_info_type);
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(context,typeArray);
        adapter.setTextSize(16);
        wheelView.setViewAdapter(adapter);
        wheelView.setCyclic(false);
        wheelView.addScrollingListener(scrollListener1);
        WheelView wheelView2 = (WheelView) findViewById(R.id.wheel_info_age);
        // Range 1 to 99 inclusive; the empty label leaves the numbers bare.
        NumericWheelAdapter adapter2 = new NumericWheelAdapter(context,1,99,"%d");
        adapter2.setLabel("");
        adapter2.setTextSize(16);
        wheelView2.setViewAdapter(adapter2);
        // Only the age wheel wraps, so 99 sits next to 1; the two-item wheels stop at their ends.
        wheelView2.setCyclic(true);
        wheelView2.addScrollingListener(scrollListener2);
        WheelView wheelView3 = (WheelView) findViewById(R.id.wheel_info_sex);
        ArrayWheelAdapter<String> adapter3 = new ArrayWheelAdapter<>(context,sexArray);
        adapter3.setTextSize(16);
        wheelView3.setViewAdapter(adapter3);
        wheelView3.setCyclic(false);
        wheelView3.addScrollingListener(scrollListener3);
        wheelView.setVisibleItems(7);
        wheelView2.setVisibleItems(7);
        wheelView3.setVisibleItems(7);
        // Every wheel starts on its first item so the seeds below match what is shown.
        wheelView.setCurrentItem(0);
        wheelView2.setCurrentItem(0);
        wheelView3.setCurrentItem(0);

        findViewById(R.id.tv_wheel_info_done).setOnClickListener(this);
        findViewById(R.id.tv_wheel_info_cancel).setOnClickListener(this);
        // Seeding after setCurrentItem means pressing Done without scrolling reports the first
        // type, age "1" and the first sexArray entry.
        typeStr = typeArray[wheelView.getCurrentItem()];
        ageStr = String.valueOf(wheelView2.getCurrentItem()+1);
        sexStr = sexArray[wheelView3.getCurrentItem()];
    }

    @Override
    public void onClick(View v) {
        // Only Done calls the listener; Cancel falls through to dismiss without a callback.
        switch (v.getId()) {
        case R.id.tv_wheel_info_done:
            if(onInfoListener != null){
                onInfoListener.onGet(typeStr,ageStr,sexStr);
            }
            break;
        }
        dismiss();
    }

    public interface OnInfoListener{
        public void onGet(String type, String age, String sex);
    }

}
