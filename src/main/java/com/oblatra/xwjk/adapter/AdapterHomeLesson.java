/*
 * Binds each home-page lesson from the caller's list to a recycled row that shows a cover image,
 * title, speaker, job title, view count and a free badge. Child views are cached in a ViewHolder
 * kept as the row's tag, so only new rows pay for inflation and lookup.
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
import com.oblatra.xwjk.response.HomeLessonResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.RoundImageView;

import java.util.List;

/**
 * 首页课程
 */
public class AdapterHomeLesson extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<HomeLessonResponse> list;

    public AdapterHomeLesson(Context context, List<HomeLessonResponse> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public int getCount() {
        return list.size();
    }

    public HomeLessonResponse getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and caches child views only for a new row; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_home_lesson, null);
            holder.ivHead = convertView.findViewById(R.id.iv_adapter_home_lesson_head);
            holder.tvTitle = convertView.findViewById(R.id.tv_adapter_home_lesson_title);
            holder.tvName = convertView.findViewById(R.id.tv_adapter_home_lesson_name);
            holder.tvInfo = convertView.findViewById(R.id.tv_adapter_home_lesson_info);
            holder.tvTimes = convertView.findViewById(R.id.tv_adapter_home_lesson_times);
            holder.tvFree = convertView.findViewById(R.id.tv_adapter_home_lesson_free);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HomeLessonResponse data = getItem(position);

        // The cover loads from coverimg, with no_banner passed as the drawable resource for the
        // image call.
        Utils.showImage(context, data.coverimg, R.drawable.no_banner, holder.ivHead);
        holder.tvTitle.setText(data.title);
        holder.tvName.setText(data.speaker);
        holder.tvInfo.setText(data.jobtitle);
        // The view count is followed by a fixed suffix, so a view_num of 12 shows as "12次学习".
        holder.tvTimes.setText(data.view_num + "次学习");
        // The free badge shows only when is_free is exactly 1. Any other value hides it, which
        // also resets a recycled row that showed it.
        holder.tvFree.setVisibility(data.is_free == 1 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    class ViewHolder {
        RoundImageView ivHead;
        TextView tvTitle, tvName, tvInfo, tvTimes, tvFree;
    }
}
