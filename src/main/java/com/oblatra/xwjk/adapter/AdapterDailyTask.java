/*
 * Binds each daily task of a MyTaskResponse list into an adapter_mine_task row with an icon, a
 * title, a content line and a go/done button. getView builds a ViewHolder once per inflated row
 * and keeps it as the row's tag, so a recycled row skips the view lookups and is rebound in full
 * from the item at its new position. The list is held by reference and must be non-null, since
 * getCount reads its size.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.response.MyTaskResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.CircularImage;

import java.util.List;

/**
 * 任务中心（旧版 TaskActivity）的每日任务：图标、名称、说明（没有说明时显示健康豆和完成次数），
 * 完成次数到上限时显示“已完成”
 */
public class AdapterDailyTask extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<MyTaskResponse.DAILYTASK.SLEEP> list;

    public AdapterDailyTask(Context context, List<MyTaskResponse.DAILYTASK.SLEEP> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MyTaskResponse.DAILYTASK.SLEEP getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_mine_task, null);
            viewHolder.ciIcon = (CircularImage) convertView.findViewById(R.id.ci_adapter_task_icon);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_adapter_task_title);
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_adapter_task_content);
            viewHolder.tvGo = (TextView) convertView.findViewById(R.id.tv_adapter_task_go);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MyTaskResponse.DAILYTASK.SLEEP item = getItem(position);
        // pic is passed to setImageResource, so it is a drawable resource id.
        viewHolder.ciIcon.setImageResource(item.pic);
        viewHolder.tvTitle.setText(item.title);
        // When content is empty, the line is built from the counters. For gold "5", finished_total
        // "1" and max_total "3" it reads 健康豆+5    完成（1/3）.
        viewHolder.tvContent.setText(!Utils.isEmpty(item.content) ? item.content
                : "健康豆+" + item.gold + "    完成（" + item.finished_total + "/" + item.max_total + "）");
        // A task counts as done only when both counts are present and the finished count reaches
        // the maximum, as with "3"/"3" or "4"/"3". A missing count means not done, and a present
        // count must be an integer string or Integer.parseInt throws.
        boolean done = !Utils.isEmpty(item.finished_total) && !Utils.isEmpty(item.max_total)
                && Integer.parseInt(item.finished_total) >= Integer.parseInt(item.max_total);
        viewHolder.tvGo.setText(done ? "已完成" : "去完成");
        // Text, colour and background are set on both branches, so a recycled row that showed 已完成
        // is reset for an unfinished task.
        viewHolder.tvGo.setTextColor(context.getResources().getColor(done ? R.color.nine : R.color.theme_blue));
        viewHolder.tvGo.setBackgroundResource(done ? R.drawable.task_shape_finish : R.drawable.task_shape);
        return convertView;
    }

    class ViewHolder {
        CircularImage ciIcon;
        TextView tvTitle, tvContent, tvGo;
    }
}
