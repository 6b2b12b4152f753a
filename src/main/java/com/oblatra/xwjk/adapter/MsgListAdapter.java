/*
 * Feeds a ListView-style list of messages and reuses row views through a ViewHolder kept as each
 * view's tag. Each row gets a tag chip whose tint, icon and label depend on whether the message
 * type is "1" or any other value. A row also shows an optional rounded cover image, a title, the
 * content and a send-time header. The header appears only on the first row or where a row's send
 * time differs from the row above, so consecutive messages with equal times share one header.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.response.MsgListResponse;
import com.oblatra.xwjk.tools.GlideUtils;
import com.oblatra.xwjk.tools.MyPreferences;

import java.util.ArrayList;
import java.util.List;

public class MsgListAdapter extends BaseAdapter {

    private List<MsgListResponse.DataBean> list = new ArrayList<>();
    private final Context context;
    public MyPreferences preferences;

    public MsgListAdapter(Context context, MyPreferences preferences) {
        this.context = context;
        this.preferences = preferences;
    }

    /**
     * Keeps the caller's list object itself, so edits made to it later appear only after another
     * notifyDataSetChanged.
     */
    public void setList(List<MsgListResponse.DataBean> data) {
        this.list = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MsgListResponse.DataBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position itself as the id, so an id follows the row's slot in the list, not the
        // message.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available. The layout is then inflated once,
        // its child views are looked up and cached in a ViewHolder, and the holder is set as the
        // tag. Recycled rows take that holder back instead of searching the layout again.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_msg_list, null);
            holder.tvTime = convertView.findViewById(R.id.tvTime);
            holder.ivImage = convertView.findViewById(R.id.ivImage);
            holder.tvTitle = convertView.findViewById(R.id.tvTitle);
            holder.tvContent = convertView.findViewById(R.id.tvContent);

            holder.llTag = convertView.findViewById(R.id.llTag);
            holder.ivTagImg = convertView.findViewById(R.id.ivTagImg);
            holder.tvTagTxt = convertView.findViewById(R.id.tvTagTxt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final MsgListResponse.DataBean item = getItem(position);
        // Type "1" selects the system-style chip, and every other value falls to the second style.
        // Both branches set the tint, icon and label, so a recycled row never keeps the previous
        // message's chip.
        if (item.type.equals("1")) {
            holder.llTag.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#D9E7FF")));
            holder.ivTagImg.setImageResource(R.drawable.item_system);
            holder.tvTagTxt.setText("系统消息");
        } else {
            holder.llTag.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FFF4D9")));
            holder.ivTagImg.setImageResource(R.drawable.item_drink);
            holder.tvTagTxt.setText("用餐提醒");
        }
        // An empty or null cover hides the image instead of loading it. Visibility is set in both
        // branches because a recycled row may have been hidden or shown for an earlier message.
        if (!TextUtils.isEmpty(item.cover)) {
            holder.ivImage.setVisibility(View.VISIBLE);
            // Rounds only the top corners with a radius of 20 and uses mrtx as the fallback
            // drawable.
            GlideUtils.loadRoundTop(item.cover, holder.ivImage, 20.0F, R.drawable.mrtx);
        } else {
            holder.ivImage.setVisibility(View.GONE);
        }
        holder.tvTitle.setText(item.title);
        holder.tvContent.setText(item.content);
        holder.tvTime.setText(item.getSendTime());
        // For send times A, A, B, the header shows on row 0, hides on row 1 because it equals row
        // 0, and shows on row 2. The comparison is exact string equality on getSendTime.
        if (position == 0) {
            holder.tvTime.setVisibility(View.VISIBLE);
        } else if (position > 0 && !getItem(position).getSendTime().equals(getItem(position - 1).getSendTime())) {
            holder.tvTime.setVisibility(View.VISIBLE);
        } else {
            holder.tvTime.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        TextView tvTime;
        ImageView ivImage;
        TextView tvTitle;
        TextView tvContent;
        LinearLayout llTag;
        ImageView ivTagImg;
        TextView tvTagTxt;
    }
}
