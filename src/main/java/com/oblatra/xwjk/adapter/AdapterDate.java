/*
 * Binds DateResponse items into day cells that show the day of month, a marker point and an
 * appointment status, and highlights one selected position. The selection is a list index set
 * through setSelect and drawn only on dates that take appointments; the caller must refresh the
 * adapter for a change to show.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.response.DateResponse;

import java.util.List;

/**
 * 日期
 */
public class AdapterDate extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    private List<DateResponse> list;

    /**
     * -1 means no cell is highlighted.
     */
    private int selectItem = -1;

    public void setSelect(int selectItem) {
        this.selectItem = selectItem;
    }

    public AdapterDate(Context context, List<DateResponse> list) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);

        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public DateResponse getItem(final int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.adapter_date, null);

            holder.tvDay = (TextView) convertView.findViewById(R.id.tv_adapter_date_day); // 日期
            holder.ivPoint = (ImageView) convertView.findViewById(R.id.iv_adapter_date_point); // 标记点
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_adapter_date_status); // 状态

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final DateResponse date = getItem(position);

        // Takes the characters at indexes 8 and 9, which in a yyyy-MM-dd string are the day, so
        // "yyyy-MM-07" shows "07"; a string shorter than 10 throws.
        holder.tvDay.setText(date.times.substring(8, 10));
        // INVISIBLE keeps the point and status space so cells stay aligned.
        if (date.is_appointment == 0) {
            holder.ivPoint.setVisibility(View.INVISIBLE);
            holder.tvStatus.setVisibility(View.INVISIBLE);
        } else {
            // full 0 means open, with teal "可预约" and no point; otherwise the point and grey "约满"
            // show.
            if (date.full == 0) {
                holder.ivPoint.setVisibility(View.INVISIBLE);
                holder.tvStatus.setVisibility(View.VISIBLE);
                holder.tvStatus.setText("可预约");
                holder.tvStatus.setTextColor(Color.parseColor("#05AFAE"));
            } else {
                holder.ivPoint.setVisibility(View.VISIBLE);
                holder.tvStatus.setVisibility(View.VISIBLE);
                holder.tvStatus.setText("约满");
                holder.tvStatus.setTextColor(Color.parseColor("#999999"));
            }
        }
        // The background is cleared on every other cell because recycled views may still carry the
        // highlight.
        if (selectItem == position && date.is_appointment != 0) holder.tvDay.setBackgroundResource(R.drawable.theme_blue_round_bg);
        else holder.tvDay.setBackgroundResource(0);

        return convertView;
    }

    class ViewHolder {
        TextView tvDay; // 号数
        ImageView ivPoint; // 标记点
        TextView tvStatus; // 状态
    }
}
