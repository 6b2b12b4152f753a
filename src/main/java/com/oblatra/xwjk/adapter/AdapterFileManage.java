package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.tools.Utils;

/**
 * Report group rows of 报告管理 (FileManageActivity). The screen gives this adapter no data, so it
 * shows one page (Utils.PAGE_SIZE) of the fixed item_file_manage row.
 */
public class AdapterFileManage extends BaseAdapter {

    private final LayoutInflater inflater;

    public AdapterFileManage(Context context) {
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
            convertView = inflater.inflate(R.layout.item_file_manage, parent, false);
        }
        return convertView;
    }
}
