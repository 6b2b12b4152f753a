/*
 * Renders recommendation sections, each with a title, an optional more link and a nested
 * RecyclerView of the section's items. Every bind builds a new TuiChildAdapter from the section's
 * xwjkAppRecommendList and title, so taps on the child items carry the section title. The more
 * link needs a saved token. Without one it sends the user to LoginWayAc; with one it opens
 * RecommendListAct with the section's title and id.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragmentActivity;
import com.oblatra.xwjk.activity.LoginWayAc;
import com.oblatra.xwjk.home.RecommendListAct;
import com.oblatra.xwjk.response.RecommendListResponse;
import com.oblatra.xwjk.tools.MyPreferences;
import com.oblatra.xwjk.tools.Utils;

import java.util.ArrayList;
import java.util.List;

public class TuiAdapter extends RecyclerView.Adapter<TuiAdapter.MyViewHolder> {
    private List<RecommendListResponse> list = new ArrayList<>();
    private final Context context;
    public MyPreferences preferences;

    public TuiAdapter(Context context, MyPreferences preferences) {
        this.context = context;
        this.preferences = preferences;
    }

    public void setList(List<RecommendListResponse> data) {
        this.list = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_tui, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final RecommendListResponse bean = list.get(position);
        holder.tvTitle.setText(bean.title);
        // An isMore of 0 hides the link and any other value shows it. Setting visibility in both
        // cases keeps a recycled row from inheriting the previous section's state.
        holder.tvMore.setVisibility(bean.isMore == 0 ? View.GONE : View.VISIBLE);
        holder.tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The token is checked on each tap rather than at bind time, so signing in after
                // the list is drawn takes effect without rebinding.
                if (Utils.isEmpty(preferences.getToken())) {
                    ((BaseFragmentActivity) context).mSwipeBackHelper.forward(LoginWayAc.class);
                    return;
                }
                ((BaseFragmentActivity) context).mSwipeBackHelper.forward(new Intent(context, RecommendListAct.class)
                        .putExtra("title", bean.title).putExtra("id", bean.id), 0);
            }
        });
        // A new child adapter on every bind replaces whatever a recycled row's nested list showed
        // before. It also requires the context to be a BaseFragmentActivity, because the child
        // casts it when an item is tapped.
        holder.recycler.setAdapter(new TuiChildAdapter(context, preferences, bean.xwjkAppRecommendList, bean.title));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        RecyclerView recycler;
        TextView tvTitle;
        TextView tvMore;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            recycler = itemView.findViewById(R.id.recycler);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvMore = itemView.findViewById(R.id.tvMore);
        }
    }
}
