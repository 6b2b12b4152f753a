/*
 * Fills a picture grid from an array of image URLs, one item_dy_pics cell each, and loads every
 * URL through Utils.showImage with R.drawable.no_pic passed as the default image.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.tools.Utils;

/**
 * Picture grid of one post; the pictures are the URLs split from the post's images field.
 */
public class AdapterDyPics extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private final String[] pictures;

    public AdapterDyPics(Context context, String[] pictures) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.pictures = pictures;
    }

    @Override
    public int getCount() {
        // A null array counts as an empty grid, so getItem is never reached with it.
        return pictures == null ? 0 : pictures.length;
    }

    @Override
    public String getItem(int position) {
        return pictures[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView ivPic;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_dy_pics, parent, false);
            ivPic = convertView.findViewById(R.id.iv_dy_pics);
            // The ImageView itself is the tag, because a cell has nothing else to rebind.
            convertView.setTag(ivPic);
        } else {
            ivPic = (ImageView) convertView.getTag();
        }
        Utils.showImage(context, getItem(position), R.drawable.no_pic, ivPic);
        return convertView;
    }
}
