/*
 * Lists questions one per row, showing the doctor's head image, the title, the content after emoji
 * conversion by EmojiConversionUtils, and the formatted creation time. Rows are recycled through a
 * ViewHolder stored as the view's tag.
 */
package com.oblatra.xwjk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.response.AskListResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.CircularImage;
import com.oblatra.xwjk.view.emoji.EmojiConversionUtils;

import java.util.List;

@SuppressLint("InflateParams")
public class AdapterAsk extends BaseAdapter {

    private LayoutInflater inflater;

    private Context context;

    private List<AskListResponse> list;

    /**
     * Keeps the caller's list reference; it must be non-null, because getCount calls size on it
     * directly.
     */
    public AdapterAsk(Context context, List<AskListResponse> list) {
        this.context = context;

        inflater = LayoutInflater.from(context);

        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public AskListResponse getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change when the list is reordered.
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // New rows inflate adapter_ask and cache their four views; recycled rows reuse the cached
        // holder, and each field is rebound below.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_ask, null);
            holder.ivHead = (CircularImage) convertView.findViewById(R.id.iv_adapter_ask_head);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_adapter_ask_title);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_adapter_ask_content);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_adapter_ask_time);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AskListResponse data = getItem(position);

        // The image comes from doctor_headimg, with default_head passed as the fallback drawable.
        Utils.showImage(context, data.doctor_headimg, R.drawable.default_head, holder.ivHead);
        holder.tvTitle.setText(data.title);
        // The content is run through getExpressionString and the result is displayed, rather than
        // the raw string.
        holder.tvContent.setText(EmojiConversionUtils.INSTANCE.getExpressionString(context, data.content));
        holder.tvTime.setText(data.createtime_format);

        return convertView;
    }

    class ViewHolder {
        CircularImage ivHead;
        TextView tvTitle;
        TextView tvContent;
        TextView tvTime;
    }

}
