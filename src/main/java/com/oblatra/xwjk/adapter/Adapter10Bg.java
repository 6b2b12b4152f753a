package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.oblatra.xwjk.R;

/**
 * A single 10dp blank row, so a list that only carries header views still has an adapter and a
 * little space below its headers.
 */
public class Adapter10Bg extends BaseAdapter {

    private final LayoutInflater inflater;

    public Adapter10Bg(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_10_head, parent, false);
        }
        return convertView;
    }
}
