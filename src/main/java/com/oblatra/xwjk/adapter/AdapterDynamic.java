/*
 * Binds each feed post to a recycled row showing its time, a privacy lock, emoji-converted text
 * with an optional clickable topic tag, an optional link card, an image grid, and collect, comment
 * and praise counters. Taps open other screens through the hosting activity's swipe-back helper,
 * so the context must be a BaseFragmentActivity. The more button opens an operation dialog that
 * leads either to a share dialog or to a delete confirmation. Delete, collect and praise each post
 * a request to the server. On success, their handlers change the shared list or the post object in
 * place and call notifyDataSetChanged, so getView redraws from that changed state.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragmentActivity;
import com.oblatra.xwjk.activity.WebAc;
import com.oblatra.xwjk.circle.TopicClassicActivity;
import com.oblatra.xwjk.circle.TopicDetailsActivity;
import com.oblatra.xwjk.kroom.ArticleDetailsActivity;
import com.oblatra.xwjk.kroom.LessonDetailsActivity;
import com.oblatra.xwjk.kroom.LiveDetailsActivity;
import com.oblatra.xwjk.kroom.ReplayActivity;
import com.oblatra.xwjk.kroom.VideoListActivity2;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.DiscoveryListResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.ConfirmDialog;
import com.oblatra.xwjk.view.DynamicOperationDialog;
import com.oblatra.xwjk.view.MyGridView;
import com.oblatra.xwjk.view.RoundImageView;
import com.oblatra.xwjk.view.ShareOneLineDialog;
import com.oblatra.xwjk.view.emoji.EmojiConversionUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 动态
 */
public class AdapterDynamic extends BaseAdapter {
    /**
     * Used for inflation, images, toasts and requests, and cast to BaseFragmentActivity for every
     * navigation, so it must be an instance of that activity.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * This is the same list object the caller passed in, so when deleteDynamic removes a post here
     * the caller's list loses it too.
     */
    private List<DiscoveryListResponse.DiscoveryList> list;

    public AdapterDynamic(Context context, List<DiscoveryListResponse.DiscoveryList> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public int getCount() {
        return list.size();
    }

    public DiscoveryListResponse.DiscoveryList getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when a post before it is deleted.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are inflated and looked up only for a new row; a recycled row gets its
        // ViewHolder back from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_dynamic, null);
            holder.tvTime = convertView.findViewById(R.id.tv_adapter_dynamic_time);
            holder.ivMore = convertView.findViewById(R.id.iv_adapter_dynamic_more);
            holder.tvContent = convertView.findViewById(R.id.tv_adapter_dynamic_content);
            holder.myGridView = convertView.findViewById(R.id.mgv_adapter_dynamic_three);
            holder.tvCollect = convertView.findViewById(R.id.tv_adapter_dynamic_collect);
            holder.tvComment = convertView.findViewById(R.id.tv_adapter_dynamic_comment);
            holder.tvPraise = convertView.findViewById(R.id.tv_adapter_dynamic_praise);
            holder.layoutVideo = convertView.findViewById(R.id.layout_adapter_dynamic_video);
            holder.ivVideo = convertView.findViewById(R.id.iv_adapter_dynamic_video);
            holder.tvVideo = convertView.findViewById(R.id.tv_adapter_dynamic_title);
            holder.ivIcon = convertView.findViewById(R.id.iv_adapter_dynamic_video_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Declared final so the listeners below capture this position's post. They are set again
        // on every bind because a recycled row still holds listeners for the post it showed
        // before.
        final DiscoveryListResponse.DiscoveryList data = getItem(position);

        holder.tvTime.setText(data.create_time_format);
        // A lock icon to the right of the time marks posts whose isopen is "0". Passing 0 in every
        // other case clears any icon left over from a recycled row.
        holder.tvTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, data.isopen.equals("0") ? R.drawable.suo : 0, 0);
        holder.ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOperationDialog(data);
            }
        });

        //内容
        if (!Utils.isEmpty(data.content)) {
            holder.tvContent.setVisibility(View.VISIBLE);
            //是否包含话题
            if (Utils.isEmpty(data.topic)) {
                holder.tvContent.setText(EmojiConversionUtils.INSTANCE.getExpressionString(context, data.content));
            } else {
                SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
                //话题
                SpannableString topicSpan = new SpannableString("#" + data.topic + "# ");
                // The color covers "#topic#" but not the trailing space. For topic "abc", the
                // string "#abc# " has length 6 and the span runs from 0 to 5.
                topicSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.theme_blue)), 0, 2 + data.topic.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                topicSpan.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        ((BaseFragmentActivity) context).mSwipeBackHelper.forward(new Intent(context, TopicClassicActivity.class)
                                .putExtra("topicStr", data.topic)
                                .putExtra("clock_type", data.clock_type)
                                .putExtra("post_type", data.type));
                    }

                    // The empty override drops ClickableSpan's default link color and underline,
                    // so the topic keeps the theme color set just above.
                    @Override
                    public void updateDrawState(TextPaint ds) {
                    }
                }, 0, 2 + data.topic.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The topic tag is appended first, so it always comes before the post body.
                spanBuilder.append(topicSpan);

                //正文
                ClickableSpan contentSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        ((BaseFragmentActivity) context).mSwipeBackHelper.forward(new Intent(context, TopicDetailsActivity.class)
                                .putExtra("topicId", data.id)
                                .putExtra("commentNow", false));
                    }

                    // Left empty so the body keeps the TextView's own text color and gets no
                    // underline.
                    @Override
                    public void updateDrawState(TextPaint ds) {
                    }
                };
                SpannableString contentSpanString =
                    EmojiConversionUtils.INSTANCE.getExpressionString(context, data.content);
                contentSpanString.setSpan(contentSpan, 0, contentSpanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanBuilder.append(contentSpanString);

                holder.tvContent.setText(spanBuilder);
                // LinkMovementMethod is what passes taps to the ClickableSpans; without it,
                // neither the topic span nor the body span fires. The transparent highlight hides
                // the background flash on a tapped span.
                holder.tvContent.setMovementMethod(LinkMovementMethod.getInstance());
                holder.tvContent.setHighlightColor(Color.TRANSPARENT);
            }
        } else {
            // Posts with empty content hide the text view entirely.
            holder.tvContent.setVisibility(View.GONE);
        }

        //缩略图
        if (!Utils.isEmpty(data.video_Thumb)) {
            // For a post with a video thumbnail, the image list is replaced by that single
            // thumbnail. Clearing first keeps the list at one entry however often the row is
            // bound. This changes the post object itself, so the share dialog later uses the
            // thumbnail as its image.
            data.img_list.clear();
            data.img_list.add(data.video_Thumb);
        }

        //***********************有链接的情况**************************************
        if (!Utils.isEmpty(data.link_title)) {
            // The link card is shown only when the post has a link title; otherwise it is hidden,
            // which also resets a recycled row.
            holder.layoutVideo.setVisibility(View.VISIBLE);
            holder.tvVideo.setText(data.link_title);
            Utils.showImage(context, data.link_coverimg, R.drawable.no_banner, holder.ivVideo);
            //0网页 1文章 2视频 3直播 4回播 5课程
            holder.ivIcon.setVisibility(data.link_type.equals("1") || data.link_type.equals("0") ? View.GONE : View.VISIBLE);
            holder.layoutVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each link type opens its own screen and passes link_snsid under a
                    // type-specific extra key. Type 0 instead opens the web screen with link_url
                    // and an empty title. Any other value makes the tap do nothing.
                    if (data.link_type.equals("1")) {
                        ((BaseFragmentActivity) context).mSwipeBackHelper.forward(new Intent(context, ArticleDetailsActivity.class)
                                .putExtra("articleId", data.link_snsid));
                    } else if (data.link_type.equals("2")) {
                        // The video screen takes its extras as a Bundle, with collect set to true
                        // alongside the id.
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("collect", true);
                        bundle.putString("id", data.link_snsid);
                        ((BaseFragmentActivity) context).mSwipeBackHelper.forward(new Intent(context, VideoListActivity2.class)
                                .putExtras(bundle));
                    } else if (data.link_type.equals("3")) {
                        ((BaseFragmentActivity) context).mSwipeBackHelper.forward(new Intent(context, LiveDetailsActivity.class)
                                .putExtra("liveId", data.link_snsid));
                    } else if (data.link_type.equals("4")) {
                        ((BaseFragmentActivity) context).mSwipeBackHelper.forward(new Intent(context, ReplayActivity.class)
                                .putExtra("replayId", data.link_snsid));
                    } else if (data.link_type.equals("5")) {
                        ((BaseFragmentActivity) context).mSwipeBackHelper.forward(new Intent(context, LessonDetailsActivity.class)
                                .putExtra("lessonId", data.link_snsid));
                    } else if (data.link_type.equals("0")) {
                        ((BaseFragmentActivity) context).mSwipeBackHelper.forward(new Intent(context, WebAc.class)
                                .putExtra("title", "")
                                .putExtra("url", data.link_url));
                    }
                }
            });
        } else {
            holder.layoutVideo.setVisibility(View.GONE);
        }

        // A new grid adapter is built on every bind, from the image list (which may now hold only
        // the thumbnail) and the video field.
        holder.myGridView.setAdapter(new AdapterArticlePics(context, data.img_list, data.video));

        // A count of zero or below shows as empty text, leaving only the icon. For example,
        // collect_total 0 shows "" and 3 shows "3"; the same rule applies to comments and praises.
        holder.tvCollect.setText(data.collect_total > 0 ? String.valueOf(data.collect_total) : "");
        // is_collect 0 picks the not-collected icon; any other value picks the collected icon.
        holder.tvCollect.setCompoundDrawablesWithIntrinsicBounds(data.is_collect == 0 ? R.drawable.icon_xx2 : R.drawable.icon_xx, 0, 0, 0);

        holder.tvComment.setText(data.comment_total > 0 ? String.valueOf(data.comment_total) : "");

        holder.tvPraise.setText(data.praise_total > 0 ? String.valueOf(data.praise_total) : "");
        holder.tvPraise.setCompoundDrawablesWithIntrinsicBounds(data.is_praise == 0 ? R.drawable.icon_dz_topic : R.drawable.icon_dzcg, 0, 0, 0);

        //点击事件
        holder.tvCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collectSubmit(data);
            }
        });
        holder.tvPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                praiseSubmit(data);
            }
        });
        // Unlike a tap on the body, this opens the detail screen with commentNow true.
        holder.tvComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseFragmentActivity) context).mSwipeBackHelper.forward(new Intent(context, TopicDetailsActivity.class)
                        .putExtra("topicId", data.id)
                        .putExtra("commentNow", true));
            }
        });
        return convertView;
    }

    /**
     * 选择操作
     */
    private void showOperationDialog(final DiscoveryListResponse.DiscoveryList data) {
        // The dialog's callback boolean picks the next step: true opens sharing, and false asks
        // the user to confirm deletion.
        final DynamicOperationDialog dialog = new DynamicOperationDialog(context);
        dialog.setOnCancelListener(new DynamicOperationDialog.OnCancelListener() {
            @Override
            public void onCancelDone(boolean isShare) {
                if (isShare) {//分享
                    showShareOneLineDialog(data);
                } else {//删除
                    showConfirmDialog(data);
                }
            }
        });
        dialog.show();
    }

    /**
     * 分享
     */
    private void showShareOneLineDialog(DiscoveryListResponse.DiscoveryList data) {
        // The description is at most the first 100 characters of the content; a 250-character post
        // is cut to 100, and a 40-character one is passed whole. The image is the first entry of
        // img_list, or an empty string when the list is empty.
        ShareOneLineDialog dialog = new ShareOneLineDialog(context, "小五健康——小五圈", data.content.length() > 100 ? data.content.substring(0, 100) : data.content, data.share_url, data.img_list.size() > 0 ? data.img_list.get(0) : "");
        dialog.show();
    }

    /**
     * 是否确定删除
     */
    private void showConfirmDialog(final DiscoveryListResponse.DiscoveryList data) {
        final ConfirmDialog dialog = new ConfirmDialog(context, "确定要删除此动态吗？", "取消", "确定");
        dialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
            @Override
            public void onCancelDone(boolean isCancel) {
                // Only a false isCancel, meaning the confirm button, sends the delete request.
                if (!isCancel) {
                    deleteDynamic(data);
                }
            }
        });
        dialog.show();
    }

    /**
     * 删除动态
     */
    private void deleteDynamic(final DiscoveryListResponse.DiscoveryList data) {
        Map<String, String> map = new HashMap<>();
        // The server gets only the post id to know which post to delete.
        map.put("post_id", data.id);

        AsynHttpRequest.httpPost(true, context, "https://api.example/base/version1.0/app", "9011", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object response, String desc) {
                // The server's message is shown first. Then the first list element equal to this
                // post is removed and the list redrawn.
                try {
                    Utils.showToast(context, desc);
                    list.remove(data);
                    notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String errorCode, String desc) {
                // A refusal from the server shows the server's own message, while the error
                // listener below covers transport failures with a fixed message.
                Utils.showToast(context, desc);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int statusCode, byte[] errorResponse, Map<String, String> headers) {
                Utils.showToast(context, "网络开小差啦");
            }
        });
    }

    /**
     * 收藏
     */
    public void collectSubmit(final DiscoveryListResponse.DiscoveryList data) {
        Map<String, String> map = new HashMap<>();
        map.put("post_id", data.id);
        // type asks the server for the opposite of the current state: "1" when is_collect is 0,
        // and "0" otherwise.
        map.put("type", data.is_collect == 0 ? "1" : "0");

        AsynHttpRequest.httpPost(true, context, "https://api.example/base/version1.0/app", "9005", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object response, String desc) {
                try {
                    // The local flag and count change only after the server accepts. For example,
                    // is_collect 0 with collect_total 4 becomes 1 and 5, and notifyDataSetChanged
                    // then redraws the icon and the number.
                    if (data.is_collect == 0) {
                        data.is_collect = 1;
                        data.collect_total++;
                    } else {
                        data.is_collect = 0;
                        data.collect_total--;
                    }
                    notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String errorCode, String desc) {
                Utils.showToast(context, desc);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int statusCode, byte[] errorResponse, Map<String, String> headers) {
                Utils.showToast(context, "网络开小差啦");
            }
        });
    }

    /**
     * 点赞
     */
    public void praiseSubmit(final DiscoveryListResponse.DiscoveryList data) {
        Map<String, String> map = new HashMap<>();
        map.put("post_id", data.id);
        // The same toggle rule applies as for collect. type2 and comment_id are sent with the same
        // fixed values on every praise request.
        map.put("type", data.is_praise == 0 ? "1" : "0");
        map.put("type2", "1");
        map.put("comment_id", "0");

        AsynHttpRequest.httpPost(true, context, "https://api.example/base/version1.0/app", "9004", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object response, String desc) {
                try {
                    // For example, is_praise 1 with praise_total 1 becomes 0 and 0, so after the
                    // redraw the count text is empty and the unpraised icon shows.
                    if (data.is_praise == 0) {
                        data.is_praise = 1;
                        data.praise_total++;
                    } else {
                        data.is_praise = 0;
                        data.praise_total--;
                    }
                    notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String errorCode, String desc) {
                Utils.showToast(context, desc);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int statusCode, byte[] errorResponse, Map<String, String> headers) {
                Utils.showToast(context, "网络开小差啦");
            }
        });
    }

    /**
     * Holds a row's child views so a recycled row skips findViewById; it is stored as the row's
     * tag.
     */
    class ViewHolder {
        TextView tvTime, tvContent, tvCollect, tvComment, tvPraise, tvVideo;
        MyGridView myGridView;
        ImageView ivMore, ivIcon;
        LinearLayout layoutVideo;
        RoundImageView ivVideo;
    }
}
