/*
 * Shows search history keywords, at most eight, each with a delete icon whose visibility follows
 * the public isShowDel flag. Deleting removes the keyword from the shared list, refreshes the view
 * and notifies OnSelectKeyWordListener, so the caller can save the change. Tapping a row hands its
 * keyword to the same listener.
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

import java.util.List;

/**
 * 搜索历史
 */
public class AdapterSearchHistory extends BaseAdapter{

    private Context context;

    private LayoutInflater inflater;
    /**
     * Shared with the caller, which owns persistence; removals made here change the caller's list
     * directly.
     */
    public List<String> list;

    /**
     * Changing this does not redraw by itself; notifyDataSetChanged must follow for the delete
     * icons to appear or hide.
     */
    public boolean isShowDel = false;

    public AdapterSearchHistory(Context context, List<String> list){
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    private OnSelectKeyWordListener onSelectKeyWordListener;

    public void setOnSelectKeyWordListener(OnSelectKeyWordListener onSelectKeyWordListener){
        this.onSelectKeyWordListener = onSelectKeyWordListener;
    }

    @Override
    public int getCount() {
        // Caps the rows at eight, so a list of 12 keywords shows only indexes 0 to 7.
        return list.size()<=8?list.size():8;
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
            convertView = inflater.inflate(R.layout.adapter_search_keyword,null);
            holder.tvWord = (TextView)convertView.findViewById(R.id.tv_adapter_search_keyword_text);
            holder.ivDel = (ImageView)convertView.findViewById(R.id.iv_adapter_search_keyword_del);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        final String data = getItem(position);

        holder.tvWord.setText(data);

        holder.ivDel.setVisibility(isShowDel?View.VISIBLE:View.GONE);

        holder.ivDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove(Object) deletes the first entry equal to this keyword, so with duplicates
                // the earliest match goes, not necessarily this row.
                list.remove(data);
                notifyDataSetChanged();
                // Fires after the list and view are updated, so the listener sees the shortened
                // list.
                if(onSelectKeyWordListener!=null){
                    onSelectKeyWordListener.onKeyWordDeleteDone();
                }
            }
        });

        // The whole row is clickable and passes its keyword, for example to re-run that search.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onSelectKeyWordListener!=null){
                    onSelectKeyWordListener.onKeyWordDone(data);
                }
            }
        });

        return convertView;
    }

    class ViewHolder {
        TextView tvWord;
        ImageView ivDel;
    }

    public interface OnSelectKeyWordListener{
        void onKeyWordDone(String keyWord);
        void onKeyWordDeleteDone();
    }
}
