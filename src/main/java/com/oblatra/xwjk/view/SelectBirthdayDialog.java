/*
 * Lets the user pick a birth date on three wheels (year, month, day) and returns it as a
 * "yyyy-MM-dd" string through OnDateListener, but only if it is at least one year before today.
 * findViewsInit seeds the wheels from the birthday given to the constructor. Wheel positions are
 * offsets: from 1950 for the year, and from 1 for the month and day. When a year or month scroll
 * ends, the day adapter is rebuilt for that month's length and birthday is rewritten. When a day
 * scroll ends, only birthday is rewritten. The done button parses birthday back into numbers and
 * checks it against today minus one year.
 */
package com.oblatra.xwjk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.aliyun.svideo.common.utils.ToastUtils;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.wheeltime.OnWheelScrollListener;
import com.oblatra.xwjk.view.wheeltime.WheelView;
import com.oblatra.xwjk.view.wheeltime.adapter.NumericWheelAdapter;

import java.util.Calendar;

public class SelectBirthdayDialog extends Dialog implements View.OnClickListener {

    private WheelView year;
    private WheelView month;
    private WheelView day;
    private OnDateListener onDateListener;
    private final Context context;
    /**
     * Must stay in "yyyy-MM-dd" form, because both findViewsInit and onClick read it with the
     * fixed substring ranges 0–4, 5–7 and 8–10.
     */
    private String birthday = "";

    public interface OnDateListener {
        void onGet(String time);
    }

    public void setOnDateListener(OnDateListener onDateListener) {
        this.onDateListener = onDateListener;
    }

    public SelectBirthdayDialog(Context context, String birthday) {
        super(context, R.style.ShareDialog);
        this.context = context;
        // Empty text or text containing Chinese, such as a placeholder label, falls back to the
        // date one year ago as "yyyy-MM-dd".
        if (!Utils.isEmpty(birthday) && !Utils.isContainChinese(birthday))
            this.birthday = birthday;
        else
            this.birthday = defaultBirthday();
    }

    /**
     * Today minus one year, which is also the latest date onClick accepts.
     */
    private static String defaultBirthday() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -1);
        return Utils.initTime(c.getTimeInMillis(), "yyyy-MM-dd");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_wheel_date_picker);
        findViewsInit();
    }

    private void findViewsInit() {
        Window window = SelectBirthdayDialog.this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);

        setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;//背景变暗
        lp.dimAmount = 0.5f;
        window.setAttributes(lp);

        // Any other length, such as "1990-1-5" with 8 characters, would misparse with the fixed
        // offsets, so it is replaced by the default.
        if (birthday.length() != 10) {
            birthday = defaultBirthday();
        }

        Calendar c = Calendar.getInstance();

        // The newest selectable year is last year, in line with the one-year minimum age.
        int curYear = c.get(Calendar.YEAR) - 1;


        // Integer.valueOf throws NumberFormatException if a 10-character string lacks digits at
        // these positions.
        int curBirYear = Integer.valueOf(birthday.substring(0, 4));
        int curBirMonth = Integer.valueOf(birthday.substring(5, 7));
        int curBirDay = Integer.valueOf(birthday.substring(8, 10));

        year = (WheelView) findViewById(R.id.wheel_year);
        // Item index i shows 1950 + i, so 1990 is item 40.
        NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(context, 1950, curYear);
        numericWheelAdapter1.setLabel("");
        numericWheelAdapter1.setTextSize(16);
        year.setViewAdapter(numericWheelAdapter1);
        year.setCyclic(false);
        year.addScrollingListener(scrollListener);

        month = (WheelView) findViewById(R.id.wheel_month);
        NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(context, 1, 12, "%02d");
        numericWheelAdapter2.setLabel("");
        numericWheelAdapter2.setTextSize(16);
        month.setViewAdapter(numericWheelAdapter2);
        month.setCyclic(true);
        month.addScrollingListener(scrollListener);

        day = (WheelView) findViewById(R.id.wheel_day);
        // The day wheel is sized for the seeded month before any scrolling, for example 29 items
        // for February 1996.
        initDay(curBirYear, curBirMonth);
        day.setCyclic(true);

        day.addScrollingListener(scrollListener2);

        year.setVisibleItems(7);
        month.setVisibleItems(7);
        day.setVisibleItems(7);


        // Each index is the value minus the first number of its adapter.
        year.setCurrentItem(curBirYear - 1950);
        month.setCurrentItem(curBirMonth - 1);
        day.setCurrentItem(curBirDay - 1);

        findViewById(R.id.tv_wheel_date_done).setOnClickListener(this);
        findViewById(R.id.tv_wheel_date_cancel).setOnClickListener(this);
    }

    /**
     * 根据年 , 月 获取对应的天数
     */
    private int getDay(int year, int month) {
        // The year parameter is reused as a 0/1 leap flag. Any year divisible by 4 gives February
        // 29 days (2024 → 29, 2023 → 28).
        if (year % 4 == 0) {
            year = 1;
        } else {
            year = 0;
        }
        // Months not listed below (4, 6, 9, 11) keep this 30.
        int day = 30;
        switch (month) {
            case 2:
                day = 28 + year;
                break;
            case 1:
            case 3:
            case 5:
            case 10:
            case 12:
            case 7:
            case 8:
                day = 31;
                break;
            default:
                break;
        }

        return day;
    }

    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {

        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            int yearSelected = year.getCurrentItem() + 1950;
            int monthSelected = month.getCurrentItem() + 1;

            initDay(yearSelected, monthSelected);

            // Month and day are zero-padded to two digits, so items 40, 1 and 4 give "1990-02-05".
            birthday = (year.getCurrentItem() + 1950) + "-" + (((month.getCurrentItem() + 1) < 10) ? ("0" + (month.getCurrentItem() + 1)) : (month.getCurrentItem() + 1)) + "-" + (((day.getCurrentItem() + 1) < 10) ? ("0" + (day.getCurrentItem() + 1)) : (day.getCurrentItem() + 1));

        }

    };

    OnWheelScrollListener scrollListener2 = new OnWheelScrollListener() {

        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {

            // A day scroll cannot change the month's length, so the day adapter is not rebuilt
            // here.
            birthday = (year.getCurrentItem() + 1950) + "-" + (((month.getCurrentItem() + 1) < 10) ? ("0" + (month.getCurrentItem() + 1)) : (month.getCurrentItem() + 1)) + "-" + (((day.getCurrentItem() + 1) < 10) ? ("0" + (day.getCurrentItem() + 1)) : (day.getCurrentItem() + 1));

        }
    };

    private void initDay(int year, int month) {
        // The "%02d" format shows days as 01, 02 and so on, matching the month wheel.
        NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(context, 1, getDay(year, month), "%02d");
        numericWheelAdapter3.setLabel("");
        numericWheelAdapter3.setTextSize(16);
        day.setViewAdapter(numericWheelAdapter3);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_wheel_date_done) {
            if (onDateListener != null) {
                Calendar c = Calendar.getInstance();

                // Today's year minus one is the bound. A date in that year and month passes if its
                // day is less than or equal to today's day; one day later fails.
                int curYear = c.get(Calendar.YEAR) - 1;
                int curMonth = c.get(Calendar.MONTH) + 1;
                int curDay = c.get(Calendar.DAY_OF_MONTH);

                int curBirYear = Integer.valueOf(birthday.substring(0, 4));
                int curBirMonth = Integer.valueOf(birthday.substring(5, 7));
                int curBirDay = Integer.valueOf(birthday.substring(8, 10));

                Log.i("==", "======++" + curYear + "-" + curMonth + "-" + curDay);
                Log.i("==", "======++" + curBirYear + "-" + curBirMonth + "-" + curBirDay);

                if (curBirYear < curYear
                        || (curBirYear == curYear && curBirMonth < curMonth)
                        || (curBirYear == curYear && curBirMonth == curMonth && curBirDay <= curDay)) {
                    onDateListener.onGet(birthday);
                } else {
                    ToastUtils.show(context, "成员年龄必须大于等于一岁");
                }
            }

        }
        // Dismisses after every click, including a rejected date (after the toast) and cancel.
        SelectBirthdayDialog.this.dismiss();
    }

}
