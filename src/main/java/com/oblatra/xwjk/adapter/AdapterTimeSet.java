/*
 * Lists per-weekday time settings, one row per SitTimeResponse, each showing a weekday label and
 * two markers for morning and afternoon. getDayStr turns the day code into a Chinese weekday
 * numeral, and the type code decides which markers are visible. Both codes are compared with
 * equals on the field, so days and type must not be null.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.response.SitTimeResponse;

import java.util.List;

public class AdapterTimeSet extends BaseAdapter {

    private final Context context;

    /**
     * Held by reference; the caller's order decides the row order, and the adapter does not sort
     * by day.
     */
    private final List<SitTimeResponse> list;

    private final LayoutInflater inflater;

    public AdapterTimeSet(Context context, List<SitTimeResponse> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public SitTimeResponse getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_time_set, null);
            vh.tvDay = (TextView) convertView.findViewById(R.id.tv_adapter_time_set_day);
            vh.ivAM = (ImageView) convertView.findViewById(R.id.iv_adapter_time_set_am);
            vh.ivPM = (ImageView) convertView.findViewById(R.id.iv_adapter_time_set_pm);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        SitTimeResponse result = getItem(position);
        vh.tvDay.setText("周"+getDayStr(result.days));
        // Type "0" hides both markers, "1" shows only AM, "2" only PM and "3" both; any other
        // value leaves the markers as the recycled row or the layout had them.
        if (result.type.equals("0")) {
            vh.ivAM.setVisibility(View.INVISIBLE);
            vh.ivPM.setVisibility(View.INVISIBLE);
        } else if (result.type.equals("1")) {
            vh.ivAM.setVisibility(View.VISIBLE);
            vh.ivPM.setVisibility(View.INVISIBLE);
        } else if (result.type.equals("2")) {
            vh.ivAM.setVisibility(View.INVISIBLE);
            vh.ivPM.setVisibility(View.VISIBLE);
        } else if (result.type.equals("3")) {
            vh.ivAM.setVisibility(View.VISIBLE);
            vh.ivPM.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Maps the codes "1" to "7" to the numerals one to seven, e.g. "3" gives "三" and the row reads
     * "周三"; any other code returns an empty string, so the label is just "周".
     */
    private String getDayStr(String day) {
        if (day.equals("1")) {
            return "一";
        } else if (day.equals("2")) {
            return "二";
        } else if (day.equals("3")) {
            return "三";
        } else if (day.equals("4")) {
            return "四";
        } else if (day.equals("5")) {
            return "五";
        } else if (day.equals("6")) {
            return "六";
        } else if (day.equals("7")) {
            return "七";
        }
        return "";
    }

    class ViewHolder {
        TextView tvDay;
        ImageView ivAM;
        ImageView ivPM;
    }
}
