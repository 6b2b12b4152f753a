/*
 * Binds each comment or praise notification in a caller-supplied list to a recycled row showing
 * the sender's avatar, name, time, title and a reply line. getView reuses rows through a
 * ViewHolder stored as the view tag, so a row's children are looked up once per inflated view.
 * When an item has a topic, the reply line becomes a span string: its leading #topic# opens a
 * topic list, and the rest opens the article, video or circle post that the item's type points to.
 * Navigation goes through the hosting activity's mSwipeBackHelper, so the context must be a
 * BaseFragmentActivity or a BaseActivity.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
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
 * 评论和点赞的
 */
public class AdapterMsgPraise extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * The caller's own list reference, not a copy; getCount and getItem read it directly, so
     * changes appear once the adapter is told its data changed.
     */
    private List<MsgCommentListResponse.MsgCommentList> list;
    /**
     * Used for image loading and resources, and cast to an activity in the click handlers.
     */
    private Context context;

    public AdapterMsgPraise(Context context, List<MsgCommentListResponse.MsgCommentList> list) {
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
        // The position doubles as the id, so ids follow list order rather than the item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle, so one is inflated and its children
        // cached in a new holder; otherwise the holder saved in the tag is reused.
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
        holder.tvContent.setText(data.title);
        // Items without a topic get plain emoji-converted text with no click handling; in both
        // branches type "4" items show admin_title instead of comment_content.
        if (Utils.isEmpty(data.topic)) {
            holder.tvReplyContent.setText(EmojiConversionUtils.INSTANCE.getExpressionString(context, data.type.equals("4") ? data.admin_title : data.comment_content));
        } else {
            SpannableStringBuilder spannableString = new SpannableStringBuilder();
            // The trailing space stays outside both spans: for topic "abc" the string "#abc# " has
            // length 6, and the spans cover 0 to 5, which is "#abc#".
            SpannableString topicString = new SpannableString("#" + data.topic + "# ");
            topicString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.theme_blue)), 0, data.topic.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            topicString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Either base activity type exposes mSwipeBackHelper; any other context type
                    // fails the BaseActivity cast. The topic list is opened with clock_type and
                    // post_type both -1.
                    if (context instanceof BaseFragmentActivity) {
                        ((BaseFragmentActivity) context).mSwipeBackHelper.forward(new Intent(context, TopicClassicActivity.class)
                                .putExtra("topicStr", data.topic).putExtra("clock_type", -1).putExtra("post_type", -1));
                    } else {
                        ((BaseActivity) context).mSwipeBackHelper.forward(new Intent(context, TopicClassicActivity.class)
                                .putExtra("topicStr", data.topic).putExtra("clock_type", -1).putExtra("post_type", -1));
                    }
                }

                // Left empty so the span skips ClickableSpan's default link colour and underline;
                // the blue comes only from the ForegroundColorSpan above.
                @Override
                public void updateDrawState(TextPaint ds) {
                }
            }, 0, data.topic.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.append(topicString);

            // Makes the whole comment text one link whose target depends on type: "1" opens an
            // article, "2" a video list, and "3" or "4" a circle topic, each keyed by main_id; for
            // any other type a tap does nothing.
            ClickableSpan commentSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (data.type.equals("1")) {
                        //文章
                        if (context instanceof BaseFragmentActivity) {
                            ((BaseFragmentActivity) context).mSwipeBackHelper.forward(new Intent(context, ArticleDetailsActivity.class)
                                    .putExtra("articleId", data.main_id));
                        } else {
                            ((BaseActivity) context).mSwipeBackHelper.forward(new Intent(context, ArticleDetailsActivity.class)
                                    .putExtra("articleId", data.main_id));
                        }
                    } else if (data.type.equals("2")) {
                        //视频
                        if (context instanceof BaseFragmentActivity) {
                            // The video screen gets main_id as "id" with "collect" set true,
                            // packed in a Bundle rather than passed as direct extras.
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("collect", true);
                            bundle.putString("id", data.main_id);
                            ((BaseFragmentActivity) context).mSwipeBackHelper.forward(new Intent(context, VideoListActivity2.class).putExtras(bundle));
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("collect", true);
                            bundle.putString("id", data.main_id);
                            ((BaseActivity) context).mSwipeBackHelper.forward(new Intent(context, VideoListActivity2.class).putExtras(bundle));
                        }
                    } else if (data.type.equals("3") || data.type.equals("4")) {
                        //圈子
                        if (context instanceof BaseFragmentActivity) {
                            ((BaseFragmentActivity) context).mSwipeBackHelper.forward(new Intent(context, TopicDetailsActivity.class).putExtra("topicId", data.main_id).putExtra("commentNow", false));
                        } else {
                            ((BaseActivity) context).mSwipeBackHelper.forward(new Intent(context, TopicDetailsActivity.class).putExtra("topicId", data.main_id).putExtra("commentNow", false));
                        }
                    }
                }

                // Also empty, so the comment text keeps the TextView's normal colour and has no
                // underline.
                @Override
                public void updateDrawState(TextPaint ds) {
                }
            };
            SpannableString commentString = EmojiConversionUtils.INSTANCE.getExpressionString(context, data.type.equals("4") ? data.admin_title : data.comment_content);
            // The span runs over the whole converted string, so a tap anywhere in the comment part
            // reaches commentSpan.
            commentString.setSpan(commentSpan, 0, commentString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.append(commentString);

            holder.tvReplyContent.setText(spannableString);
            // Without LinkMovementMethod the TextView would not pass taps on to
            // ClickableSpan.onClick.
            holder.tvReplyContent.setMovementMethod(LinkMovementMethod.getInstance());
            // A transparent highlight means a tap leaves no colour behind the span.
            holder.tvReplyContent.setHighlightColor(Color.TRANSPARENT);
        }

        return convertView;
    }

    /**
     * Caches one row's child views so findViewById runs only when a row is first inflated.
     */
    class ViewHolder {
        CircularImage ivHead;
        TextView tvName;
        TextView tvTime;
        TextView tvContent;
        TextView tvWho;
        TextView tvReplyContent;
    }
}
