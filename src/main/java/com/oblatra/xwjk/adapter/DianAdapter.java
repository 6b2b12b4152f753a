/*
 * Shows a list of radio-station episodes, one row per RadioStationResponse. Each row combines the
 * episode's period number and title on one line and shows its listener total on another. A caller
 * supplies data through setList and click handling through setOnItemClickListener. Each bound row
 * passes a tap on the whole row to the three-argument onItemClick and a tap on the pay icon to
 * onPay. Taps do nothing while no listener is set.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.response.RadioStationResponse;
import com.oblatra.xwjk.tools.MyPreferences;

import java.util.ArrayList;
import java.util.List;

public class DianAdapter extends RecyclerView.Adapter<DianAdapter.MyViewHolder> {

    /**
     * Starts empty, so getItemCount returns zero before setList is called. setList then swaps in
     * the caller's own list object rather than a copy, so later edits to that list show only after
     * another notify.
     */
    private List<RadioStationResponse> list = new ArrayList<>();
    private final Context context;
    public MyPreferences preferences;

    public DianAdapter(Context context, MyPreferences preferences) {
        this.context = context;
        this.preferences = preferences;
    }

    public void setList(List<RadioStationResponse> data) {
        this.list = data;
        // Redraws every row, because the adapter tracks no finer information about what changed.
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_dian, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final RadioStationResponse bean = list.get(position);
        holder.tvName.setText("第" + bean.questionperiod + "期" + "  |  " + bean.title);
        holder.tvLis.setText(bean.listenTotal + "人收听");
        // Stores the audio value as the pay icon's view tag, so code that receives this view in
        // onPay can read it back.
        holder.ivPay.setTag(bean.audio);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    // Passes the position captured when the row was bound, together with the bean
                    // for that row.
                    mOnItemClickListener.onItemClick(holder.itemView, bean, position);
                }
            }
        });
        holder.ivPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onPay(view, bean);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvLis;
        ImageView ivPay;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvLis = itemView.findViewById(R.id.tvLis);
            ivPay = itemView.findViewById(R.id.ivPay);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, RadioStationResponse bean);

        void onItemClick(View view, RadioStationResponse bean, int position);

        void onPay(View view, RadioStationResponse bean);
    }

    /**
     * Stays null until setOnItemClickListener is called. Both click handlers check for null, so
     * taps made before then are ignored.
     */
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
