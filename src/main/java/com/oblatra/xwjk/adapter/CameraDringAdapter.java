/*
 * Drives a RecyclerView of four fixed meal tabs: breakfast, lunch, dinner and extra meal. The tab
 * at selPosition is drawn larger and bold, and a parallel status array shows a badge on each tab
 * whose entry is "1". Callers change the highlight with setSelPosition and the badges with
 * setStatus, both of which rebind every item. Taps are only reported through the optional
 * OnItemClickListener and do not change the selection by themselves.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oblatra.xwjk.R;

import java.util.ArrayList;
import java.util.List;

public class CameraDringAdapter extends RecyclerView.Adapter<CameraDringAdapter.MyViewHolder> {
    private final Context context;

    public CameraDringAdapter(Context context) {
        this.context = context;
        list.add("早餐");
        list.add("午餐");
        list.add("晚餐");
        list.add("加餐");
    }

    private final List<String> list = new ArrayList<>();
    /**
     * Index of the highlighted tab, 0 (breakfast) by default; it is public, so it can also be set
     * directly, without a refresh.
     */
    public int selPosition = 0;

    /**
     * One entry per tab in list order; all entries start as "0", so no badge shows until setStatus
     * supplies a "1".
     */
    private String[] status = {"0", "0", "0", "0"};

    public void setSelPosition(int position) {
        this.selPosition = position;
        notifyDataSetChanged();
    }

    /**
     * The array is kept as given and indexed by position, so it needs at least four entries or
     * onBindViewHolder throws ArrayIndexOutOfBoundsException.
     */
    public void setStatus(String[] status){
        this.status = status;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_camera_dring
                , parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.content.setText(list.get(position));
        // The selected tab uses 16sp bold text and the others 12sp regular text.
        if (selPosition == position) {
            holder.content.setTextSize(16);
            holder.content.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            holder.content.setTextSize(12);
            holder.content.setTypeface(Typeface.DEFAULT);
        }
        // The listener field is read at click time, so a listener set after binding still receives
        // taps; the position passed is the one from this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(holder.itemView, position);
                }
            }
        });

        // Comparing from the literal side means a null status entry simply hides the badge.
        if("1".equals(status[position])){
            holder.status.setVisibility(View.VISIBLE);
        }else{
            holder.status.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView content;
        TextView status;

        public MyViewHolder(View itemView) {
            super(itemView);
            content = (TextView) itemView.findViewById(R.id.content);
            status = (TextView) itemView.findViewById(R.id.status);
        }
    }

    //define interface
    public static interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Null until setOnItemClickListener is called; taps are ignored while it is null.
     */
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
