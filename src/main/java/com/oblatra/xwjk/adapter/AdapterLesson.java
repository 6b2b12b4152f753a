/*
 * Binds each LessonAmazingResponse to a course row with a cover, title, speaker, job title and
 * price. Rows are recycled through the ViewHolder kept in the view tag, so getView sets every
 * field on each call and no value leaks from the item the view showed before. The price text
 * depends only on is_free.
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
 * 课程开课列表
 */
public class AdapterLesson extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<LessonAmazingResponse> list;

    public AdapterLesson(Context context, List<LessonAmazingResponse> list) {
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
            view = inflater.inflate(R.layout.adapter_lesson, null);
            holder.ivPic = view.findViewById(R.id.iv_adapter_lesson_pic);
            holder.tvTitle = view.findViewById(R.id.tv_adapter_lesson_title);
            holder.tvDoctor = view.findViewById(R.id.tv_adapter_lesson_doctor);
            holder.tvInfo = view.findViewById(R.id.tv_adapter_lesson_info);
            holder.tvPrice = view.findViewById(R.id.tv_adapter_lesson_price);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final LessonAmazingResponse data = getItem(i);

        Utils.showImage(context, data.coverimg, R.drawable.no_banner, holder.ivPic);
        holder.tvTitle.setText(data.title);
        holder.tvDoctor.setText(data.speaker);
        holder.tvInfo.setText(data.jobtitle);
        // An is_free of 0 shows the fixed free label. Any other value shows course_price prefixed
        // with the yuan sign, so a course_price of 99 appears as "￥99".
        if (data.is_free == 0) {
            holder.tvPrice.setText("免费");
        } else {
            holder.tvPrice.setText("￥" + data.course_price);
        }

        return view;
    }

    /**
     * Holds the row's child views, found once at inflation so later binds skip findViewById.
     */
    class ViewHolder {
        RoundImageView ivPic;
        TextView tvTitle;
        TextView tvDoctor;
        TextView tvInfo;
        TextView tvPrice;
    }

}
