/*
 * Lists body-fat readings in item_fat_data rows. Each FatDataResponse carries its own text, an
 * optional colour resource for the value and an optional icon resource, with 0 meaning none for
 * both. getView keeps a ViewHolder per inflated row and rebinds every field on each call, so a
 * recycled row never keeps the previous reading's colour or icon.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.response.FatDataResponse;

import java.util.List;

/**
 * Body-fat readings: name, value in the row's colour, and the low/normal/high icon (none when pic
 * is 0).
 */
public class AdapterFatData extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private final List<FatDataResponse> list;

    public AdapterFatData(Context context, List<FatDataResponse> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public FatDataResponse getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_fat_data, parent, false);
            holder = new ViewHolder();
            holder.tvKey = convertView.findViewById(R.id.tv_fat_data_key);
            holder.tvValue = convertView.findViewById(R.id.tv_fat_data_value);
            // This is read right after inflation, before any reading recolours the view, so it
            // holds the layout's own value colours. Rows whose colour is 0 are reset to it;
            // otherwise a recycled row would keep the last reading's colour.
            holder.defaultValueColors = holder.tvValue.getTextColors();
            holder.ivPic = convertView.findViewById(R.id.iv_fat_data_pic);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FatDataResponse data = getItem(position);
        holder.tvKey.setText(data.key);
        holder.tvValue.setText(data.value);
        // color is a colour resource id, which ContextCompat.getColor turns into the colour value.
        if (data.color != 0) {
            holder.tvValue.setTextColor(ContextCompat.getColor(context, data.color));
        } else {
            holder.tvValue.setTextColor(holder.defaultValueColors);
        }
        // The icon is hidden rather than cleared, and it is made visible again when a recycled row
        // gets a reading that has an icon.
        if (data.pic == 0) {
            holder.ivPic.setVisibility(View.GONE);
        } else {
            holder.ivPic.setVisibility(View.VISIBLE);
            holder.ivPic.setImageResource(data.pic);
        }
        return convertView;
    }

    class ViewHolder {
        TextView tvKey;
        TextView tvValue;
        ColorStateList defaultValueColors;
        ImageView ivPic;
    }
}
