/*
 * Binds replay list entries to rows that show a cover image, view count with duration, a title and
 * the broadcast time. It only displays data and sets no click handling, leaving taps to the host
 * list. Recycled rows reuse a ViewHolder kept in the row's tag.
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
import com.oblatra.xwjk.response.ReplayListResponse;
import com.oblatra.xwjk.tools.Utils;

import java.util.List;

/**
 * 回放列表
 */
public class AdapterReplay extends BaseAdapter {

    private Context context;
    /**
     * The caller's list is kept by reference and read directly by getCount and getItem.
     */
    private List<ReplayListResponse.ReplayList> list;
    private LayoutInflater inflater;

    public AdapterReplay(Context context, List<ReplayListResponse.ReplayList> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ReplayListResponse.ReplayList getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        View v;
        // A new row is inflated only when ListView has none to recycle; otherwise the holder comes
        // back from the tag.
        if (view == null) {
            viewHolder = new ViewHolder();
            v = inflater.inflate(R.layout.adapter_replay, null);
            viewHolder.ivPic = (ImageView) v.findViewById(R.id.iv_adapter_replay_pic);
            viewHolder.tvViewTime = (TextView) v.findViewById(R.id.tv_adapter_replay_view_time);
            viewHolder.tvTitle = (TextView) v.findViewById(R.id.tv_adapter_replay_title);
            viewHolder.tvTime = (TextView) v.findViewById(R.id.tv_adapter_replay_time);
            v.setTag(viewHolder);
        } else {
            v = view;
            viewHolder = (ViewHolder) view.getTag();
        }
        final ReplayListResponse.ReplayList data = getItem(i);
        Utils.showImage(context, data.imgurl, R.drawable.no_banner, viewHolder.ivPic);
        // Count and formatted duration share one line, e.g. view_total 120 and duration_format
        // 01:30 show as 120 | 01:30.
        viewHolder.tvViewTime.setText(data.view_total + " | " + data.duration_format);
        viewHolder.tvTitle.setText(data.title);
        viewHolder.tvTime.setText(data.datetime_format);
        return v;
    }

    class ViewHolder {
        ImageView ivPic;//封面
        TextView tvViewTime;//浏览时长
        TextView tvTitle;//标题
        TextView tvTime; // 直播时间
    }

}
