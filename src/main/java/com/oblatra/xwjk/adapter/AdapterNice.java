/*
 * Lists recommended articles (KpDataResponse.KpData) as item_nice rows with a cover image and a
 * title. The adapter holds the caller's list by reference, so changes to it appear once the screen
 * calls notifyDataSetChanged, and the list must not be null since getCount reads its size. Each
 * row keeps its cover and title views in a ViewHolder tag and is rebound on every getView.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.response.KpDataResponse;
import com.oblatra.xwjk.tools.Utils;

import java.util.List;

/**
 * Recommended articles (精选): cover and title. The screen opens an article on item click.
 */
public class AdapterNice extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private final List<KpDataResponse.KpData> list;

    public AdapterNice(Context context, List<KpDataResponse.KpData> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * The typed return lets a click handler read the tapped article without a cast.
     */
    @Override
    public KpDataResponse.KpData getItem(int position) {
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
            convertView = inflater.inflate(R.layout.item_nice, parent, false);
            holder = new ViewHolder();
            holder.ivCover = convertView.findViewById(R.id.iv_nice_cover);
            holder.tvTitle = convertView.findViewById(R.id.tv_nice_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        KpDataResponse.KpData data = getItem(position);
        // coverimg is loaded through Utils.showImage, with R.drawable.no_banner passed as the
        // default cover.
        Utils.showImage(context, data.coverimg, R.drawable.no_banner, holder.ivCover);
        holder.tvTitle.setText(data.title);
        return convertView;
    }

    class ViewHolder {
        ImageView ivCover;
        TextView tvTitle;
    }
}
