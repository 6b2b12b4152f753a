/*
 * Shows group members in item_member rows, one per MemberResponse in the given list, which is held
 * by reference and must be non-null. getView inflates a row only when no recycled view is offered
 * and caches its two views in a ViewHolder stored as the tag. Every call then rebinds both views
 * from the member at that position.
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
import com.oblatra.xwjk.response.MemberResponse;
import com.oblatra.xwjk.tools.Utils;

import java.util.List;

/**
 * Group members: head picture and name.
 */
public class AdapterMember extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private final List<MemberResponse> list;

    public AdapterMember(Context context, List<MemberResponse> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MemberResponse getItem(int position) {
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
            convertView = inflater.inflate(R.layout.item_member, parent, false);
            holder = new ViewHolder();
            holder.ivHead = convertView.findViewById(R.id.iv_member_head);
            holder.tvName = convertView.findViewById(R.id.tv_member_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MemberResponse data = getItem(position);
        // headImg goes through Utils.showImage with R.drawable.mrtx passed as the default head
        // picture.
        Utils.showImage(context, data.headImg, R.drawable.mrtx, holder.ivHead);
        // realName is set on every bind, so a recycled row never shows the previous member's name.
        holder.tvName.setText(data.realName);
        return convertView;
    }

    class ViewHolder {
        ImageView ivHead;
        TextView tvName;
    }
}
