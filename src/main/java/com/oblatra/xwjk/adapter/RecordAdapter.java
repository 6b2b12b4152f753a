/*
 * Lists health-record tools, and each row shows a drawable, a title and content taken from a
 * RecordBean. A tap is routed by the row's position, not by the bean. Positions 0 to 5 each map to
 * a fixed web page address with the saved token and user id appended as query parameters, plus a
 * fixed page title that replaces the bean's title. The address and title go in an Intent to WebAc,
 * which is started through the hosting activity's swipe-back helper.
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
import com.oblatra.xwjk.activity.WebAc;
import com.oblatra.xwjk.response.RecordBean;
import com.oblatra.xwjk.tools.MyPreferences;
import com.oblatra.xwjk.tools.Utils;

import java.util.ArrayList;
import java.util.List;

public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.MyViewHolder> {
    /**
     * Empty until setList is called, so nothing renders before data arrives. setList stores the
     * caller's list as it is, without copying it.
     */
    private List<RecordBean> list = new ArrayList<>();
    private final Context context;
    private final MyPreferences preferences;

    public RecordAdapter(Context context, MyPreferences preferences) {
        this.context = context;
        this.preferences = preferences;
    }

    public void setList(List<RecordBean> data) {
        this.list = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_record, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        RecordBean bean = list.get(position);
        // The bean carries a drawable resource id rather than an image address, so the image is
        // set directly without a loader.
        holder.tvBg.setImageResource(bean.resId);
        holder.tvName.setText(bean.title);
        holder.tvContent.setText(bean.content);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the switch fills in the address. The title defaults to the bean's title,
                // but each matched case overwrites it.
                String url = "";
                String title = bean.title;
                // The case is chosen by the position captured at bind time. The order of items in
                // the list therefore decides which page each row opens, whatever the bean holds.
                switch (position) {
                    case 0:
                        // Each address carries the token and the user id. Cases 0 to 3 also send
                        // the user id a second time as zfg_id, while cases 4 and 5 leave that
                        // parameter out.
                        url = "https://apis.example/h5/index.html#/pages/tools/recordGirth/recordGirth?from=app&SOURCE=APP&token=" + preferences.getToken() + "&uid=" + preferences.getUserId() + "&zfg_id=" + preferences.getUserId();
                        title = "记围度";
                        break;
                    case 1:
                        url = "https://apis.example/h5/index.html#/pages/tools/recordKetone/recordKetone?from=app&SOURCE=APP&token=" + preferences.getToken() + "&uid=" + preferences.getUserId() + "&zfg_id=" + preferences.getUserId();
                        title = "记尿酮";
                        break;
                    case 2:
                        url = "https://apis.example/h5/index.html#/pages/tools/recordSugar/recordSugar?from=app&SOURCE=APP&token=" + preferences.getToken() + "&uid=" + preferences.getUserId() + "&zfg_id=" + preferences.getUserId();
                        title = "记血糖";
                        break;
                    case 3:
                        url = "https://apis.example/h5/index.html#/pages/tools/recordPressure/recordPressure?from=app&SOURCE=APP&token=" + preferences.getToken() + "&uid=" + preferences.getUserId() + "&zfg_id=" + preferences.getUserId();
                        title = "记血压";
                        break;
                    case 4:
                        url = "https://apis.example/h5/index.html#/pages/tools/recordWater/recordWater?from=app&SOURCE=APP&token=" + preferences.getToken() + "&uid=" + preferences.getUserId();
                        title = "记喝水";
                        break;
                    case 5:
                        url = "https://apis.example/h5/index.html#/pages/tools/recordSleep/recordSleep?from=app&SOURCE=APP&token=" + preferences.getToken() + "&uid=" + preferences.getUserId();
                        title = "记睡眠";
                        break;
                }
                // A position above 5 matches no case, leaves the address empty and makes the tap
                // do nothing. For the other positions the context must be a BaseFragmentActivity,
                // because it is cast to reach mSwipeBackHelper; any other context throws
                // ClassCastException on the tap.
                if (Utils.isEmpty(url)) {
                    return;
                }
                ((BaseFragmentActivity) context).mSwipeBackHelper.forward(new Intent(context, WebAc.class).putExtra("title", title).putExtra("url", url), 0);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView tvBg;
        TextView tvName;
        TextView tvContent;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tvBg = itemView.findViewById(R.id.tvBg);
            tvName = itemView.findViewById(R.id.tvName);
            tvContent = itemView.findViewById(R.id.tvContent);
        }
    }
}
