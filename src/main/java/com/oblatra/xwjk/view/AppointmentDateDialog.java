/*
 * Shows a bottom-anchored calendar dialog that lists the DateResponse items in a grid and chains
 * into AppointmentApmDialog. Tapping an open day stores its times string and is_appointment value
 * and highlights it. After 500 ms this dialog closes and the half-day picker opens, and its result
 * is passed on unchanged to this dialog's listener. The previous and next arrows move the shown
 * month and report that month's first and last day to the same listener through onSetDateDone.
 */
package com.oblatra.xwjk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.adapter.AdapterDate;
import com.oblatra.xwjk.response.DateResponse;
import com.oblatra.xwjk.tools.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class AppointmentDateDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Context context;
    private TextView tvMonth;
    private MyGridView myGridView;
    private SimpleDateFormat format, format1;
    private Calendar calendar;
    private String dateStr = "", startDate = "", endDate = "";
    private int apm = -1;
    public AdapterDate adapterDate;
    private OnSelectDoneListener onSelectDoneListener;
    private List<DateResponse> list;
    private Handler handler = new Handler();
    /**
     * Posted from onItemClick. removeCallbacks drops any copies still queued, so two taps within
     * 500 ms open only one half-day dialog, built from the values of the latest tap.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(this);
            dismiss();
            showAppointmentApmDialog();
        }
    };

    public AppointmentDateDialog(Context context, List<DateResponse> list) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.list = list;
    }

    public void setOnCancelListener(OnSelectDoneListener onSelectDoneListener) {
        this.onSelectDoneListener = onSelectDoneListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_appointment_date);
        findViewsInit();
    }

    private void findViewsInit() {
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        this.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND; // 背景变暗
        wl.dimAmount = 0.5f;// 设置屏幕昏暗度
        window.setAttributes(wl);

        adapterDate = new AdapterDate(context, list);
        myGridView = (MyGridView) findViewById(R.id.mgv_appointment_date_month);
        myGridView.setAdapter(adapterDate);
        myGridView.setOnItemClickListener(this);

        tvMonth = (TextView) findViewById(R.id.tv_appointment_date_month);
        format = new SimpleDateFormat("yyyy年MM月");
        format1 = new SimpleDateFormat("yyyy-MM-dd");
        // The calendar starts at the current moment; only setDateShow moves it afterwards.
        calendar = Calendar.getInstance();
        tvMonth.setText(format.format(calendar.getTime()));

        findViewById(R.id.iv_appointment_date_last).setOnClickListener(this);
        findViewById(R.id.iv_appointment_date_next).setOnClickListener(this);
    }

    private void showAppointmentApmDialog() {
        // apm carries the tapped day's is_appointment value, so that day decides which half-day
        // buttons appear.
        AppointmentApmDialog apmDialog = new AppointmentApmDialog(context, dateStr, apm);
        apmDialog.setOnCancelListener(new AppointmentApmDialog.OnSelectDoneListener() {
            @Override
            public void onSelectDone(String date, String apm) {
                if (onSelectDoneListener != null)
                    onSelectDoneListener.onSelectDone(date, apm);
            }
        });
        apmDialog.show();
    }

    /**
     * 设置日期
     */
    private void setDateShow(int monthOffset) {
        // monthOffset is -1 or +1. After each call the calendar sits on the month's last
        // day, so the day is reset to the 1st after adding.
        calendar.add(Calendar.MONTH, monthOffset);
        // Setting day 1 after the add also undoes clamping: from 31 March, -1 lands on the last
        // day of February, then moves to the 1st.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        tvMonth.setText(format.format(calendar.getTime()));
        startDate = format1.format(calendar.getTime());

        // Worked example: from 31 January, -1 gives 31 December, day 1 gives startDate yyyy-12-01,
        // and getActualMaximum of 31 gives endDate yyyy-12-31. This method leaves adapterDate
        // untouched, so the grid changes only through whatever the listener does with the range.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        endDate = format1.format(calendar.getTime());
        if (onSelectDoneListener != null)
            onSelectDoneListener.onSetDateDone(startDate, endDate);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_appointment_date_last:
                setDateShow(-1);
                break;
            case R.id.iv_appointment_date_next:
                setDateShow(1);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DateResponse dateResponse = (DateResponse) parent.getItemAtPosition(position);
        // A day can be selected only when is_appointment is nonzero and full is 0. Any other
        // combination shows a toast and changes nothing.
        if (dateResponse.is_appointment == 0 || dateResponse.full != 0) {
            Utils.showToast(context, "该日期不可预约或已约满");
            return;
        }
        dateStr = dateResponse.times;
        apm = dateResponse.is_appointment;
        // Selecting before the delayed runnable runs lets the grid redraw the highlight while this
        // dialog is still showing.
        adapterDate.setSelect(position);
        adapterDate.notifyDataSetChanged();
        handler.postDelayed(runnable, 500);
    }

    /**
     * onSelectDone fires only after the half-day dialog confirms; onSetDateDone fires on each
     * month arrow tap.
     */
    public interface OnSelectDoneListener {
        public void onSelectDone(String date, String apm);

        public void onSetDateDone(String startDate, String endDate);
    }
}
