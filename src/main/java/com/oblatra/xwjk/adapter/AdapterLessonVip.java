/*
 * Binds each LessonAmazingResponse to a row showing a cover, view count, title, speaker and job
 * title, with no price or free marker. Rows are recycled through the ViewHolder kept in the view
 * tag. Every bind overwrites all five fields, so a reused view never shows the previous item's
 * data. getItemId returns the position, so an item's id changes if the list is reordered.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.response.LessonAmazingResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.RoundImageView;

import java.util.List;

/**
 * 课堂主页VIP专享列表
 */
public class AdapterLessonVip extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<LessonAmazingResponse> list;

    public AdapterLessonVip(Context context, List<LessonAmazingResponse> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public LessonAmazingResponse getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.adapter_lesson_vip, null);
            holder.ivPic = view.findViewById(R.id.iv_adapter_lesson_vip_pic);
            holder.tvCount = view.findViewById(R.id.tv_adapter_lesson_vip_count);
            holder.tvTitle = view.findViewById(R.id.tv_adapter_lesson_vip_title);
            holder.tvDoctor = view.findViewById(R.id.tv_adapter_lesson_vip_doctor);
            holder.tvInfo = view.findViewById(R.id.tv_adapter_lesson_vip_info);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final LessonAmazingResponse data = getItem(i);

        Utils.showImage(context, data.coverimg, R.drawable.no_banner, holder.ivPic);
        // view_num is appended as is, so 35 shows as "35次观看".
        holder.tvCount.setText(data.view_num + "次观看");
        holder.tvTitle.setText(data.title);
        holder.tvDoctor.setText(data.speaker);
        holder.tvInfo.setText(data.jobtitle);

        return view;
    }

    /**
     * Child views are found once when the row is inflated and reused on every later bind.
     */
    class ViewHolder {
        RoundImageView ivPic;
        TextView tvCount;
        TextView tvTitle;
        TextView tvDoctor;
        TextView tvInfo;
    }

}
