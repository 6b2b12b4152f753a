/*
 * Shows a list of image URLs as grid thumbnails, adding a play icon when videoUrl is non-empty.
 * With an empty videoUrl, a tap copies the whole list into the static Const.listPics and opens
 * ImageCheckActivity at the tapped index. Otherwise it opens VideoListActivity2 with the video URL
 * and "collect" set to true. Navigation goes through mSwipeBackHelper, so the context must be a
 * BaseFragmentActivity or a BaseActivity.
 */
package com.oblatra.xwjk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.activity.BaseFragmentActivity;
import com.oblatra.xwjk.activity.ImageCheckActivity;
import com.oblatra.xwjk.kroom.VideoListActivity2;
import com.oblatra.xwjk.net.Const;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.RoundImageView;

import java.util.List;

@SuppressLint("InflateParams")
public class AdapterArticlePics extends BaseAdapter {

    private LayoutInflater inflater;

    private List<String> list;

    private String videoUrl;

    private Context context;

    public AdapterArticlePics(Context context, List<String> list, String videoUrl) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.videoUrl = videoUrl;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no cells; getItem's "" fallback is then
        // never reached by getView.
        return list == null ? 0 : list.size();
    }

    @Override
    public String getItem(int i) {
        return list == null ? "" : list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_article_three_pics, null);
            holder.ivPic = (RoundImageView) convertView.findViewById(R.id.iv_adapter_article_three_pics);
            holder.ivPlay = (ImageView) convertView.findViewById(R.id.iv_adapter_article_three_video);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String url = getItem(position);

        Utils.showImage(context, url, R.drawable.no_banner, holder.ivPic);

        // The same videoUrl applies to every cell, so either all thumbnails show the play icon or
        // none do.
        holder.ivPlay.setVisibility(Utils.isEmpty(videoUrl) ? View.GONE : View.VISIBLE);

        // A new listener is set on each bind so a recycled cell opens the viewer at its current
        // position, not the one it had before.
        convertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isEmpty(videoUrl)) {
                    // Clear then addAll leaves the shared static list holding exactly this grid's
                    // URLs, which the viewer reads together with the "index" extra.
                    Const.listPics.clear();
                    Const.listPics.addAll(list);

                    // Both activity bases expose mSwipeBackHelper, so the context type picks the
                    // cast; a context of any other type makes the else branch throw
                    // ClassCastException.
                    if (context instanceof BaseFragmentActivity) {
                        ((BaseFragmentActivity) context).mSwipeBackHelper.forward(new Intent(context, ImageCheckActivity.class).putExtra("index", position));
                    } else {
                        ((BaseActivity) context).mSwipeBackHelper.forward(new Intent(context, ImageCheckActivity.class).putExtra("index", position));
                    }
                } else {
                    if (context instanceof BaseFragmentActivity) {
                        ((BaseFragmentActivity) context).mSwipeBackHelper.forward(new Intent(context, VideoListActivity2.class).putExtra("collect", true).putExtra("url", videoUrl));
                    } else {
                        ((BaseActivity) context).mSwipeBackHelper.forward(new Intent(context, VideoListActivity2.class).putExtra("collect", true).putExtra("url", videoUrl));
                    }
                }
            }
        });

        return convertView;
    }

    class ViewHolder {
        RoundImageView ivPic;
        ImageView ivPlay;
    }
}
