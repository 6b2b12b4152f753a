/*
 * Shows an article's comments, each row with author, content, like count, report and reply
 * actions, and a nested list of replies that can expand and collapse. Taps on like, report and
 * reply are not handled here but forwarded through OnReplyClickListener to the host. Each recycled
 * row owns a ViewHolder with its own AdapterReplyArticle built over showList. getView fills that
 * list from the comment's inline child_comment, and the expand button swaps in the full reply list
 * fetched by getCommentList. The expand state lives in tvMore's text, and ViewHolder.commentId
 * ties an in-flight fetch to the comment the row shows when the answer arrives.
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
 * 文章评论适配器
 */
public class AdapterCommentArticle extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<CommentListResponse.CommentList> list;

    /**
     * Callbacks to the host for user actions on a comment or reply; the adapter only passes on the
     * comment, names and ids and sends no request for these itself.
     */
    public interface OnReplyClickListener {
        void onReplyDone(String realName, String commentId);

        void onReportDone(String commentId);

        void onPraiseDone(CommentListResponse.CommentList comment);

        default void onDelDone() {//删除自己的评论后（话题详情用）
        }
    }

    /**
     * May stay null; every call site checks it first, so taps then do nothing.
     */
    private OnReplyClickListener onReplyClickListener;

    public void setOnReplyClickListener(OnReplyClickListener onReplyClickListener) {
        this.onReplyClickListener = onReplyClickListener;
    }

    public AdapterCommentArticle(Context context, List<CommentListResponse.CommentList> list) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CommentListResponse.CommentList getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_comment, null);
            viewHolder.ivHead = (CircularImage) convertView.findViewById(R.id.iv_adapter_comment_head);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_adapter_comment_name);
            viewHolder.tvPraise = (TextView) convertView.findViewById(R.id.tv_adapter_comment_praise);
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_adapter_comment_content);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_adapter_comment_time);
            viewHolder.tvReply = (TextView) convertView.findViewById(R.id.tv_adapter_comment_reply);
            viewHolder.tvMore = (TextView) convertView.findViewById(R.id.tv_adapter_comment_more);
            viewHolder.ivReport = (ImageView) convertView.findViewById(R.id.iv_adapter_comment_report);
            viewHolder.myListView = (MyListView) convertView.findViewById(R.id.mlv_adapter_comment_reply);
            // These three lists and the reply adapter are made once per inflated row and reused
            // across binds; showList is the list given to the reply adapter's constructor.
            viewHolder.lessList = new ArrayList<>();//从服务器得来
            viewHolder.muchList = new ArrayList<>();//从服务器得来
            viewHolder.showList = new ArrayList<>();//显示的list
            viewHolder.adapterReply = new AdapterReplyArticle(context, viewHolder.showList);
            // Reply taps inside the nested list go to the same host callback as the top-level
            // reply button.
            viewHolder.adapterReply.setOnItemReplyClickListener(new AdapterReplyArticle.OnItemReplyClickListener() {
                @Override
                public void onItemReplyDone(String realName, String commentId) {
                    if (onReplyClickListener != null) {
                        onReplyClickListener.onReplyDone(realName, commentId);
                    }
                }
            });
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final CommentListResponse.CommentList data = getItem(position);
        Utils.showImage(context, data.headimg, R.drawable.default_head, viewHolder.ivHead);//头像
        viewHolder.tvName.setText(data.realname);//名称
        // praise_total is a string and must be non-null; "0" shows as empty and anything else as
        // is, e.g. "12" shows "12".
        viewHolder.tvPraise.setText(data.praise_total.equals("0") ? "" : data.praise_total);//点赞数
        viewHolder.tvPraise.setCompoundDrawablesWithIntrinsicBounds("1".equals(data.is_praise) ? R.drawable.icon_pinglun_dz_s : R.drawable.icon_pinglun_dz, 0, 0, 0);
        // The else branch clears text left from an earlier comment on a recycled row.
        if (!Utils.isEmpty(data.content)) viewHolder.tvContent.setText(EmojiConversionUtils.INSTANCE.getExpressionString(context,  data.content));//评论内容
        else viewHolder.tvContent.setText("");
        viewHolder.tvTime.setText(data.create_time_str + "  ·");//评论时间
        viewHolder.tvPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onReplyClickListener != null) {
                    onReplyClickListener.onPraiseDone(data);
                }
            }
        });
        // The report icon is hidden on the current user's own comments; userid must be non-null
        // since equals is called on it.
        viewHolder.ivReport.setVisibility(data.userid.equals(MyPreferences.getInstance(context).getUserId()) ? View.GONE : View.VISIBLE);//举报
        viewHolder.ivReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onReplyClickListener != null) {
                    onReplyClickListener.onReportDone(data.id);
                }
            }
        });
        //回复
        viewHolder.tvReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onReplyClickListener != null) {
                    onReplyClickListener.onReplyDone(data.realname, data.id);
                }
            }
        });
        //子评论
        viewHolder.lessList.clear();
        viewHolder.lessList.addAll(data.child_comment);
        viewHolder.muchList.clear();
        viewHolder.commentId = data.id;
        viewHolder.showList.clear();
        viewHolder.showList.addAll(viewHolder.lessList);
        // Setting the adapter again makes the nested list redraw from the refilled showList.
        viewHolder.myListView.setAdapter(viewHolder.adapterReply);
        //是否有更多回复
        if (!Utils.isEmpty(data.comment_total)) {
            viewHolder.tvMore.setVisibility(Integer.valueOf(data.comment_total) > 2 ? View.VISIBLE : View.GONE);
            viewHolder.tvMore.setText("查看" + (Integer.valueOf(data.comment_total) - 2) + "条回复");
        } else {
            viewHolder.tvMore.setVisibility(View.GONE);
        }
        viewHolder.tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's text holds the toggle state: text starting with "查看" means
                // collapsed, anything else ("收起") means expanded. The first expand fetches from
                // the server, later expands reuse muchList, and collapsing restores lessList and
                // the count text.
                String temp = viewHolder.tvMore.getText().toString();
                if (temp.startsWith("查看")) {
                    if (viewHolder.muchList.size() == 0) {
                        getCommentList(data.id, viewHolder);
                    } else {
                        viewHolder.showList.clear();
                        viewHolder.showList.addAll(viewHolder.muchList);
                        viewHolder.adapterReply.notifyDataSetChanged();
                        viewHolder.tvMore.setText("收起");
                    }
                } else {
                    viewHolder.showList.clear();
                    viewHolder.showList.addAll(viewHolder.lessList);
                    viewHolder.adapterReply.notifyDataSetChanged();
                    viewHolder.tvMore.setText("查看" + (Integer.valueOf(data.comment_total) - 2) + "条回复");
                }
            }
        });
        return convertView;
    }

    /**
     * 获取评论列表
     */
    public void getCommentList(String commentId, final ViewHolder viewHolder) {
        // Asks for page 1 with up to 100 replies to one comment, under the article id read from
        // the shared Const.article_id, which must hold the current article before this runs.
        Map<String, String> params = new HashMap<>();
        params.put("currentPage", "1");
        params.put("showCount", "100");
        params.put("article_id", Const.article_id);
        params.put("comment_id", commentId);
        AsynHttpRequest.httpPost(false, context, "https://api.example/base/version1.0/app", "2003", params,
                CommentAllListResponse.class, new JsonHttpRepSuccessListener<CommentAllListResponse>() {
                    @Override
                    public void onRequestSuccess(CommentAllListResponse commentAllListResponse, String description) {
                        // The row may have been rebound to another comment while the request was
                        // in flight; replies for a comment it no longer shows are dropped.
                        if (!TextUtils.equals(commentId, viewHolder.commentId)) return;
                        try {
                            viewHolder.muchList.clear();
                            viewHolder.muchList.addAll(commentAllListResponse.list);
                            // showList is refilled in place and followed by notifyDataSetChanged,
                            // as it is the list handed to the reply adapter.
                            viewHolder.showList.clear();
                            viewHolder.showList.addAll(viewHolder.muchList);
                            viewHolder.adapterReply.notifyDataSetChanged();
                            viewHolder.tvMore.setText("收起");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String json, String error) {
                        // Failures leave muchList empty and the text unchanged, so the next tap on
                        // the button requests again.
                        Utils.showToast(context, error);
                    }
                },
                new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNetworkError, int errorCode, byte[] errorResponse, Map<String, String> headers) {
                        Utils.showToast(context, "网络开小差啦");
                    }
                }
        );
    }

    /**
     * Per-row state: the child views plus the row's reply lists and nested adapter, kept as the
     * view's tag and reused across binds.
     */
    class ViewHolder {
        CircularImage ivHead;//头像
        TextView tvName;//名称
        TextView tvPraise;//点赞数
        TextView tvContent;//评论内容
        TextView tvTime;//评论时间
        TextView tvReply;//回复
        TextView tvMore;//更多回复
        ImageView ivReport;//举报
        MyListView myListView;//评论子项

        List<CommentListResponse.ChildComment> lessList;//从服务器得来
        List<CommentListResponse.ChildComment> muchList;//从服务器得来,多条
        List<CommentListResponse.ChildComment> showList;//显示的list
        AdapterReplyArticle adapterReply;//子适配器
        String commentId;//当前绑定的评论id
    }
}
