/*
 * Binds comment notifications to rows showing the commenter, the comment text and the content it
 * replies to. When the item has no topic, the reply line is plain emoji-converted text. When it
 * has one, getView builds a spannable with a coloured, tappable "#topic#" prefix that opens the
 * topic list and a tappable reply body that opens an article, video or topic screen chosen by the
 * item's type. Navigation goes through mSwipeBackHelper of the hosting BaseFragmentActivity, or
 * otherwise of a BaseActivity.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.activity.BaseFragmentActivity;
import com.oblatra.xwjk.circle.TopicClassicActivity;
import com.oblatra.xwjk.circle.TopicDetailsActivity;
import com.oblatra.xwjk.kroom.ArticleDetailsActivity;
import com.oblatra.xwjk.kroom.VideoListActivity2;
import com.oblatra.xwjk.response.MsgCommentListResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.CircularImage;
import com.oblatra.xwjk.view.emoji.EmojiConversionUtils;

import java.util.List;

/**
 * 消息---评论
 *
 */
public class AdapterMsgComment extends BaseAdapter {

    /**
     * Must be a BaseFragmentActivity or a BaseActivity; the span click handlers cast to one or the
     * other to navigate.
     */
    private Context context;
    private List<MsgCommentListResponse.MsgCommentList> list;
    private LayoutInflater inflater;

    public AdapterMsgComment(Context context, List<MsgCommentListResponse.MsgCommentList> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MsgCommentListResponse.MsgCommentList getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so it does not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Views are looked up only on first inflation; recycled rows reuse the ViewHolder from the
        // tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_msg_comment, null);
            holder.ivHead = (CircularImage) convertView.findViewById(R.id.iv_adapter_msg_comment_head);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_adapter_msg_comment_name);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_adapter_msg_comment_time);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_adapter_msg_comment_content);
            holder.tvWho = (TextView) convertView.findViewById(R.id.tv_adapter_msg_comment_replay_who);
            holder.tvReplyContent = (TextView) convertView.findViewById(R.id.tv_adapter_msg_comment_replay_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final MsgCommentListResponse.MsgCommentList data = getItem(position);
        Utils.showImage(context, data.headimg, R.drawable.default_head, holder.ivHead);
        holder.tvName.setText(data.realname);
        holder.tvTime.setText(data.create_time_format);
        holder.tvContent.setText(EmojiConversionUtils.INSTANCE.getExpressionString(context, data.comment_content));

        // With no topic the reply line gets only emoji conversion and no click spans.
        if (Utils.isEmpty(data.topic)){
            holder.tvReplyContent.setText(EmojiConversionUtils.INSTANCE.getExpressionString(context, data.reply_comment_content));//评论的评论
        }else {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // The spans cover topic.length()+2 characters, the topic and both # signs but not the
            // trailing space: topic "abc" gives "#abc# " and spans from 0 to 5.
            SpannableString ss = new SpannableString("#"+data.topic+"# ");
            ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.theme_blue)),0 ,data.topic.length()+2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Both paths pass the same extras with clock_type and post_type set to -1;
                    // only the activity type used to reach mSwipeBackHelper differs.
                    if (context instanceof BaseFragmentActivity){
                        ((BaseFragmentActivity) context).mSwipeBackHelper.forward(new Intent(context, TopicClassicActivity.class)
                                .putExtra("topicStr", data.topic)
                                .putExtra("clock_type", -1)
                                .putExtra("post_type", -1));
                    }else {
                        ((BaseActivity) context).mSwipeBackHelper.forward(new Intent(context, TopicClassicActivity.class)
                                .putExtra("topicStr", data.topic)
                                .putExtra("clock_type", -1)
                                .putExtra("post_type", -1));
                    }
                }

                // Left empty so the default link colour and underline are not applied; the topic
                // keeps its ForegroundColorSpan colour and the reply keeps the normal text colour.
                @Override
                public void updateDrawState(TextPaint ds) {

                }
            };
            ss.setSpan(clickableSpan,0 ,data.topic.length()+2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(ss);

            ClickableSpan cs = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Type "1" opens an article, "2" a video list with collect set to true, "3" or
                    // "4" a topic's details with commentNow false; any other type does nothing.
                    // main_id is passed as the id in each case.
                    if (data.type.equals("1")){//文章
                        if (context instanceof BaseFragmentActivity){
                            ((BaseFragmentActivity) context).mSwipeBackHelper.forward(new Intent(context, ArticleDetailsActivity.class).putExtra("articleId", data.main_id));
                        }else {
                            ((BaseActivity) context).mSwipeBackHelper.forward(new Intent(context, ArticleDetailsActivity.class).putExtra("articleId", data.main_id));
                        }
                    }else if (data.type.equals("2")){//视频
                        if (context instanceof BaseFragmentActivity){
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("collect", true);
                            bundle.putString("id", data.main_id);
                            ((BaseFragmentActivity) context).mSwipeBackHelper.forward(new Intent(context, VideoListActivity2.class).putExtras(bundle));
                        }else {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("collect", true);
                            bundle.putString("id", data.main_id);
                            ((BaseActivity) context).mSwipeBackHelper.forward(new Intent(context, VideoListActivity2.class).putExtras(bundle));
                        }
                    }else if (data.type.equals("3") || data.type.equals("4")){//话题
                        if (context instanceof BaseFragmentActivity){
                            ((BaseFragmentActivity) context).mSwipeBackHelper.forward(new Intent(context, TopicDetailsActivity.class).putExtra("topicId", data.main_id).putExtra("commentNow", false));
                        }else {
                            ((BaseActivity) context).mSwipeBackHelper.forward(new Intent(context, TopicDetailsActivity.class).putExtra("topicId", data.main_id).putExtra("commentNow", false));
                        }
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {

                }
            };
            // The click span covers the whole emoji-converted reply, so a tap anywhere on the body
            // navigates.
            SpannableString replySS = EmojiConversionUtils.INSTANCE.getExpressionString(context, data.reply_comment_content);
            replySS.setSpan(cs,0 ,replySS.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(replySS);
            holder.tvReplyContent.setText(builder);
            // LinkMovementMethod is what routes touches to the ClickableSpans; the transparent
            // highlight hides the press highlight it would otherwise draw.
            holder.tvReplyContent.setMovementMethod(LinkMovementMethod.getInstance());
            holder.tvReplyContent.setHighlightColor(Color.TRANSPARENT);
        }
        return convertView;
    }

    /**
     * Holds the row's views so lookups happen once per inflated row.
     */
    class ViewHolder {
        CircularImage ivHead;//头像
        TextView tvName;//名字
        TextView tvTime;//时间
        TextView tvContent;//内容
        TextView tvWho;//回复谁
        TextView tvReplyContent;//评论内容
    }
}
