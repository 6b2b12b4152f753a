/*
 * Binds a list of integral records, each row showing a remark, a time and a signed amount. Views
 * are found once per new row and cached in a tagged ViewHolder, then refilled on each bind from
 * the KdData at that position.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.response.KdDataResponse;

import java.util.List;

public class AdapterKD extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<KdDataResponse.KdData> list;
    private final Context context;

    public AdapterKD(Context context, List<KdDataResponse.KdData> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public KdDataResponse.KdData getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it follows list order rather than a record.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_kd, null);
            holder.tvDec = convertView.findViewById(R.id.tv_adapter_kd_dec);
            holder.tvTime = convertView.findViewById(R.id.tv_adapter_kd_time);
            holder.tvAmount = convertView.findViewById(R.id.tv_adapter_kd_amount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        KdDataResponse.KdData data = getItem(position);
        holder.tvDec.setText(data.remark);
        holder.tvTime.setText(data.addTime);
        // Types 4 and 5 get a minus sign and every other type a plus; e.g. integralTotal 20 shows
        // -20 for type 4 and +20 for type 1. The sign is only added to the text, so the stored
        // value is left unchanged.
        holder.tvAmount.setText((data.type == 4 || data.type == 5) ? "-" + data.integralTotal : "+" + data.integralTotal);
        return convertView;
    }

    class ViewHolder {
        TextView tvDec, tvTime, tvAmount;
    }
}
