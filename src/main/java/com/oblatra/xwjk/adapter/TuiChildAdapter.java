/*
 * Shows the items of one recommendation section as images loaded from each item's coverImg with
 * rounded corners of radius 10. The parent adapter fixes the list and the section title at
 * construction. A tap hands the item, the preferences and that title to KtxKt.jumpKpDetail, with
 * the context cast to BaseFragmentActivity.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragmentActivity;
import com.oblatra.xwjk.response.XwjkAppRecommendList;
import com.oblatra.xwjk.tools.GlideUtils;
import com.oblatra.xwjk.tools.KtxKt;
import com.oblatra.xwjk.tools.MyPreferences;

import java.util.ArrayList;
import java.util.List;

public class TuiChildAdapter extends RecyclerView.Adapter<TuiChildAdapter.MyViewHolder> {
    private List<XwjkAppRecommendList> list = new ArrayList<>();
    private final Context context;
    private final MyPreferences preferences;
    /**
     * The section title from the parent row, passed unchanged with every tap on this adapter's
     * items.
     */
    private final String title;

    public TuiChildAdapter(Context context, MyPreferences preferences, List<XwjkAppRecommendList> list, String title) {
        this.context = context;
        // The constructor's list replaces the empty initial value. There is no setList, so the
        // contents change only when a new adapter is built.
        this.list = list;
        this.preferences = preferences;
        this.title = title;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_tui_child, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final XwjkAppRecommendList bean = list.get(position);
        GlideUtils.loadRound(bean.coverImg, holder.ivBg, 10.0F);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requires the context to be a BaseFragmentActivity; any other context makes the
                // cast throw ClassCastException when an item is tapped.
                KtxKt.jumpKpDetail((BaseFragmentActivity) context, bean, preferences, title);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView ivBg;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            ivBg = itemView.findViewById(R.id.ivBg);
        }
    }
}
