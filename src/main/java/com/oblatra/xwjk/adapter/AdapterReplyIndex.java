/*
 * Shows a list of index entries, each with an image, a title and a formatted time, using the
 * recycled-row pattern with a cached ViewHolder. Rows have no click handling here.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.response.ReplayIndexResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.RoundImageView;

import java.util.List;

public class AdapterReplyIndex extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;
    /**
     * The list is stored as given and must not be null; because it is private, only the caller's
     * own reference can change it, followed by notifyDataSetChanged.
     */
    private List<ReplayIndexResponse.ReplayIndex> list;

    public AdapterReplyIndex(Context context, List<ReplayIndexResponse.ReplayIndex> list){
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ReplayIndexResponse.ReplayIndex getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A view is inflated only when no recycled row is offered; otherwise the views cached in
        // the tag are reused.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_replay_index,null);
            holder.ivHead = (RoundImageView)convertView.findViewById(R.id.iv_adapter_replay_index_head);
            holder.tvTitle = (TextView)convertView.findViewById(R.id.tv_adapter_replay_index_title);
            holder.tvTime = (TextView)convertView.findViewById(R.id.tv_adapter_replay_index_time);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        ReplayIndexResponse.ReplayIndex data = getItem(position);

        // Falls back to the no_banner drawable as the placeholder image when imgurl cannot be
        // shown.
        Utils.showImage(context,data.imgurl,R.drawable.no_banner,holder.ivHead);
        holder.tvTitle.setText(data.title);
        holder.tvTime.setText(data.datetime_format);

        return convertView;
    }

    /**
     * Holds the three views of a row so repeated binds skip findViewById.
     */
    class ViewHolder {
        RoundImageView ivHead;
        TextView tvTitle;
        TextView tvTime;
    }
}
