/*
 * Shows recommended videos as rows with a rounded cover image, title, author and a view-count
 * line. getView caches child views in a ViewHolder stored in the row's tag and fills them from the
 * item at that position. The list is the caller's instance, read on every call.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.response.VideoRecommendListResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.RoundImageView;

import java.util.List;

public class AdapterShortVideoDetailsRecommend extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference; additions by the caller show once notifyDataSetChanged is called.
     */
    private List<VideoRecommendListResponse> list;

    public AdapterShortVideoDetailsRecommend(Context context, List<VideoRecommendListResponse> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public VideoRecommendListResponse getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        ViewHolder holder;
        // Inflates a new row and caches its views only when no recycled view is passed in.
        if (v == null) {
            holder = new ViewHolder();
            v = inflater.inflate(R.layout.adapter_short_video_details_recommend, null);
            holder.ivHead = v.findViewById(R.id.iv_adapter_video_recommend_head);
            holder.tvTitle = v.findViewById(R.id.tv_adapter_video_recommend_title);
            holder.tvResource = v.findViewById(R.id.tv_adapter_video_recommend_recourse);
            holder.tvTimes = v.findViewById(R.id.tv_adapter_video_recommend_times);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        final VideoRecommendListResponse data = getItem(position);

        Utils.showImage(context, data.coverimg, R.drawable.no_banner, holder.ivHead);
        holder.tvTitle.setText(data.title);
        holder.tvResource.setText(data.author);
        // Appends a fixed suffix to view_num by string concatenation, so 120 shows as "120"
        // followed by that suffix.
        holder.tvTimes.setText(data.view_num + "次学习");

        return v;
    }

    class ViewHolder {
        RoundImageView ivHead;
        TextView tvTitle, tvResource, tvTimes;
    }
}
