/*
 * Shows a bottom-anchored year-and-month picker built from two wheels and hands the chosen value
 * back as a "yyyy-MM" string. The constructor fixes the starting value. onCreate inflates the
 * layout, and findViewsInit sizes the window, fills the wheels and places them on that value.
 * Scrolling either wheel rebuilds the shared birthday field from both wheel positions, and the
 * done button passes that field to the listener before the dialog closes.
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
import com.oblatra.xwjk.view.wheeltime.adapter.NumericWheelAdapter;

import java.util.Calendar;

public class SelectYearMonthDialog extends Dialog implements View.OnClickListener {

    /**
     * Current selection as "yyyy-MM". The constructor seeds it, the scroll listener rebuilds it,
     * and findViewsInit and the done button read it.
     */
    private String birthday;
    private Context context;
    private WheelView year;
    private WheelView month;

    public interface OnDateListener {
        void onGet(String birthday);
    }

    private OnDateListener onDateListener;

    public void setOnDateListener(OnDateListener onDateListener) {
        this.onDateListener = onDateListener;
    }

    /**
     * If Utils.isEmpty or Utils.isContainChinese accepts the given value, the current month
     * formatted as "yyyy-MM" is used instead. Any other value is kept as is and must start with a
     * four-digit year and hold a two-digit month at positions 5-6 for findViewsInit to parse.
     */
    public SelectYearMonthDialog(Context context, String birthday) {
        super(context, R.style.ShareDialog);
        this.context = context;
        if (Utils.isEmpty(birthday) || Utils.isContainChinese(birthday)) {
            this.birthday = Utils.initTime(System.currentTimeMillis(), "yyyy-MM");
        } else {
            this.birthday = birthday;
        }
    }

    /**
     * 滚动停止
     */
    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        public void onScrollingStarted(WheelView wheel) {
        }

        // Wheel index 0 is the year 1950 and month index 0 is January, so indices 38 and 6 give
        // "1988-07". Months below 10 get a leading zero to keep the two-digit form.
        public void onScrollingFinished(WheelView wheel) {
            birthday = "" + (year.getCurrentItem() + 1950) + "-" +
                    (month.getCurrentItem() + 1 < 10 ? "0" + (month.getCurrentItem() + 1) : (month.getCurrentItem() + 1));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_wheel_ym_picker);
        findViewsInit();
    }

    private void findViewsInit() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);  //此处可以设置dialog显示的位置
        window.setWindowAnimations(R.style.mystyle);    //添加动画
        setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;    //此处可以设置dialog宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;    //高度
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.5f; //0.0f完全不暗，1.0f全暗
        window.setAttributes(lp);

        int curYear = Calendar.getInstance().get(Calendar.YEAR);
        // Reads fixed positions of the "yyyy-MM" string, e.g. "1988-07" gives 1988 and 7.
        int birthYear = Integer.valueOf(birthday.substring(0, 4));
        int birthMonth = Integer.valueOf(birthday.substring(5, 7));

        // 年
        year = (WheelView) findViewById(R.id.wheel_year);
        // Years run from 1950 up to the current year, so an item's index equals its year minus
        // 1950.
        NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(context, 1950, curYear);
        numericWheelAdapter.setLabel("");
        numericWheelAdapter.setTextSize(16);
        year.setViewAdapter(numericWheelAdapter);
        year.setCyclic(false); //是否可循环滑动
        year.addScrollingListener(scrollListener);

        // 月
        month = (WheelView) findViewById(R.id.wheel_month);
        // The "%02d" format shows months as 01 to 12, and the cyclic wheel lets December wrap to
        // January.
        NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(context, 1, 12, "%02d");
        numericWheelAdapter2.setLabel("");
        numericWheelAdapter2.setTextSize(16);
        month.setViewAdapter(numericWheelAdapter2);
        month.setCyclic(true);
        month.addScrollingListener(scrollListener);

        year.setVisibleItems(7);
        month.setVisibleItems(7);

        // Places both wheels on the starting value using the offsets the scroll listener reverses.
        // If the user never scrolls, done returns the constructor value unchanged.
        year.setCurrentItem(birthYear - 1950);
        month.setCurrentItem(birthMonth - 1);

        findViewById(R.id.tv_wheel_date_done).setOnClickListener(this);
        findViewById(R.id.tv_wheel_date_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only done reports a value, and only when a listener is set; both buttons then dismiss.
        switch (v.getId()) {
            case R.id.tv_wheel_date_done:
                if (onDateListener != null) {
                    onDateListener.onGet(birthday);
                }
                break;
            case R.id.tv_wheel_date_cancel:
                break;
        }
        dismiss();
    }
}
