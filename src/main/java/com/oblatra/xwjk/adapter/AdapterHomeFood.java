/*
 * Binds food rows, each showing an image, a title made of name and weight, and a remark. Views are
 * found once per new row and cached in a tagged ViewHolder, then refilled on every bind from the
 * HomeFood at that position.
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
import com.oblatra.xwjk.response.HomeFoodResponse;
import com.oblatra.xwjk.tools.Utils;

import java.util.List;

public class AdapterHomeFood extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<HomeFoodResponse.HomeFood> list;
    private final Context context;

    public AdapterHomeFood(Context context, List<HomeFoodResponse.HomeFood> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Returns the caller's list element directly, so the row always reflects its current fields.
     */
    @Override
    public HomeFoodResponse.HomeFood getItem(int position) {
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
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_home_food, null);
            holder.ivHead = convertView.findViewById(R.id.iv_adapter_home_lunch);
            holder.tvTitle = convertView.findViewById(R.id.tv_adapter_home_lunch_title);
            holder.tvContent = convertView.findViewById(R.id.tv_adapter_home_lunch_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HomeFoodResponse.HomeFood data = getItem(position);
        // Passes home_food2 as the default drawable here, where the person lists pass the avatar
        // drawable mrtx.
        Utils.showImage(context, data.image, R.drawable.home_food2, holder.ivHead);
        // Name and weight are joined by two spaces, e.g. "Rice" and "100g" give "Rice  100g"; a
        // null part would appear as the text null.
        holder.tvTitle.setText(data.name + "  " + data.weight);
        holder.tvContent.setText(data.remark);
        return convertView;
    }

    class ViewHolder {
        ImageView ivHead;
        TextView tvTitle, tvContent;
    }
}
