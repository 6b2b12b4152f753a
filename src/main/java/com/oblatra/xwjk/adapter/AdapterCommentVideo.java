/*
 * Binds a list of video comments into rows that show the author, praise count and icon,
 * emoji-converted content, time, and a nested reply list drawn by a per-row AdapterReplyVideo.
 * Reply, praise and report taps, including reply taps inside the nested list, go to the one
 * OnReplyClickListener set on the adapter, and do nothing while it is null. Each row's holder
 * keeps three reply lists: the replies that come with the comment, the full set fetched on demand,
 * and the list the nested adapter draws, which is refilled from one of the other two. The more
 * button switches between them, and the first expand calls getCommentList to post a request that
 * fills the full set.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.Const;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.CommentAllListResponse;
import com.oblatra.xwjk.response.CommentListResponse;
import com.oblatra.xwjk.tools.MyPreferences;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.CircularImage;
import com.oblatra.xwjk.view.MyListView;
import com.oblatra.xwjk.view.emoji.EmojiConversionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 评论适配器
 */
public class AdapterCommentVideo extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    /**
     * Kept by reference, so the caller's later changes to this list show after
     * notifyDataSetChanged.
     */
    private List<CommentListResponse.CommentList> list;

    // 回复、点赞与举报
    private OnReplyClickListener onReplyClickListener;

    /**
     * Null is allowed and turns every tap into a no-op; the value is read at tap time, so a
     * listener set after rows are built still takes effect.
     */
    public void setOnReplyClickListener(OnReplyClickListener onReplyClickListener) {
        this.onReplyClickListener = onReplyClickListener;
    }

    public AdapterCommentVideo(Context context, List<CommentListResponse.CommentList> list) {
        super();

        this.context = context;
        inflater = LayoutInflater.from(context);

        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CommentListResponse.CommentList getItem(final int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            // With a null root, the layout's own root layout params are not resolved against the
            // parent ListView.
            convertView = inflater.inflate(R.layout.adapter_comment, null);

            holder.ivHead = (CircularImage) convertView.findViewById(R.id.iv_adapter_comment_head);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_adapter_comment_name);
            holder.tvPraise = (TextView) convertView.findViewById(R.id.tv_adapter_comment_praise);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_adapter_comment_content);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_adapter_comment_time);
            holder.tvReply = (TextView) convertView.findViewById(R.id.tv_adapter_comment_reply); // 回复
            holder.tvMore = (TextView) convertView.findViewById(R.id.tv_adapter_comment_more); // 加载更多
            holder.ivReport = (ImageView) convertView.findViewById(R.id.iv_adapter_comment_report);
            holder.myListView = (MyListView) convertView.findViewById(R.id.mlv_adapter_comment_reply);
            holder.lessList = new ArrayList<>(); // 默认2条
            holder.muchList = new ArrayList<>(); // 更多
            holder.showList = new ArrayList<>(); // 显示的list
            // The nested adapter is given showList once, so every later change refills this same
            // list in place rather than replacing it.
            holder.adapterReply = new AdapterReplyVideo(context, holder.showList); // 回复适配器
            holder.adapterReply.setOnItemReplyClickListener(new AdapterReplyVideo.OnItemReplyClickListener() {
                @Override
                public void onItemReplyDone(String realname, String parentId) {
                    if (null!= onReplyClickListener) onReplyClickListener.onReplyDone(realname, parentId);
                }
            });

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final CommentListResponse.CommentList data = getItem(position);
        // Records which comment this possibly recycled row now shows, so a late reply fetch can
        // tell whether it still belongs here.
        holder.commentId = data.id;

        Utils.showImage(context, data.headimg, R.drawable.default_head, holder.ivHead); // 头像
        holder.tvName.setText(data.realname); // 姓名
        // A total of "0" shows no number, only the icon.
        holder.tvPraise.setText(data.praise_total.equals("0") ? "" : data.praise_total); // 点赞数量
        // An empty is_praise shows the unpraised icon, and empty content clears the text.
        if (!Utils.isEmpty(data.is_praise)) holder.tvPraise.setCompoundDrawablesWithIntrinsicBounds(data.is_praise.equals("1") ? R.drawable.icon_pinglun_dz_s : R.drawable.icon_pinglun_dz, 0, 0, 0); // 是否点赞
        else holder.tvPraise.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pinglun_dz, 0, 0, 0);
        if (!Utils.isEmpty(data.content)) holder.tvContent.setText(EmojiConversionUtils.INSTANCE.getExpressionString(context, data.content)); // 内容
        else holder.tvContent.setText("");
        holder.tvTime.setText(data.create_time_str + "  ·"); // 时间
        // Click listeners are set again on each bind because holders are reused, and each one
        // captures this row's data.
        holder.tvPraise.setOnClickListener(new View.OnClickListener() { // 点赞
            @Override
            public void onClick(View v) {
                if (null!= onReplyClickListener) onReplyClickListener.onPraiseDone(data);
            }
        });
        // The report icon is hidden on the current user's own comments, matched by comparing
        // userid with the stored user id.
        holder.ivReport.setVisibility(data.userid.equals(MyPreferences.getInstance(context).getUserId()) ? View.GONE : View.VISIBLE); // 是否是自己
        holder.ivReport.setOnClickListener(new View.OnClickListener() { // 举报
            @Override
            public void onClick(View v) {
                if (null!= onReplyClickListener) onReplyClickListener.onReportDone(data.id);
            }
        });
        holder.tvReply.setOnClickListener(new View.OnClickListener() { // 回复
            @Override
            public void onClick(View v) {
                if (null!= onReplyClickListener) onReplyClickListener.onReplyDone(data.realname, data.id);
            }
        });
        // 默认显示两条
        holder.lessList.clear();
        // The collapsed set is whatever child_comment holds, while the button text assumes
        // comment_total minus 2 replies are hidden.
        holder.lessList.addAll(data.child_comment);
        // 复用的 holder 不保留上一条评论的更多回复
        holder.muchList.clear();
        // Starting collapsed with an empty full set means a rebound row fetches again on its first
        // expand.
        holder.showList.clear();
        holder.showList.addAll(holder.lessList);
        // Setting the adapter again makes the nested list redraw from the refilled showList.
        holder.myListView.setAdapter(holder.adapterReply);
        if (!Utils.isEmpty(data.comment_total)) {
            // For example, comment_total "5" shows the button as "查看3条回复", and totals of 2 or
            // fewer hide it. When comment_total is empty, the button is hidden.
            holder.tvMore.setVisibility(Integer.valueOf(data.comment_total) <= 2? View.GONE : View.VISIBLE);
            holder.tvMore.setText("查看" + (Integer.valueOf(data.comment_total) - 2) + "条回复");
        } else {
            holder.tvMore.setVisibility(View.GONE);
        }

        // 点击更多
        holder.tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The expand state is read from the button text, so text starting with "查看" means
                // collapsed and "收起" means expanded.
                if (holder.tvMore.getText().toString().startsWith("查看")) {
                    // An empty full set means nothing was fetched for this binding, or the fetch
                    // returned no replies, and in either case the tap fetches again.
                    if (holder.muchList.size() == 0) {
                        getCommentList(data.id, holder);
                    } else {
                        holder.showList.clear();
                        holder.showList.addAll(holder.muchList);
                        holder.adapterReply.notifyDataSetChanged();
                        holder.tvMore.setText("收起");
                    }
                } else {
                    holder.showList.clear();
                    holder.showList.addAll(holder.lessList);
                    holder.adapterReply.notifyDataSetChanged();
                    // Collapsing rebuilds the count text from comment_total the same way bind
                    // does.
                    holder.tvMore.setText("查看" + (Integer.valueOf(data.comment_total) - 2) + "条回复");
                }
            }
        });

        return convertView;
    }

    // ---------------------------获取二级回复列表---------------------------
    public void getCommentList(final String commentId, final ViewHolder holder) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("currentPage", "1");
        map.put("showCount", "100");
        map.put("video_id", Const.video_id);
        map.put("comment_id", commentId);
        // Fetches page 1 with at most 100 replies for one comment under the current
        // Const.video_id. The result is dropped if the holder passed in is by then bound to
        // another comment.
        AsynHttpRequest.httpPost(false, context, "https://server.example/api/base/version1.0/app", "3003", map, CommentAllListResponse.class, new JsonHttpRepSuccessListener<CommentAllListResponse>() {
            @Override
            public void onRequestSuccess(CommentAllListResponse response, String msg) {
                if (!TextUtils.equals(commentId, holder.commentId)) return; // 行已复用给其他评论
                // If response.list is null, addAll throws here, leaving muchList empty and the
                // shown list unchanged, so the next tap retries.
                try {
                    holder.muchList.clear();
                    holder.muchList.addAll(response.list);
                    holder.showList.clear();
                    holder.showList.addAll(holder.muchList);
                    holder.adapterReply.notifyDataSetChanged();
                    holder.tvMore.setText("收起");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String msg) {
                // A failure reported by the server shows its message.
                Utils.showToast(context, msg);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int statusCode, byte[] responseBody, Map<String, String> headers) {
                // A transport failure shows a fixed message, and the row stays collapsed.
                Utils.showToast(context, "网络开小差啦");
            }
        });
    }

    /**
     * One per inflated row, stored as the view's tag, and it holds both the views and that row's
     * reply state.
     */
    class ViewHolder {
        CircularImage ivHead; // 头像
        TextView tvName; // 姓名
        TextView tvPraise; // 点赞
        TextView tvContent; // 内容
        TextView tvTime; // 时间
        TextView tvReply; // 回复
        TextView tvMore; // 加载更多
        ImageView ivReport; // 举报
        MyListView myListView; // 回复列表
        List<CommentListResponse.ChildComment> lessList; // 默认2条
        List<CommentListResponse.ChildComment> muchList; // 更多
        List<CommentListResponse.ChildComment> showList; // 显示的list
        AdapterReplyVideo adapterReply; // 回复
        String commentId; // 当前绑定的评论
    }

    // 回复、点赞与举报
    public interface OnReplyClickListener {
        /**
         * From a top-level row, commentId is that comment's id; from the nested list, it is the
         * parentId passed by AdapterReplyVideo.
         */
        void onReplyDone(String realname, String commentId);

        void onPraiseDone(CommentListResponse.CommentList list);

        void onReportDone(String commentId);
    }
}
