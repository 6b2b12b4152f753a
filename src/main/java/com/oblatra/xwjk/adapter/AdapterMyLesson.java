/*
 * Binds each lesson in a caller-supplied list to a recycled row showing its cover image, title and
 * speaker, caching the row's child views in a ViewHolder stored as the view tag.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.response.MyLessonListResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.RoundImageView;

import java.util.List;

/**
 * 我的课程适配器
 */
public class AdapterMyLesson extends BaseAdapter {

    private LayoutInflater inflater;
    private List<MyLessonListResponse.MyLessonList> list;
    private Context context;

    public AdapterMyLesson(Context context, List<MyLessonListResponse.MyLessonList> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MyLessonListResponse.MyLessonList getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and caches children only when no row is offered for reuse; otherwise the holder
        // is read back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_my_lesson, null);
            holder.ivHead = (RoundImageView) convertView.findViewById(R.id.iv_adapter_my_lesson_head);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_adapter_my_lesson_title);
            holder.tvTeacher = (TextView) convertView.findViewById(R.id.tv_adapter_my_lesson_teacher);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MyLessonListResponse.MyLessonList data = getItem(position);
        // Passes R.drawable.no_banner as the drawable argument, where the avatar rows in the other
        // adapters pass default_head.
        Utils.showImage(context, data.coverimg, R.drawable.no_banner, holder.ivHead);
        holder.tvTitle.setText(data.title);
        // The speaker is shown after a fixed prefix, so for speaker "X" the text reads "授课人：X".
        holder.tvTeacher.setText("授课人：" + data.speaker);

        return convertView;
    }

    /**
     * Caches the three child views of a lesson row.
     */
    class ViewHolder {
        RoundImageView ivHead;
        TextView tvTitle;
        TextView tvTeacher;
    }
}
