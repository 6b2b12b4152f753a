/*
 * Binds a feed of posts, each row showing the author's avatar and name, post time, HTML-rendered
 * content, an optional picture grid and an optional video thumbnail. getView caches row views in a
 * tagged ViewHolder and on each bind sets each optional part's visibility from the item, so
 * recycled rows don't keep the previous post's pictures or video. Tapping the thumbnail opens
 * DynamicDetailActivity for that post.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.bean.DynamicBean;
import com.oblatra.xwjk.find.DynamicDetailActivity;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.CircularImage;
import com.oblatra.xwjk.view.MyGridView;

import java.util.List;

public class AdapterDy extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<DynamicBean.DynamicData.Dynamic> list;
    private final Context context;

    public AdapterDy(Context context, List<DynamicBean.DynamicData.Dynamic> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public DynamicBean.DynamicData.Dynamic getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_dy, null);
            holder.ivHead = convertView.findViewById(R.id.iv_adapter_dy_head);
            holder.tvName = convertView.findViewById(R.id.tv_adapter_dy_name);
            holder.tvTime = convertView.findViewById(R.id.tv_adapter_dy_time);
            holder.tvTitle = convertView.findViewById(R.id.tv_adapter_dy_title);
            holder.mgvPics = convertView.findViewById(R.id.mgv_adapter_dy);
            holder.fl_v = convertView.findViewById(R.id.fl_v);
            holder.iv_v = convertView.findViewById(R.id.iv_v);
            holder.iv_play = convertView.findViewById(R.id.iv_play);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Final so the thumbnail click listener can capture this post.
        final DynamicBean.DynamicData.Dynamic data = getItem(position);
        Utils.showImage(context, data.getGyhHeadimg(), R.drawable.mrtx, holder.ivHead);
        holder.tvName.setText(Utils.isEmpty(data.getRealname()) ? "匿名用户" : data.getRealname());
        holder.tvTime.setText(data.getCreateTime());
        // Content is parsed as HTML; when empty the text is set to blank explicitly, since a
        // recycled row would otherwise keep the previous post's text.
        if (!TextUtils.isEmpty(data.getContent())) {
            holder.tvTitle.setText(Html.fromHtml(data.getContent()));
        } else {
            holder.tvTitle.setText("");
        }
        if (Utils.isEmpty(data.getImages())) {
            holder.mgvPics.setVisibility(View.GONE);
        } else {
            holder.mgvPics.setVisibility(View.VISIBLE);
            // Images arrive as one comma-separated string, so "a.jpg,b.jpg" becomes two entries; a
            // fresh AdapterDyPics is attached on every bind.
            String[] pictures = data.getImages().split(",");
            holder.mgvPics.setAdapter(new AdapterDyPics(context, pictures));
        }
        if (TextUtils.isEmpty(data.getVideo())) {
            holder.fl_v.setVisibility(View.GONE);
        } else {
            holder.fl_v.setVisibility(View.VISIBLE);
            // Glide loads the frame at time 0 of the video URL and centre-crops it as the
            // thumbnail.
            RequestOptions options = new RequestOptions()
                    .frame(0)
                    .centerCrop();
            Glide.with(context).load(data.getVideo()).apply(options).into(holder.iv_v);
            // The listener is set only when a video exists; without one the frame is GONE, so a
            // listener left from an earlier bind can't be tapped.
            holder.fl_v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DynamicDetailActivity.startAction(context, data);
                }
            });

        }
        return convertView;
    }

    class ViewHolder {
        CircularImage ivHead;
        TextView tvName, tvTime, tvTitle;
        MyGridView mgvPics;

        private ImageView iv_play;
        private ImageView iv_v;
        private FrameLayout fl_v;
    }
}
