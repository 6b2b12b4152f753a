/*
 * Shows hot search keywords as plain text rows using the same keyword layout as the history list,
 * with one cached TextView per row. It has no click handling or row cap.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblatra.xwjk.R;

import java.util.List;

public class AdapterSearchHot extends BaseAdapter{

    private Context context;

    private LayoutInflater inflater;
    /**
     * Stored as given and must not be null; every entry becomes one row.
     */
    private List<String> list;

    public AdapterSearchHot(Context context, List<String> list){
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public String getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            // Only the text view is bound; the layout's delete icon keeps whatever visibility the
            // layout file gives it.
            convertView = inflater.inflate(R.layout.adapter_search_keyword,null);
            holder.tvWord = (TextView)convertView.findViewById(R.id.tv_adapter_search_keyword_text);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        String data = getItem(position);

        holder.tvWord.setText(data);

        return convertView;
    }

    /**
     * Caches the single text view so a recycled row skips findViewById.
     */
    class ViewHolder {
        TextView tvWord;

    }
}
