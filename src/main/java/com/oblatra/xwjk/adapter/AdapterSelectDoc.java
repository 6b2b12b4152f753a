package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.tools.Utils;

/**
 * Doctor rows of 选择医生 (SelectDocAc). The screen gives this adapter no data, so it shows one page
 * (Utils.PAGE_SIZE) of the fixed item_select_doc row.
 */
public class AdapterSelectDoc extends BaseAdapter {

    private final LayoutInflater inflater;

    public AdapterSelectDoc(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return Utils.PAGE_SIZE;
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
            convertView = inflater.inflate(R.layout.item_select_doc, parent, false);
        }
        return convertView;
    }
}
