/*
 * Binds each LessonAmazingResponse to a square tile with a cover image, a title and an icon
 * toggled by is_free. The constructor sizes one shared square LayoutParams from the screen width,
 * and getView applies it to each cover before loading the image. Rows are recycled through the
 * ViewHolder kept in the view tag.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.response.LessonAmazingResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.RoundImageView;

import java.util.List;

/**
 * 课堂主页列表
 */
public class AdapterLessonAmazing extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<LessonAmazingResponse> list;
    private FrameLayout.LayoutParams layoutParams;

    public AdapterLessonAmazing(Context context, List<LessonAmazingResponse> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;

        // Three tiles share the width left after removing 40dp, and the height equals the width.
        // With a 1080px screen and dp2px returning 120, temp is 960 and each tile is 320 by 320.
        int temp = Utils.getScreenWidth(context) - Utils.dp2px(context, 40);
        int pic_w = temp / 3;
        layoutParams = new FrameLayout.LayoutParams(pic_w, pic_w);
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
            view = inflater.inflate(R.layout.adapter_lesson_amazing, null);
            holder.ivPic = view.findViewById(R.id.iv_adapter_lesson_amazing_pic);
            holder.tvTitle = view.findViewById(R.id.tv_adapter_lesson_amazing_title);
            holder.tvIcon = view.findViewById(R.id.tv_adapter_lesson_amazing_icon);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final LessonAmazingResponse data = getItem(i);

        holder.ivPic.setLayoutParams(layoutParams);
        Utils.showImage(context, data.coverimg, R.drawable.no_banner, holder.ivPic);
        holder.tvTitle.setText(data.title);
        // Only an is_free of 1 shows the icon; 0 or any other value hides it. Setting both states
        // keeps a recycled row from carrying the last item's icon.
        holder.tvIcon.setVisibility(data.is_free == 1 ? View.VISIBLE : View.GONE);

        return view;
    }

    class ViewHolder {
        RoundImageView ivPic;
        TextView tvTitle;
        TextView tvIcon;
    }

}
