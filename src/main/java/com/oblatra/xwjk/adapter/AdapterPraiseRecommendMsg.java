/*
 * Fills a list with like notifications: each SysMsg from the caller's list becomes one row showing
 * the sender's avatar, nickname, content, formatted time and a fixed "liked your post" label. Rows
 * are recycled through a ViewHolder stored as the view's tag, so child views are looked up only
 * when a new row is inflated. The list is held by reference, so changes made to it appear after
 * notifyDataSetChanged.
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

/*
 * 消息-点赞推荐
 */
public class AdapterPraiseRecommendMsg extends BaseAdapter {

    private final Context context;

    /**
     * Kept by reference, not copied; getCount and getItem read it directly, so it must not be
     * null.
     */
    private final List<SysMsgResponse.SysMsg> list;

    private final LayoutInflater inflater;

    public AdapterPraiseRecommendMsg(Context context, List<SysMsgResponse.SysMsg> list) {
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
        // The position doubles as the id, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // child views are cached in the tag; otherwise the cached holder is reused.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_msg, null);
            vh.ivHead = (CircularImage) convertView.findViewById(R.id.iv_adapter_msg_head);
            vh.tvNum = (TextView) convertView.findViewById(R.id.tv_adapter_msg_num);
            vh.tvName = (TextView) convertView.findViewById(R.id.tv_adapter_msg_name);
            vh.tvContent = (TextView) convertView.findViewById(R.id.tv_adapter_msg_content);
            vh.tvTime = (TextView) convertView.findViewById(R.id.tv_adapter_msg_time);
            vh.tvOperation = (TextView) convertView.findViewById(R.id.tv_adapter_msg_operation);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        SysMsgResponse.SysMsg result = getItem(position);
        // Loads the avatar into the circular image, with the mrtx drawable as the default.
        Utils.showImage(context,result.headImg,R.drawable.mrtx,vh.ivHead);
        // When Utils.isEmpty reports the nickname empty, the row shows the anonymous-user label
        // instead.
        vh.tvName.setText(Utils.isEmpty(result.nickName)?"匿名用户":result.nickName);
        vh.tvContent.setText(result.content);
        vh.tvTime.setText(result.format);
        vh.tvOperation.setText("赞了你的动态");
        return convertView;
    }

    class ViewHolder {
        CircularImage ivHead;
        TextView tvContent;
        TextView tvName;
        TextView tvTime;
        /**
         * tvNum is looked up but getView never sets it, so it keeps what the layout defines.
         */
        TextView tvNum;
        TextView tvOperation;
    }
}
