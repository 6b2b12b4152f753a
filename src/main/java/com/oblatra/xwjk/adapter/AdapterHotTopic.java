/*
 * Binds each hot topic to a row that shows its name wrapped in '#' and a join button. A click on
 * the button passes that row's name, clock_type and post_type to the listener registered through
 * setOnTopicJoinListener, and the adapter does nothing else with them. Row views are recycled
 * through the ViewHolder kept in the view tag.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.response.HotTopicListResponse;

import java.util.List;

/**
 * 热点话题
 */
public class AdapterHotTopic extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<HotTopicListResponse.HotTopicList> list;

    /**
     * Stays null until setOnTopicJoinListener is called, and clicks made before then are ignored.
     */
    private OnTopicJoinListener onTopicJoinListener;

    public void setOnTopicJoinListener(OnTopicJoinListener onTopicJoinListener) {
        this.onTopicJoinListener = onTopicJoinListener;
    }

    public interface OnTopicJoinListener {
        void onTopicJoin(String name, int clockType, int postType);
    }

    public AdapterHotTopic(Context context, List<HotTopicListResponse.HotTopicList> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public HotTopicListResponse.HotTopicList getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.adapter_hot_topic, null);
            holder.tvTitle = view.findViewById(R.id.tv_adapter_hot_topic_title);
            holder.btnJoin = view.findViewById(R.id.btn_adapter_hot_topic_join);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final HotTopicListResponse.HotTopicList data = getItem(i);
        holder.tvTitle.setText("#" + data.name + "#");
        // A new listener is attached on every bind so that it captures this position's data. If it
        // were attached only when the view is inflated, a recycled button would report the row it
        // was first built for.
        holder.btnJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is read at click time rather than bind time, so a listener set after
                // the rows are drawn still receives clicks.
                if (onTopicJoinListener != null) {
                    onTopicJoinListener.onTopicJoin(data.name, data.clock_type, data.post_type);
                }
            }
        });

        return view;
    }

    class ViewHolder {
        TextView tvTitle;
        Button btnJoin;
    }

}
