/*
 * Shows a menu of entries, each with a loaded icon, a title and a divider line. A tap checks the
 * entry's redictUrl. A null or empty value shows a short toast. Otherwise Utils.getJumpUrl
 * combines the link with the preferences into the address that WebAc opens under the entry's
 * title.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragmentActivity;
import com.oblatra.xwjk.activity.WebAc;
import com.oblatra.xwjk.response.HomeMenuResponse;
import com.oblatra.xwjk.tools.GlideUtils;
import com.oblatra.xwjk.tools.MyPreferences;
import com.oblatra.xwjk.tools.Utils;

import java.util.ArrayList;
import java.util.List;

public class TxtAdapter extends RecyclerView.Adapter<TxtAdapter.MyViewHolder> {
    private List<HomeMenuResponse> list = new ArrayList<>();
    private final Context context;
    private final MyPreferences preferences;

    public TxtAdapter(Context context, MyPreferences preferences) {
        this.context = context;
        this.preferences = preferences;
    }

    /**
     * Stores the caller's list object and redraws all rows, which also recomputes which row is
     * last for the divider rule.
     */
    public void setList(List<HomeMenuResponse> data) {
        this.list = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_txt, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final HomeMenuResponse bean = list.get(position);
        GlideUtils.loadImage(bean.coverimg, holder.ivIcon);
        holder.tvName.setText(bean.title);
        // The divider shows under every row except the last. With three entries, positions 0 and 1
        // show it and position 2 hides it. Because this depends on the list size, the row that
        // used to be last regains its divider only when it is rebound.
        holder.line.setVisibility(position < list.size() - 1 ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 跳转链接
                if (bean.redictUrl == null || TextUtils.isEmpty(bean.redictUrl)) {
                    // An empty link is reported to the user rather than opening WebAc with no
                    // address.
                    ToastUtils.showShort("h5链接不能为空");
                } else {
                    // The raw link is not opened directly; getJumpUrl builds the final address
                    // from it and the stored preferences. The context is then cast to
                    // BaseFragmentActivity to start WebAc.
                    String url = Utils.getJumpUrl(bean.redictUrl, preferences);
                    ((BaseFragmentActivity) context).mSwipeBackHelper.forward(new Intent(context, WebAc.class).putExtra("title", bean.title).putExtra("url", url), 0);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView ivIcon;
        TextView tvName;
        View line;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.ivIcon);
            tvName = itemView.findViewById(R.id.tvName);
            line = itemView.findViewById(R.id.line);
        }
    }
}
