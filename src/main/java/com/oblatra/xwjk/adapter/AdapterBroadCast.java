/*
 * Binds a list of broadcast responses to list rows, each showing a title, formatted creation time
 * and content. Rows are recycled through a view holder kept in the row's tag, so each row's views
 * are looked up once and afterwards only rebound. The list is held by reference, so changes the
 * caller makes to it appear after notifyDataSetChanged.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.response.BroadcastListResponse;
import com.oblatra.xwjk.tools.Utils;

import java.util.List;

public class AdapterBroadCast extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Stored as passed in, not copied; getCount and getItem read it on every call.
     */
    private List<BroadcastListResponse> list ;

    public AdapterBroadCast(Context context,List<BroadcastListResponse> list){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public BroadcastListResponse getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so it carries no identity across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // A null convertView means no recycled row is offered, so a new row is inflated and its
        // holder cached as the tag; otherwise the holder cached earlier is reused.
        if (convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_broadcast,null);
            holder.tvTitle = convertView.findViewById(R.id.tv_adapter_broadcast_title);
            holder.tvTime = convertView.findViewById(R.id.tv_adapter_broadcast_time);
            holder.tvContent = convertView.findViewById(R.id.tv_adapter_broadcast_content);
            holder.tvCheck = convertView.findViewById(R.id.tv_adapter_broadcast_check);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        BroadcastListResponse data = getItem(position);
        holder.tvTitle.setText(data.title);
        holder.tvTime.setText(data.create_time_format);
        holder.tvContent.setText(data.content);
        // The check label is shown only when Utils.isEmpty reports the url as not empty, and
        // hidden with GONE so it takes no space.
        holder.tvCheck.setVisibility(Utils.isEmpty(data.url)? View.GONE :View.VISIBLE);
        return convertView;
    }

    class ViewHolder {
        TextView tvTitle;
        TextView tvTime;
        TextView tvContent;
        TextView tvCheck;
    }
}
