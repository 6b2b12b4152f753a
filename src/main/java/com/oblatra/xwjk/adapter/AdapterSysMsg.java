/*
 * Lists system messages, one row per SysMsg, showing the avatar, title, formatted time and
 * content. It reuses the SysMsg type and the msg view ids of the like-notification adapter but
 * inflates its own adapter_sys_msg layout, so those ids must exist in that layout. Rows are
 * recycled through a ViewHolder kept in the view's tag.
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

public class AdapterSysMsg extends BaseAdapter {

    private final Context context;

    private final List<SysMsgResponse.SysMsg> list;

    private final LayoutInflater inflater;

    public AdapterSysMsg(Context context, List<SysMsgResponse.SysMsg> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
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
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            // Child views are located only for a freshly inflated row; recycled rows take them
            // from the tag.
            convertView = inflater.inflate(R.layout.adapter_sys_msg, null);
            vh.ivHead = (CircularImage) convertView.findViewById(R.id.iv_adapter_msg_head);
            vh.tvName = (TextView) convertView.findViewById(R.id.tv_adapter_msg_name);
            vh.tvTime = (TextView) convertView.findViewById(R.id.tv_adapter_msg_time);
            vh.tvOperation = (TextView) convertView.findViewById(R.id.tv_adapter_msg_operation);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        SysMsgResponse.SysMsg result = getItem(position);

        // The avatar falls back to the mrtx drawable when headImg cannot be shown.
        Utils.showImage(context,result.headImg,R.drawable.mrtx,vh.ivHead);

        // Unlike the like-notification rows, the title fills the name slot and the content fills
        // the operation slot.
        vh.tvName.setText(result.title);
        vh.tvTime.setText(result.format);
        vh.tvOperation.setText(result.content);
        return convertView;
    }

    class ViewHolder {
        CircularImage ivHead;
        TextView tvName;
        TextView tvTime;
        TextView tvOperation;
    }
}
