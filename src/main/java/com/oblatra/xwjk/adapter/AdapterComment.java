/*
 * Binds an article's comment rows, each with author, text, time, a praise toggle and a nested
 * reply list that starts collapsed to its first reply. getView fills a ViewHolder that owns three
 * reply lists and one AdapterReply per row view, and the expand link swaps showList between the
 * short and full lists. A praise click posts a toggle request and, on success, flips the comment's
 * flag and count in place. Reply and praise both go through KPDetailsAc.instance, which must be
 * set while this adapter is in use.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.home.KPDetailsAc;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.KpCommentResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.CircularImage;
import com.oblatra.xwjk.view.MyListView;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AdapterComment extends BaseAdapter {
    private final LayoutInflater inflater;
    private final Context context;
    /**
     * Held by reference, not copied, so changes the caller makes appear once the owning list is
     * notified.
     */
    private final List<KpCommentResponse.KpComment> list;

    public AdapterComment(Context context, List<KpCommentResponse.KpComment> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public KpCommentResponse.KpComment getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is built once per new row view and reused through the view tag; every bind
        // resets texts, reply lists, praise style and all three click listeners, so a recycled row
        // shows nothing of its previous comment.
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_comment, null);
            holder.ivHead = convertView.findViewById(R.id.iv_adapter_comment_head);
            holder.tvName = convertView.findViewById(R.id.tv_adapter_comment_name);
            holder.tvTime = convertView.findViewById(R.id.tv_adapter_comment_time);
            holder.tvReply = convertView.findViewById(R.id.tv_adapter_comment_reply);
            holder.tvPraiseNum = convertView.findViewById(R.id.tv_adapter_comment_praise);
            holder.tvContent = convertView.findViewById(R.id.tv_adapter_comment_content);
            holder.mlvReply = convertView.findViewById(R.id.mlv_adapter_comment_reply);
            holder.tvMore = convertView.findViewById(R.id.tv_adapter_comment_more);
            // AdapterReply is built on showList itself, so clearing and refilling showList and
            // then calling notifyDataSetChanged changes what the nested list shows.
            holder.lessList = new ArrayList<>();
            holder.muchList = new ArrayList<>();
            holder.showList = new ArrayList<>();
            holder.adapterReply = new AdapterReply(context, holder.showList);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        KpCommentResponse.KpComment data = getItem(position);
        // Recorded so the asynchronous praise callback can tell whether this row still shows the
        // same comment after recycling.
        holder.item = data;
        Utils.showImage(context, data.url, R.drawable.mrtx, holder.ivHead);
        // An empty name falls back to 用户 plus the user id, e.g. userid 42 shows 用户42; the reply
        // dialog uses the same rule.
        holder.tvName.setText(Utils.isEmpty(data.name) ? "用户" + data.userid : data.name);
        holder.tvContent.setText(data.contentText);
        holder.tvTime.setText(data.date);
        // lessList gets at most the first reply and muchList gets all of them; with 3 replies,
        // lessList has 1 and muchList has 3. The size check keeps subList off an empty list.
        holder.lessList.clear();
        if (data.replyList.size() > 0) {
            holder.lessList.addAll(data.replyList.subList(0, 1));
        } else {
            holder.lessList.addAll(data.replyList);
        }
        holder.muchList.clear();
        holder.muchList.addAll(data.replyList);
        holder.showList.clear();
        // Each bind starts collapsed on lessList, whatever state the recycled row was left in.
        holder.showList.addAll(holder.lessList);
        holder.mlvReply.setAdapter(holder.adapterReply);

        // The link appears only when replies are hidden, i.e. more than one; with 3 replies it
        // reads 查看3条回复>.
        if (data.replyList.size() > 1) {
            holder.tvMore.setVisibility(View.VISIBLE);
            holder.tvMore.setText("查看" + data.replyList.size() + "条回复>");
        } else {
            holder.tvMore.setVisibility(View.GONE);
        }

        // A praise flag of 1 selects the highlighted icon and colour; any other value shows the
        // plain style.
        holder.tvPraiseNum.setCompoundDrawablesRelativeWithIntrinsicBounds(data.isPraise == 1 ? R.drawable.comment_zan_true : R.drawable.comment_zan, 0,
                0, 0);
        holder.tvPraiseNum.setTextColor(Color.parseColor(data.isPraise == 1 ? "#2ED0C3" : "#999999"));
        holder.tvPraiseNum.setText(String.valueOf(data.praiseTotal));
        final ViewHolder finalHolder = holder;
        holder.tvPraiseNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                praise(finalHolder, data);
            }
        });

        holder.tvReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KPDetailsAc.instance.showReplyDialog(data.id, Utils.isEmpty(data.name) ? "用户" + data.userid : data.name);
            }
        });

        holder.tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label holds the toggle state: text starting with 查看 means collapsed, so a
                // click shows muchList and sets 收起; otherwise it returns to lessList and restores
                // the count label.
                if (finalHolder.tvMore.getText().toString().startsWith("查看")) {
                    finalHolder.showList.clear();
                    finalHolder.showList.addAll(finalHolder.muchList);
                    finalHolder.adapterReply.notifyDataSetChanged();
                    finalHolder.tvMore.setText("收起");
                } else {
                    finalHolder.showList.clear();
                    finalHolder.showList.addAll(finalHolder.lessList);
                    finalHolder.adapterReply.notifyDataSetChanged();
                    finalHolder.tvMore.setText("查看" + data.replyList.size() + "条回复>");
                }
            }
        });
        return convertView;
    }

    /**
     * Sends type 0 when already praised and 1 otherwise, so one request toggles the praise. A JSON
     * error is caught and printed, and no request is sent.
     */
    private void praise(final ViewHolder holder, final KpCommentResponse.KpComment data) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("articleId", KPDetailsAc.instance.articleId);
            jsonObject.put("type", data.isPraise == 1 ? "0" : "1");
            jsonObject.put("type2", "2");
            jsonObject.put("commentId", data.id);
            AsynHttpRequest.httpPost(
                    true,
                    context,
                    "https://api.example/xwjk-member/api/member/article/praise",
                    jsonObject,
                    Object.class,
                    new JsonHttpRepSuccessListener<Object>() {
                        @Override
                        public void onRequestSuccess(Object object, String describe) {
                            // The new state is taken from isPraise at reply time. The comment
                            // object is updated even if its row was recycled, so the next bind is
                            // correct; widgets change only while holder.item is still this
                            // comment. E.g. unpraised with 5 becomes praised with 6.
                            if (data.isPraise == 0) {
                                data.isPraise = 1;
                                data.praiseTotal++;
                                if (holder.item == data) {
                                    holder.tvPraiseNum.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.comment_zan_true, 0, 0, 0);
                                    holder.tvPraiseNum.setTextColor(Color.parseColor("#2ED0C3"));
                                }
                            } else {
                                data.isPraise = 0;
                                data.praiseTotal--;
                                if (holder.item == data) {
                                    holder.tvPraiseNum.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.comment_zan, 0, 0, 0);
                                    holder.tvPraiseNum.setTextColor(Color.parseColor("#999999"));
                                }
                            }
                            if (holder.item == data) {
                                holder.tvPraiseNum.setText(String.valueOf(data.praiseTotal));
                            }
                        }

                        @Override
                        public void onRequestFail(String code, String describe) {
                            Utils.showToast(context, describe);
                        }
                    },
                    new JsonHttpRepFailListener() {
                        @Override
                        public void onError(boolean isNoNet, int statusCode, byte[] responseBody, Map<String, String> headers) {
                            Utils.showToast(context, "网络开小差啦");
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class ViewHolder {
        CircularImage ivHead;
        TextView tvName, tvTime, tvReply, tvMore, tvPraiseNum;
        EmojiconTextView tvContent;
        MyListView mlvReply;
        AdapterReply adapterReply;
        List<KpCommentResponse.KpComment.ReplyList> lessList, muchList, showList;
        KpCommentResponse.KpComment item;
    }
}
