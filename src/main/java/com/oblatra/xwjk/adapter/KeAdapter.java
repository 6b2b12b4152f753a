/*
 * Shows home page articles from a ServiceExamResponse2 list in item_ke cells, each with its cover
 * and title. setList replaces the list and refreshes; until it is called the list is empty and no
 * cells appear. Each bind sets a click listener that captures that cell's article and forwards to
 * KPDetailsAc2 with the article's id under the articleId extra.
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
import com.oblatra.xwjk.home.KPDetailsAc2;
import com.oblatra.xwjk.response.ServiceExamResponse2;
import com.oblatra.xwjk.tools.MyPreferences;
import com.oblatra.xwjk.tools.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Home page articles: cover and title. A tap opens the article in KPDetailsAc2. preferences is
 * taken like the sibling home adapters take it, but an article needs no login here.
 */
public class KeAdapter extends RecyclerView.Adapter<KeAdapter.MyViewHolder> {
    private List<ServiceExamResponse2> list = new ArrayList<>();
    private final Context context;

    /**
     * The preferences argument is not stored.
     */
    public KeAdapter(Context context, MyPreferences preferences) {
        this.context = context;
    }

    /**
     * The caller's list is kept by reference.
     */
    public void setList(List<ServiceExamResponse2> data) {
        // data must not be null, since getItemCount reads its size.
        this.list = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_ke, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final ServiceExamResponse2 bean = list.get(position);
        // coverimg goes through Utils.showImage with R.drawable.no_banner passed as the default
        // cover.
        Utils.showImage(context, bean.coverimg, R.drawable.no_banner, holder.ivCover);
        holder.tvTitle.setText(bean.title);
        // A new listener is set on each bind and replaces the one left by the row's previous
        // article, so a recycled cell always opens its current article.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // context must be a BaseFragmentActivity for this cast.
                ((BaseFragmentActivity) context).mSwipeBackHelper.forward(new Intent(context, KPDetailsAc2.class).putExtra("articleId", bean.id));
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView ivCover;
        TextView tvTitle;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            ivCover = itemView.findViewById(R.id.iv_ke_cover);
            tvTitle = itemView.findViewById(R.id.tv_ke_title);
        }
    }
}
