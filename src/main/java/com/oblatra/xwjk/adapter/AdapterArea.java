/*
 * Lists cities by their name field, one TextView per row inflated from adapter_area, reusing
 * recycled rows through a ViewHolder tag.
 */
package com.oblatra.xwjk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.response.GetCityResponse;

import java.util.List;

@SuppressLint("InflateParams")
public class AdapterArea extends BaseAdapter {

    private LayoutInflater inflater;

    private Context context;

    private List<GetCityResponse> list;

    /**
     * Keeps the caller's list reference; it must not be null, because getCount calls size on it
     * directly.
     */
    public AdapterArea(Context context, List<GetCityResponse> list) {
        this.context = context;

        inflater = LayoutInflater.from(context);

        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public GetCityResponse getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as id, so ids are not stable across list changes.
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_area, null);
            holder = new ViewHolder();

            holder.tvCity = (TextView) convertView.findViewById(R.id.tv_adapter_area);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GetCityResponse data = getItem(position);

        // Only the name field of each city is displayed.
        holder.tvCity.setText(data.name);

        return convertView;
    }

    class ViewHolder {
        TextView tvCity;
    }

}
