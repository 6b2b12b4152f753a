/*
 * Binds each question in a caller-supplied list to a recycled row with the doctor's avatar and
 * name, a status label, time, title, type, tags and a reply count. getView caches child views in a
 * ViewHolder kept as the row's tag, and getStatus turns the status code into the label that is
 * shown.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.response.MyAskListResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.CircularImage;

import java.util.List;

/**
 * 我的提问适配器
 */
public class AdapterMyAsk extends BaseAdapter {

    private LayoutInflater inflater;
    private List<MyAskListResponse> list;
    private Context context;

    public AdapterMyAsk(Context context, List<MyAskListResponse> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MyAskListResponse getItem(int position) {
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
            convertView = inflater.inflate(R.layout.adapter_my_ask, null);
            holder.ivHead = (CircularImage) convertView.findViewById(R.id.iv_adapter_my_ask_head);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_adapter_my_ask_name);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_adapter_my_ask_status);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_adapter_my_ask_time);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_adapter_my_ask_title);
            holder.tvWho = (TextView) convertView.findViewById(R.id.tv_adapter_my_ask_who);
            holder.tvType = (TextView) convertView.findViewById(R.id.tv_adapter_my_ask_type);
            holder.tvNum = (TextView) convertView.findViewById(R.id.tv_adapter_my_ask_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MyAskListResponse data = getItem(position);
        Utils.showImage(context, data.doctor_headimg, R.drawable.default_head, holder.ivHead);
        // Visibility is set in both branches because a recycled row may still carry the state of
        // the item it showed before.
        if (Utils.isEmpty(data.doctor_name)) {
            holder.tvName.setVisibility(View.GONE);
        } else {
            holder.tvName.setVisibility(View.VISIBLE);
            holder.tvName.setText(data.doctor_name);
        }
        holder.tvStatus.setText(getStatus(data.status));
        holder.tvTime.setText(data.createtime_format);
        holder.tvTitle.setText(data.title);
        // tvWho shows the type field and tvType shows the tags field.
        holder.tvWho.setText(data.type);
        holder.tvType.setText(data.tags);
        // A total of "0" hides the count. The check compares strings, so total must be non-null,
        // and a value such as "00" would still be shown.
        if (data.total.equals("0")) {
            holder.tvNum.setVisibility(View.GONE);
        } else {
            holder.tvNum.setVisibility(View.VISIBLE);
            holder.tvNum.setText(data.total);
        }

        return convertView;
    }

    /**
     * Maps status codes "1" to "4" to their own labels and any other value to the default "待回复";
     * status must be non-null because equals is called on it.
     */
    private String getStatus(String status) {
        if (status.equals("1")) {
            return "已回复";
        } else if (status.equals("2")) {
            return "已退款";
        } else if (status.equals("3")) {
            return "待评分";
        } else if (status.equals("4")) {
            return "已评分";
        } else {
            return "待回复";
        }
    }

    /**
     * Holds one row's child views so they are found once per inflated view.
     */
    class ViewHolder {
        CircularImage ivHead;
        TextView tvName;
        TextView tvStatus;
        TextView tvTime;
        TextView tvTitle;
        TextView tvWho;
        TextView tvType;
        TextView tvNum;
    }
}
