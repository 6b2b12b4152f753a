/*
 * Binds each episode of a course to a row with a title, its duration plus last watched position, a
 * purchase icon and a watch-status label. Besides the row data, getView reads the course-level
 * is_pay from LessonDetailsActivity.instance.obj, so that activity instance and its loaded details
 * must exist whenever rows are drawn. selectItem marks the row being played. The caller sets it
 * and must refresh the list itself, because setSelectItem only stores the value. The status label
 * is chosen in a fixed priority: selected, finished, never viewed, then partly viewed.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.kroom.LessonDetailsActivity;
import com.oblatra.xwjk.response.LessonDetailsResponse;

import java.util.List;

/**
 * 课程分集列表
 */
public class AdapterLessonItem extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<LessonDetailsResponse.VideoList> list;

    public AdapterLessonItem(Context context, List<LessonDetailsResponse.VideoList> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    /**
     * -1 matches no position, since positions start at 0, so no row shows the now-watching state
     * until a real index is set.
     */
    public int selectItem = -1;

    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public LessonDetailsResponse.VideoList getItem(int i) {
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
            view = inflater.inflate(R.layout.adapter_lesson_item, null);
            holder.tvTitle = view.findViewById(R.id.tv_adapter_lesson_item_title);
            holder.tvInfo = view.findViewById(R.id.tv_adapter_lesson_item_info);
            holder.tvStatus = view.findViewById(R.id.tv_adapter_lesson_item_status);
            holder.ivIcon = view.findViewById(R.id.iv_adapter_lesson_item_icon);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final LessonDetailsResponse.VideoList data = getItem(i);
        holder.tvTitle.setText(data.title);
        // A full-width space separates the duration from the last watched position text.
        holder.tvInfo.setText(data.duration_format + "　上次观看到" + data.is_view_rate_format);
        // Icons appear only when the course-level is_pay is the string "0"; otherwise every row
        // hides its icon. Within that case, a row shows the icon only when is_free is 1, and the
        // drawable is picked by whether the row's is_pay is "1".
        if (LessonDetailsActivity.instance.obj.classroom_detatils.is_pay.equals("0")) {
            holder.ivIcon.setVisibility(data.is_free == 1 ? View.VISIBLE : View.GONE);
            holder.ivIcon.setImageResource(data.is_pay.equals("1") ? R.drawable.yigoumai : R.drawable.fuf);
        } else {
            holder.ivIcon.setVisibility(View.GONE);
        }

        // The selected row wins even if it is already finished. With selectItem 2, row 2 shows
        // "正在观看" in #05AFAE with icon_zb whatever its is_view_finish is.
        if (selectItem == i) {
            holder.tvStatus.setText("正在观看");
            holder.tvStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_zb, 0, 0, 0);
            holder.tvStatus.setTextColor(Color.parseColor("#05AFAE"));
        } else if (data.is_view_finish == 1) {
            holder.tvStatus.setText("已观看");
            // Clearing the compound drawable is needed because a recycled view may still hold
            // icon_zb from a previously selected row.
            holder.tvStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.tvStatus.setTextColor(Color.parseColor("#666666"));
        } else {
            // An is_view of 0 shows the not-watched label, and any other value shows the continue
            // label, both in the same color.
            if (data.is_view == 0) {
                holder.tvStatus.setText("未观看");
                holder.tvStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.tvStatus.setTextColor(Color.parseColor("#05AFAE"));
            } else {
                holder.tvStatus.setText("继续观看");
                holder.tvStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.tvStatus.setTextColor(Color.parseColor("#05AFAE"));
            }
        }

        return view;
    }

    class ViewHolder {
        TextView tvTitle;
        TextView tvInfo;
        TextView tvStatus;
        ImageView ivIcon;
    }

}
