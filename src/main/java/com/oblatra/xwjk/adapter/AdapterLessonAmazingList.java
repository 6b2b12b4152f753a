/*
 * Binds each LessonAmazingResponse to a row inflated from the same adapter_lesson layout and view
 * ids that AdapterLesson uses. It fills the cover, title, speaker, job title and price in the same
 * way. Rows are recycled through the ViewHolder kept in the view tag, and each bind sets every
 * field, so nothing remains from the item a reused view showed before.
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
public class AdapterLessonAmazingList extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<LessonAmazingResponse> list;
    private FrameLayout.LayoutParams layoutParams;

    public AdapterLessonAmazingList(Context context, List<LessonAmazingResponse> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;

        // The width is a third of the screen less 40dp and is used for both sides. A 1080px screen
        // with dp2px returning 120 gives 960/3 = 320.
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
        // An is_free of 0 shows the free label. Any other value shows "￥" plus course_price, so a
        // course_price of 0 with is_free 1 still prints "￥0".
        if (data.is_free == 0) {
            holder.tvPrice.setText("免费");
        } else {
            holder.tvPrice.setText("￥" + data.course_price);
        }

        return view;
    }

    /**
     * Child views are looked up once at inflation. The ids must exist in adapter_lesson, otherwise
     * findViewById leaves these fields null and binding throws.
     */
    class ViewHolder {
        RoundImageView ivPic;
        TextView tvTitle;
        TextView tvDoctor;
        TextView tvInfo;
        TextView tvPrice;
    }

}
