/*
 * Binds recently viewed items (RecentDataResponse.RecentData) to item_recent rows that show a
 * cover and a title. The list is held by reference and read on every call, so it must be non-null,
 * and any change to it needs a notifyDataSetChanged from the screen. A ViewHolder stored as the
 * row's tag saves the view lookups for recycled rows, and each getView rebinds both views from the
 * item at that position.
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
import com.oblatra.xwjk.response.RecentDataResponse;
import com.oblatra.xwjk.tools.Utils;

import java.util.List;

/**
 * Recently viewed articles and courses: cover and title. The screen opens the item on click.
 */
public class AdapterRecent extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private final List<RecentDataResponse.RecentData> list;

    public AdapterRecent(Context context, List<RecentDataResponse.RecentData> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * The typed return lets the screen's click handler read the clicked item directly.
     */
    @Override
    public RecentDataResponse.RecentData getItem(int position) {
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
            convertView = inflater.inflate(R.layout.item_recent, parent, false);
            holder = new ViewHolder();
            holder.ivCover = convertView.findViewById(R.id.iv_recent_cover);
            holder.tvTitle = convertView.findViewById(R.id.tv_recent_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RecentDataResponse.RecentData data = getItem(position);
        // coverimg goes through Utils.showImage with R.drawable.no_banner passed as the default
        // cover, the same call AdapterNice makes.
        Utils.showImage(context, data.coverimg, R.drawable.no_banner, holder.ivCover);
        holder.tvTitle.setText(data.title);
        return convertView;
    }

    class ViewHolder {
        ImageView ivCover;
        TextView tvTitle;
    }
}
