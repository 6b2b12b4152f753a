/*
 * Binds message rows showing a sender's avatar, nickname, message text, formatted time and a title
 * line, one SysMsg per row. getView inflates a row and finds its views once, keeps them in a
 * ViewHolder stored as the view's tag, and on every bind refills them from the item at that
 * position.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.response.SysMsgResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.CircularImage;

import java.util.List;

public class AdapterCommentAtMsg extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * Held by reference, so the caller edits this list and notifies the adapter to refresh the
     * rows.
     */
    private final List<SysMsgResponse.SysMsg> list;
    private final Context context;

    public AdapterCommentAtMsg(Context context, List<SysMsgResponse.SysMsg> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public SysMsgResponse.SysMsg getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows reuse the tagged holder, so each bind must overwrite every field it shows
        // rather than rely on fresh views.
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_msg, null);
            holder.ivHead = convertView.findViewById(R.id.iv_adapter_msg_head);
            holder.tvNum = convertView.findViewById(R.id.tv_adapter_msg_num);
            holder.tvName = convertView.findViewById(R.id.tv_adapter_msg_name);
            holder.tvContent = convertView.findViewById(R.id.tv_adapter_msg_content);
            holder.tvTime = convertView.findViewById(R.id.tv_adapter_msg_time);
            holder.tvOperation = convertView.findViewById(R.id.tv_adapter_msg_operation);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SysMsgResponse.SysMsg data = getItem(position);
        Utils.showImage(context, data.headImg, R.drawable.mrtx, holder.ivHead);
        // An empty nickname shows the fixed anonymous label 匿名用户 instead.
        holder.tvName.setText(Utils.isEmpty(data.nickName) ? "匿名用户" : data.nickName);
        holder.tvContent.setText(data.content);
        holder.tvTime.setText(data.format);
        // The item's title fills the operation line, separate from name and content.
        holder.tvOperation.setText(data.title);
        return convertView;
    }

    class ViewHolder {
        CircularImage ivHead;
        TextView tvNum, tvName, tvContent, tvTime, tvOperation;
    }
}
