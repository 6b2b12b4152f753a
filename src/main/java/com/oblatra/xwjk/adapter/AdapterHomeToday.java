/*
 * Binds each HomeTodayResponse in the supplied list to a recycled row showing a cover image, a
 * title and a play marker. The constructor computes one LayoutParams from the screen width, and
 * getView applies it to every cover so all cells get the same size. Row views are reused through
 * the ViewHolder kept in the view tag.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.response.HomeTodayResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.RoundImageView;

import java.util.List;

/**
 * 首页今日列表
 */
public class AdapterHomeToday extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<HomeTodayResponse> list;
    /**
     * Built once in the constructor and shared by every row; nothing changes it afterwards.
     */
    private FrameLayout.LayoutParams layoutParams;

    public AdapterHomeToday(Context context, List<HomeTodayResponse> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
        // Two columns share the width left after subtracting 30dp, and the height keeps a 17:28
        // ratio. With a 1080px screen and dp2px returning 90, temp is 990, pic_w is 495 and pic_h
        // is 495*17/28 = 300 after integer truncation.
        int temp = Utils.getScreenWidth(context) - Utils.dp2px(context, 30);
        int pic_w = temp / 2;
        int pic_h = pic_w * 17 / 28;
        layoutParams = new FrameLayout.LayoutParams(pic_w, pic_h);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public HomeTodayResponse getItem(int i) {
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
            view = inflater.inflate(R.layout.adapter_home_today, null);
            holder.ivHead = view.findViewById(R.id.iv_adapter_home_today_head);
            holder.tvTitle = view.findViewById(R.id.tv_adapter_home_today_title);
            holder.ivPlay = view.findViewById(R.id.iv_adapter_home_today_video);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final HomeTodayResponse data = getItem(i);

        Utils.showImage(context, data.coverimg, R.drawable.no_banner, holder.ivHead);
        holder.ivHead.setLayoutParams(layoutParams);
        holder.tvTitle.setText(data.title);
        // Visibility is set in both cases because a recycled row may still carry the previous
        // item's play marker.
        holder.ivPlay.setVisibility(Utils.isEmpty(data.video_url) ? View.GONE : View.VISIBLE);

        return view;
    }

    class ViewHolder {
        RoundImageView ivHead;
        TextView tvTitle;
        ImageView ivPlay;
    }

}
