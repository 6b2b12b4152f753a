/*
 * Shows the titles of health search results, one item_search row per
 * SearchHealthResponse.SearchHealth in the caller's list. That list is held by reference and must
 * be non-null.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.response.SearchHealthResponse;

import java.util.List;

/**
 * Health article titles on the search page. The screen opens the article on item click.
 */
public class AdapterSearch extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<SearchHealthResponse.SearchHealth> list;

    public AdapterSearch(Context context, List<SearchHealthResponse.SearchHealth> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public SearchHealthResponse.SearchHealth getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tvTitle;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_search, parent, false);
            tvTitle = convertView.findViewById(R.id.tv_search_title);
            // The only bound view, the title TextView, is stored as the tag instead of a holder
            // object.
            convertView.setTag(tvTitle);
        } else {
            tvTitle = (TextView) convertView.getTag();
        }
        // The title is set on every call, so a recycled row always shows the title for its new
        // position.
        tvTitle.setText(getItem(position).title);
        return convertView;
    }
}
