/*
 * Binds replay chat messages to rows of a single left-side layout, showing sender avatar, name and
 * time plus either the emoji-converted text or one picture. Tapping a picture row puts only that
 * image into the shared static Const.listPics and opens ImageCheckActivity at index 0 through the
 * host activity's swipe-back helper. The context must therefore be a BaseFragmentActivity for
 * picture taps to work.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragmentActivity;
import com.oblatra.xwjk.activity.ImageCheckActivity;
import com.oblatra.xwjk.net.Const;
import com.oblatra.xwjk.response.ReplayChatListResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.CircularImage;
import com.oblatra.xwjk.view.emoji.EmojiConversionUtils;

import java.util.List;

/**
 * 回放聊天
 */
public class AdapterReplalyChat extends BaseAdapter {

    private Context context;
    /**
     * The caller's list is kept by reference and read directly by getCount and getItem.
     */
    private List<ReplayChatListResponse.ReplayChatList> list;
    private LayoutInflater inflater;

    public AdapterReplalyChat(Context context, List<ReplayChatListResponse.ReplayChatList> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ReplayChatListResponse.ReplayChatList getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        View v;
        // A new row is inflated only when ListView has none to recycle; otherwise the holder comes
        // back from the tag.
        if (view == null) {
            viewHolder = new ViewHolder();
            v = inflater.inflate(R.layout.adapter_question_details_left, null);
            viewHolder.ivHead = (CircularImage) v.findViewById(R.id.iv_adapter_question_details_head);
            viewHolder.tvName = (TextView) v.findViewById(R.id.tv_adapter_question_details_name);
            viewHolder.tvContent = (TextView) v.findViewById(R.id.tv_adapter_question_details_content);
            viewHolder.tvTime = (TextView) v.findViewById(R.id.tv_adapter_question_details_time);
            viewHolder.ivPic = (ImageView) v.findViewById(R.id.iv_adapter_question_details_pic);
            v.setTag(viewHolder);
        } else {
            v = view;
            viewHolder = (ViewHolder) view.getTag();
        }
        final ReplayChatListResponse.ReplayChatList data = getItem(i);
        Utils.showImage(context, data.pt_headimg, R.drawable.default_head, viewHolder.ivHead);
        viewHolder.tvName.setText(data.pt_name);
        // A message with non-empty content shows text only; every other message is treated as a
        // picture message using img.
        if (!Utils.isEmpty(data.content)) {
            viewHolder.ivPic.setVisibility(View.GONE);
            viewHolder.tvContent.setVisibility(View.VISIBLE);
            viewHolder.tvContent.setText(EmojiConversionUtils.INSTANCE.getExpressionString(context, data.content));
            // a recycled row may still carry the image listener of an earlier message
            v.setOnClickListener(null);
            v.setClickable(false);
        } else {
            viewHolder.tvContent.setVisibility(View.GONE);
            viewHolder.ivPic.setVisibility(View.VISIBLE);
            Utils.showImage(context, data.img, R.drawable.no_banner, viewHolder.ivPic);
            // The listener is set on the whole row, not just the picture, so a tap anywhere on the
            // row opens the viewer.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing the list first leaves this image as its only entry, which is why
                    // index 0 is passed to the viewer.
                    Const.listPics.clear();
                    Const.listPics.add(data.img);
                    ((BaseFragmentActivity) context).mSwipeBackHelper.forward(new Intent(context, ImageCheckActivity.class).putExtra("index", 0));
                }
            });
        }
        viewHolder.tvTime.setText(data.create_time);
        return v;
    }

    /**
     * Caches the five child views so rebinding a recycled row skips the lookups.
     */
    class ViewHolder {
        CircularImage ivHead;//头像
        TextView tvName;//名字
        TextView tvContent;//内容
        TextView tvTime;//时间
        ImageView ivPic;//图片
    }

}
