/*
 * Lists text entries from TeacherSayResponse2 and alternates between two background drawables by
 * row parity. A tap needs a saved token. Without one it opens LoginWayAc. With one it builds a web
 * page address carrying the token, the user id twice and the entry's id, then opens that address
 * in WebAc under a fixed title.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragmentActivity;
import com.oblatra.xwjk.activity.LoginWayAc;
import com.oblatra.xwjk.activity.WebAc;
import com.oblatra.xwjk.response.TeacherSayResponse2;
import com.oblatra.xwjk.tools.MyPreferences;
import com.oblatra.xwjk.tools.Utils;

import java.util.ArrayList;
import java.util.List;

public class YinAdapter extends RecyclerView.Adapter<YinAdapter.MyViewHolder> {

    /**
     * Public, so outside code can read it or replace it directly. A replacement made that way is
     * not followed by a notify, unlike one made through setList.
     */
    public List<TeacherSayResponse2> list = new ArrayList<>();
    private final Context context;
    public MyPreferences preferences;

    public YinAdapter(Context context, MyPreferences preferences) {
        this.context = context;
        this.preferences = preferences;
    }

    public void setList(List<TeacherSayResponse2> data) {
        this.list = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_yin, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final TeacherSayResponse2 bean = list.get(position);
        holder.tvContent.setText(bean.content);
        // Even positions get the first drawable and odd positions the second, so rows 0, 1 and 2
        // show item1, item2 and item1. Both branches set the image, so a recycled row never keeps
        // the other drawable.
        if (position % 2 == 0) {
            holder.ivBg.setImageResource(R.drawable.ic_say_item1);
        } else {
            holder.ivBg.setImageResource(R.drawable.ic_say_item2);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The token is read at tap time, so a user who signs in later can open entries
                // without the list being rebound. The context must be a BaseFragmentActivity in
                // both branches, because it is cast to reach mSwipeBackHelper.
                if (Utils.isEmpty(preferences.getToken())) {
                    ((BaseFragmentActivity) context).mSwipeBackHelper.forward(LoginWayAc.class);
                    return;
                }
                // The same user id is sent as both uid and zfg_id, and the entry's id is appended
                // last.
                String url = "https://wx.example/h5/index.html#/pages/newDiscover/topic/topic_dy_detail/topic_dy_detail?from=app&SOURCE=APP&token=" +
                        preferences.getToken() + "&uid=" + preferences.getUserId() + "&zfg_id=" + preferences.getUserId() + "&id=" + bean.id;
                ((BaseFragmentActivity) context).mSwipeBackHelper.forward(new Intent(context, WebAc.class).putExtra("title", "营养师说").putExtra("url", url), 0);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvContent;
        ImageView ivBg;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tvContent = itemView.findViewById(R.id.tvContent);
            ivBg = itemView.findViewById(R.id.ivBg);
        }
    }
}
