/*
 * Shows a list of ServiceAskList records as rows, each with an avatar, chat name, last message
 * time, converted message content and a count badge. getView reuses recycled rows through a
 * ViewHolder kept in each row's tag. The adapter reads the caller's list directly, so a caller
 * changes that list and then calls notifyDataSetChanged.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.response.ServiceAskListResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.CircularImage;
import com.oblatra.xwjk.view.emoji.EmojiConversionUtils;

import java.util.List;

public class AdapterServiceAsk extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference, not copied: getCount and getItem read it live, so size changes show only
     * after notifyDataSetChanged.
     */
    private List<ServiceAskListResponse.ServiceAskList> list;

    public AdapterServiceAsk(Context context, List<ServiceAskListResponse.ServiceAskList> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ServiceAskListResponse.ServiceAskList getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A null convertView means no recycled row is available, so one is inflated and its child
        // views are cached in a ViewHolder set as the tag, letting later binds skip findViewById.
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_service_ask, null);
            holder.ivHead = convertView.findViewById(R.id.iv_adapter_service_ask_head);
            holder.tvNum = convertView.findViewById(R.id.tv_adapter_service_ask_num);
            holder.tvName = convertView.findViewById(R.id.tv_adapter_service_ask_name);
            holder.tvTime = convertView.findViewById(R.id.tv_adapter_service_ask_time);
            holder.tvContent = convertView.findViewById(R.id.tv_adapter_service_ask_content);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ServiceAskListResponse.ServiceAskList data = getItem(position);

        Utils.showImage(context, data.img, R.drawable.default_head, holder.ivHead);
        holder.tvName.setText(data.chat_name);
        holder.tvTime.setText(data.lastmsg_time);
        holder.tvContent.setText(EmojiConversionUtils.INSTANCE.getExpressionString(context, data.content));
        // The badge is hidden only when wdcount equals the exact string "0"; for "3" it becomes
        // visible and shows "3". Visibility is set in both branches because a recycled row may
        // keep the state of its last item.
        if (data.wdcount.equals("0")) {
            holder.tvNum.setVisibility(View.GONE);
        } else {
            holder.tvNum.setVisibility(View.VISIBLE);
            holder.tvNum.setText(data.wdcount);
        }

        return convertView;
    }

    class ViewHolder {
        CircularImage ivHead;
        TextView tvNum, tvName, tvTime, tvContent;
    }
}
