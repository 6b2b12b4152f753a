/*
 * Binds follow notices, each row showing the follower's avatar, nickname and a line made of a
 * fixed follow text followed by the formatted time. Views are found once per new row and cached in
 * a tagged ViewHolder, then refilled from the SysMsg at that position on each bind.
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

public class AdapterFunsMsg extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<SysMsgResponse.SysMsg> list;
    private final Context context;

    public AdapterFunsMsg(Context context, List<SysMsgResponse.SysMsg> list) {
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
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_funs_msg, null);
            // This layout reuses the message view ids, and only avatar, tvNum, name and operation
            // views are looked up here.
            holder.ivHead = convertView.findViewById(R.id.iv_adapter_msg_head);
            holder.tvNum = convertView.findViewById(R.id.tv_adapter_msg_num);
            holder.tvName = convertView.findViewById(R.id.tv_adapter_msg_name);
            holder.tvOperation = convertView.findViewById(R.id.tv_adapter_msg_operation);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SysMsgResponse.SysMsg data = getItem(position);
        Utils.showImage(context, data.headImg, R.drawable.mrtx, holder.ivHead);
        // An empty nickname shows the fixed anonymous label 匿名用户.
        holder.tvName.setText(Utils.isEmpty(data.nickName) ? "匿名用户" : data.nickName);
        // Two em spaces (U+2003) separate the fixed text 关注了你 from the time, giving a wider gap
        // than ordinary spaces would.
        holder.tvOperation.setText("关注了你\u2003\u2003" + data.format);
        return convertView;
    }

    class ViewHolder {
        CircularImage ivHead;
        TextView tvNum, tvName, tvContent, tvTime, tvOperation;
    }
}
