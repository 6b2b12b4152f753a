/*
 * Renders the replies under a comment as list rows, each with the replier's avatar, name,
 * emoji-capable content text and creation time. It follows the same recycling pattern as the other
 * list adapters: child views are found once per inflated row and cached in a ViewHolder tag.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.response.KpCommentResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.CircularImage;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.List;

public class AdapterReply extends BaseAdapter {

    private final Context context;

    private final LayoutInflater inflater;

    /**
     * Held by reference; its size is the row count and its order is the display order.
     */
    private final List<KpCommentResponse.KpComment.ReplyList> list;

    public AdapterReply(Context context, List<KpCommentResponse.KpComment.ReplyList> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public KpCommentResponse.KpComment.ReplyList getItem(int position) {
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
            convertView = inflater.inflate(R.layout.adapter_reply, null);
            vh.ivHead = (CircularImage) convertView.findViewById(R.id.iv_adapter_reply_head);
            vh.tvName = (TextView) convertView.findViewById(R.id.tv_adapter_reply_name);
            vh.tvTime = (TextView) convertView.findViewById(R.id.tv_adapter_reply_time);
            // The content view is an EmojiconTextView from the emojicon library, which is used for
            // showing emoji within text.
            vh.tvContent = (EmojiconTextView) convertView.findViewById(R.id.tv_adapter_reply_content);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        KpCommentResponse.KpComment.ReplyList result = getItem(position);
        // The reply's url field is loaded as the avatar, falling back to the mrtx drawable.
        Utils.showImage(context,result.url,R.drawable.mrtx,vh.ivHead);

        // Without a name, the row shows "用户" followed by the user id, e.g. userid 42 gives "用户42".
        vh.tvName.setText(Utils.isEmpty(result.name)? "用户"+result.userid :result.name);
        vh.tvContent.setText(result.contentStr);
        vh.tvTime.setText(result.createTime);
        return convertView;
    }

    class ViewHolder {
        CircularImage ivHead;
        TextView tvName;
        TextView tvTime;
        EmojiconTextView tvContent;
    }
}
