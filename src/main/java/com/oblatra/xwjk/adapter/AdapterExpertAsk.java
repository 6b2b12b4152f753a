/*
 * Binds each consultation entry from the caller's list to a recycled row that shows an avatar,
 * title, type, tags, creation time and a count badge. Views are looked up once per new row and
 * kept in a ViewHolder stored as the row's tag.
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
import com.oblatra.xwjk.response.ExpertAskListResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.CircularImage;

import java.util.List;

/**
 * 咨询列表
 */
public class AdapterExpertAsk extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<ExpertAskListResponse.ServiceAskList> list;

    public AdapterExpertAsk(Context context, List<ExpertAskListResponse.ServiceAskList> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ExpertAskListResponse.ServiceAskList getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated without a parent and its child views cached; a recycled row gets
        // its cached holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_expert_ask, null);
            holder.ivHead = convertView.findViewById(R.id.iv_adapter_expert_ask_head);
            holder.tvTitle = convertView.findViewById(R.id.tv_adapter_expert_ask_title);
            holder.tvWho = convertView.findViewById(R.id.tv_adapter_expert_ask_who);
            holder.tvType = convertView.findViewById(R.id.tv_adapter_expert_ask_type);
            holder.tvTime = convertView.findViewById(R.id.tv_adapter_expert_ask_time);
            holder.tvNum = convertView.findViewById(R.id.tv_adapter_expert_ask_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ExpertAskListResponse.ServiceAskList data = getItem(position);

        // The avatar loads from the photo field, with default_head passed as the drawable resource
        // for the image call.
        Utils.showImage(context, data.photo, R.drawable.default_head, holder.ivHead);
        holder.tvTime.setText(data.createtime);
        holder.tvTitle.setText(data.title);
        // The type text goes into the tvWho view and the tags into tvType.
        holder.tvWho.setText(data.type);
        holder.tvType.setText(data.tags);
        // The badge hides only when total is exactly the string "0"; any other string, such as
        // "3", is shown as it stands. Visibility is set in both branches because a recycled row
        // may still have the other state.
        if (data.total.equals("0")) {
            holder.tvNum.setVisibility(View.GONE);
        } else {
            holder.tvNum.setVisibility(View.VISIBLE);
            holder.tvNum.setText(data.total);
        }
        return convertView;
    }

    class ViewHolder {
        CircularImage ivHead;
        TextView tvTime, tvWho, tvType, tvNum, tvTitle;
    }
}
