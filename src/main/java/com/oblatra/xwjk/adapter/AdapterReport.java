package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.tools.Utils;

/**
 * Rows of 总结报告 (TotalReportAc). The screen gives this adapter no data, so it shows one page
 * (Utils.PAGE_SIZE) of the fixed item_report row.
 */
public class AdapterReport extends BaseAdapter {

    private final LayoutInflater inflater;

    public AdapterReport(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return Utils.PAGE_SIZE;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_report, parent, false);
        }
        return convertView;
    }
}
