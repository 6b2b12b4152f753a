/*
 * Feeds a ListView with one rounded cover image per recommendation, reusing row views and keeping
 * the caller's list by reference. setList swaps in a new list and asks the ListView to redraw,
 * while getCount and getItem read whatever list is current, so that list must not be null.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.response.XwjkAppRecommendList;
import com.oblatra.xwjk.tools.GlideUtils;
import com.oblatra.xwjk.tools.MyPreferences;

import java.util.List;

/**
 * The item_tui_child tiles of TuiChildAdapter as rows of a ListView. Unlike TuiChildAdapter it
 * handles no clicks: the screen routes a tapped item itself (onItemClick + jumpKpDetail), so
 * preferences and title are not needed here.
 */
public class TuiChildAdapter2 extends BaseAdapter {
    private List<XwjkAppRecommendList> list;
    private final LayoutInflater inflater;

    public TuiChildAdapter2(Context context, MyPreferences preferences, List<XwjkAppRecommendList> list, String title) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void setList(List<XwjkAppRecommendList> data) {
        this.list = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public XwjkAppRecommendList getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id names a different item after setList changes the
        // order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView ivBg;
        // A row is inflated only when the ListView has none to reuse; the ImageView is kept as the
        // row's tag so a reused row skips findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_tui_child, parent, false);
            ivBg = convertView.findViewById(R.id.ivBg);
            convertView.setTag(ivBg);
        } else {
            ivBg = (ImageView) convertView.getTag();
        }
        // The cover is loaded on every call, so a reused row shows this position's image rather
        // than the one it showed before; the corners are rounded with radius 10.
        GlideUtils.loadRound(getItem(position).coverImg, ivBg, 10.0F);
        return convertView;
    }
}
