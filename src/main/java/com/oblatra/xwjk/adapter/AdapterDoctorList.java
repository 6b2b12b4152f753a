/*
 * Shows a ListView of circle members, each as an avatar and the realname field, with
 * Utils.showImage loading the image and default_head as the fallback. A row and its ViewHolder are
 * created only when convertView is null; otherwise the holder stored in the view's tag is reused
 * and rebound.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.response.CircleMsgResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.CircularImage;

import java.util.List;

/**
 * 医生列表
 */
public class AdapterDoctorList extends BaseAdapter {
    private LayoutInflater inflater;
    private List<CircleMsgResponse.CircleMerber> list;
    private Context context;

    public AdapterDoctorList(Context context, List<CircleMsgResponse.CircleMerber> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CircleMsgResponse.CircleMerber getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever entries are added or removed ahead
        // of a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_doctor_list, null);
            holder.ivHead = (CircularImage) convertView.findViewById(R.id.iv_adapter_doctor_list_head);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_adapter_doctor_list_name);
            convertView.setTag(holder);
        } else {
            // A recycled view carries the ViewHolder that this method attached when it first
            // inflated that view.
            holder = (ViewHolder) convertView.getTag();
        }
        CircleMsgResponse.CircleMerber response = getItem(position);
        Utils.showImage(context, response.headimg, R.drawable.default_head, holder.ivHead);
        holder.tvName.setText(response.realname);
        return convertView;
    }

    class ViewHolder {
        CircularImage ivHead;
        TextView tvName;
    }
}
