/*
 * Binds a user's collected posts into list rows and handles the actions each row offers. getView
 * fills a recycled row through ViewHolder, and each bind reattaches click listeners that capture
 * the current DynamicList item, so taps act on the item now shown. Taps lead to other screens via
 * the hosting activity's swipe-back helper, to dialogs (share, report, delete confirmation), or to
 * POST requests through AsynHttpRequest. Successful requests change the shared list or the item's
 * fields and then call notifyDataSetChanged, which redraws rows from that state. The context must
 * be a BaseFragmentActivity, since every navigation path casts it to one.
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
import com.oblatra.xwjk.response.CollectDynamicResponse;
import com.oblatra.xwjk.tools.MyPreferences;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.CircularImage;
import com.oblatra.xwjk.view.ConfirmDialog;
import com.oblatra.xwjk.view.DynamicOperationDialog;
import com.oblatra.xwjk.view.MyGridView;
import com.oblatra.xwjk.view.ReportDialog;
import com.oblatra.xwjk.view.RoundImageView;
import com.oblatra.xwjk.view.ScrollLinerLayout;
import com.oblatra.xwjk.view.ShareOneLineDialog;
import com.oblatra.xwjk.view.emoji.EmojiConversionUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterCollectDynamic extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * This is the same list object the caller passed in, so removals after un-collecting or
     * deleting change it directly and the caller sees the shorter list too.
     */
    private List<CollectDynamicResponse.DynamicList> list;

    public AdapterCollectDynamic(Context context,List<CollectDynamicResponse.DynamicList> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list =  list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CollectDynamicResponse.DynamicList getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids of later rows shift whenever an item is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final ViewHolder holder;
        // A null convertView means no recycled row is available, so the layout is inflated once
        // and its child views are cached in a ViewHolder stored as the tag; otherwise the cached
        // holder is reused.
        if (null == view) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.adapter_collect_dynamic, null);
            holder.ivHead = (CircularImage) view.findViewById(R.id.iv_adapter_discovery_head);
            holder.tvName = (TextView) view.findViewById(R.id.tv_adapter_discovery_name);
            holder.tvTime = (TextView) view.findViewById(R.id.tv_adapter_discovery_time);
            holder.ivMore = (ImageView) view.findViewById(R.id.iv_adapter_discovery_more);
            holder.tvContent = (TextView) view.findViewById(R.id.tv_adapter_discovery_content);
            holder.myGridView = (com.oblatra.xwjk.view.MyGridView) view.findViewById(R.id.mgv_adapter_discovery_three);
            holder.tvCollect = (TextView) view.findViewById(R.id.tv_adapter_discovery_collect);
            holder.tvComment = (TextView) view.findViewById(R.id.tv_adapter_discovery_comment);
            holder.tvPraise = (TextView) view.findViewById(R.id.tv_adapter_discovery_praise);

            //视频
            holder.layoutVideo = (LinearLayout) view.findViewById(R.id.layout_adapter_discovery_video);
            holder.ivVideo = (RoundImageView) view.findViewById(R.id.iv_adapter_discovery_video);
            holder.tvVideo = (TextView) view.findViewById(R.id.tv_adapter_discovery_title);
            holder.ivIcon = (ImageView) view.findViewById(R.id.iv_adapter_discovery_video_icon);
            holder.scrollLinerLayout = (ScrollLinerLayout) view.findViewById(R.id.root);
            holder.delete_action = (TextView) view.findViewById(R.id.delete_tx);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Everything below runs on every bind, recycled rows included, so each visible field and
        // listener is reset here to keep a previous item's state from showing.
        final CollectDynamicResponse.DynamicList data = getItem(position);
        Utils.showImage(context, data.headimg, R.drawable.default_head, holder.ivHead);
        holder.tvName.setText(data.realname);
        holder.tvTime.setText(data.create_time_format);
        holder.ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Compares the post author with the logged-in user id: the author gets
                // share-or-delete options, anyone else gets share-or-report.
                if(data.userid.equals(MyPreferences.getInstance(context).getUserId())){
                    showOperationDialogDel(data);
                }else{
                    showOperationDialog(data);
                }

            }
        });

        if (!Utils.isEmpty(data.content)) {
            holder.tvContent.setVisibility(View.VISIBLE);
            // With no topic the text is shown with emoji expressions only; with a topic, a
            // clickable "#topic# " prefix is built in front of clickable content.
            if(Utils.isEmpty(data.topic)){
                holder.tvContent.setText(EmojiConversionUtils.INSTANCE.getExpressionString(context, data.content));
            }else{
                SpannableStringBuilder builder = new SpannableStringBuilder();

                SpannableString topicSpannable = new SpannableString("#" + data.topic + "#" + " ");
                // The span covers the two hash marks plus the topic but not the trailing space;
                // for topic "run" the text is "#run# " (6 chars) and the span runs from 0 to 5,
                // exclusive.
                topicSpannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.theme_blue)), 0, data.topic.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                topicSpannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        ((BaseFragmentActivity)context).mSwipeBackHelper.forward(new Intent(context, TopicClassicActivity.class).putExtra("topicStr",data.topic).putExtra("clock_type",data.clock_type).putExtra("post_type",data.type));
                    }
                    // The empty override stops ClickableSpan from applying its default link color
                    // and underline, so the blue ForegroundColorSpan shows without an underline.
                    @Override
                    public void updateDrawState(TextPaint ds) {
                    }
                }, 0, data.topic.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(topicSpannable);
                ClickableSpan contentSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        ((BaseFragmentActivity) context).mSwipeBackHelper.forward(new Intent(context, TopicDetailsActivity.class).putExtra("topicId", data.id).putExtra("commentNow", false));
                    }

                    // Empty here as well, so the content keeps the TextView's normal color and has
                    // no underline while still being clickable.
                    @Override
                    public void updateDrawState(TextPaint ds) {
                    }
                };
                SpannableString contentSpannable = EmojiConversionUtils.INSTANCE.getExpressionString(context, data.content);
                // The span covers the whole emoji-converted text, so tapping anywhere in the
                // content opens the post details rather than the topic screen.
                contentSpannable.setSpan(contentSpan, 0, contentSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(contentSpannable);
                holder.tvContent.setText(builder);
                // LinkMovementMethod is what lets the ClickableSpans receive taps; the transparent
                // highlight hides the press background on a tapped span.
                holder.tvContent.setMovementMethod(LinkMovementMethod.getInstance());
                holder.tvContent.setHighlightColor(Color.TRANSPARENT);
            }
        } else {
            holder.tvContent.setVisibility(View.GONE);
        }
        // A video thumbnail replaces the item's image list with that single image, changing the
        // data object itself; clearing first keeps repeated binds from adding it again. The share
        // dialog later reads this same list.
        if(!Utils.isEmpty(data.video_Thumb)){
            data.img_list.clear();
            data.img_list.add(data.video_Thumb);
        }

        if (!Utils.isEmpty(data.link_title)) {
            holder.layoutVideo.setVisibility(View.VISIBLE);
            holder.tvVideo.setText(data.link_title);
            Utils.showImage(context,data.link_coverimg,R.drawable.no_banner,holder.ivVideo);
            // The play icon is hidden for link types "1" and "0" and shown for every other type.
            holder.ivIcon.setVisibility(data.link_type.equals("1")||data.link_type.equals("0")?View.GONE:View.VISIBLE);
            holder.layoutVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Chooses the target screen by link_type; each branch passes link_snsid under
                    // a different extra name, type "2" also sets collect to true in a bundle, type
                    // "0" opens link_url in a web page with an empty title, and any other value
                    // does nothing.
                    if (data.link_type.equals("1")) {//1-文章;3-直播;4-回放
                        ((BaseFragmentActivity) context).mSwipeBackHelper.forward(new Intent(context, ArticleDetailsActivity.class).putExtra("articleId", data.link_snsid));
                    } else if (data.link_type.equals("2")) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("collect", true);
                        bundle.putString("id", data.link_snsid);
                        ((BaseFragmentActivity) context).mSwipeBackHelper.forward(new Intent(context, VideoListActivity2.class).putExtras(bundle));
                    } else if (data.link_type.equals("3")) {
                        ((BaseFragmentActivity) context).mSwipeBackHelper.forward(new Intent(context, LiveDetailsActivity.class).putExtra("liveId", data.link_snsid));
                    } else if (data.link_type.equals("4")) {
                        ((BaseFragmentActivity) context).mSwipeBackHelper.forward(new Intent(context, ReplayActivity.class).putExtra("replayId", data.link_snsid));
                    } else if (data.link_type.equals("5")) {
                        ((BaseFragmentActivity) context).mSwipeBackHelper.forward(new Intent(context, LessonDetailsActivity.class).putExtra("lessonId", data.link_snsid));
                    } else if (data.link_type.equals("0")) {
                        //跳转H5
                        ((BaseFragmentActivity)context).mSwipeBackHelper.forward(new Intent(context, WebAc.class).putExtra("title","").putExtra("url",data.link_url));
                    }
                }
            });
        }else{
            holder.layoutVideo.setVisibility(View.GONE);
        }

        // A new pictures adapter is set on each bind so the grid reflects this item's img_list,
        // which may now hold only the video thumbnail.
        holder.myGridView.setAdapter(new AdapterArticlePics(context, data.img_list,data.video));

        // Zero or negative counts show as empty text rather than a number.
        holder.tvCollect.setText(data.collect_total > 0 ? String.valueOf(data.collect_total) : "");
        holder.tvComment.setText(data.comment_total > 0 ? String.valueOf(data.comment_total) : "");
        holder.tvPraise.setText(data.praise_total > 0 ? String.valueOf(data.praise_total) : "");
        // The praise icon follows is_praise: 0 shows the not-praised icon, any other value the
        // praised one.
        holder.tvPraise.setCompoundDrawablesWithIntrinsicBounds(data.is_praise == 0 ? R.drawable.icon_dz_topic : R.drawable.icon_dzcg, 0, 0, 0);
        // Tapping the collect count sends the same un-collect request as the delete action below.
        holder.tvCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collectSubmit(data,holder);
            }
        });
        holder.tvPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                praiseSubmit(data);
            }
        });
        // Opens the post details with commentNow true, unlike the content tap, which passes false.
        holder.tvComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseFragmentActivity) context).mSwipeBackHelper.forward(new Intent(context, TopicDetailsActivity.class).putExtra("topicId", data.id).putExtra("commentNow", true));
            }
        });
        holder.delete_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collectSubmit(data,holder);
            }
        });
        return view;
    }

    /**
     * Caches one row's child views so a recycled row skips the findViewById lookups;
     * scrollLinerLayout is kept so collectSubmit can reset that row's scroll.
     */
    class ViewHolder {
        CircularImage ivHead;
        TextView tvName,tvTime,tvContent,tvCollect,tvComment,tvPraise,tvVideo,delete_action;
        MyGridView myGridView;
        ImageView ivMore,ivIcon;
        ScrollLinerLayout scrollLinerLayout;
        LinearLayout layoutVideo;
        RoundImageView ivVideo;
    }

    /**
     * 分享举报dialog
     * */
    private void showOperationDialog(CollectDynamicResponse.DynamicList data) {

        // This constructor takes the report label as its extra option; the callback's flag picks
        // sharing when true and reporting otherwise.
        DynamicOperationDialog dialog=new DynamicOperationDialog(context, "举报");
        dialog.setOnCancelListener(new DynamicOperationDialog.OnCancelListener() {

            @Override
            public void onCancelDone(boolean checkshare) {
                if(checkshare){
                    showShareOneLineDialog(data);
                }else{

                    showReportDialog(data);
                }

            }
        });
        dialog.show();
    }

    /**
     * 删除自己的dialog
     * */
    private void showOperationDialogDel(CollectDynamicResponse.DynamicList data) {

        // Built without a label, unlike the report variant; a false flag here leads to the delete
        // confirmation.
        DynamicOperationDialog dialog=new DynamicOperationDialog(context);
        dialog.setOnCancelListener(new DynamicOperationDialog.OnCancelListener() {

            @Override
            public void onCancelDone(boolean checkshare) {
                if(checkshare){
                    showShareOneLineDialog(data);
                }else{
                    showConfirmDialog(data);
                }

            }
        });
        dialog.show();
    }

    private void showConfirmDialog(CollectDynamicResponse.DynamicList data) {
        ConfirmDialog dialog=new ConfirmDialog(context,"确定要删除此动态吗？","取消","确定");
        dialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
            @Override
            public void onCancelDone(boolean cancel) {
                // Only when cancel is false is the delete request sent.
                if(!cancel){
                    deleteDynamic(data);
                }
            }
        });
        dialog.show();
    }

    /**
     * 删除动态
     */
    private void deleteDynamic(final CollectDynamicResponse.DynamicList data) {
        Map<String,String> params = new HashMap<>();
        params.put("post_id",data.id);
        // Posts the item id as post_id with action code "9011"; on success the server's message is
        // shown, the item is removed from the shared list and the list is redrawn.
        AsynHttpRequest.httpPost(true, context, "https://app.example/api/base/version1.0/app", "9011",params, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object result, String ret_info) {
                try {
                    Utils.showToast(context, ret_info);

                    // remove uses equals, so it drops the first matching entry; with no match the
                    // list is unchanged but the redraw still runs.
                    list.remove(data);
                    notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A server-reported failure shows the server's message; transport-level errors go to
            // the separate listener below, which shows a fixed message.
            @Override
            public void onRequestFail(String code, String message) {
                Utils.showToast(context, message);
            }

        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int statusCode, byte[] errorResponse, Map<String, String> headers) {
                Utils.showToast(context, "网络开小差啦");
            }
        });
    }
    /**
     * 分享
     */
    private void showShareOneLineDialog(CollectDynamicResponse.DynamicList bean) {
        // Content over 100 characters is cut to its first 100, so a 150-character post shares
        // chars 0 to 99; the image is the first entry of img_list, or an empty string when the
        // list is empty.
        ShareOneLineDialog shareOneLineDialog = new ShareOneLineDialog(context,"小五健康——小五圈",bean.content.length()>100?bean.content.substring(0,100):bean.content, bean.share_url, bean.img_list.size()>0?bean.img_list.get(0):"");
        shareOneLineDialog.show();
    }

    // 选择举报的理由
    private void showReportDialog(CollectDynamicResponse.DynamicList data) {

        ReportDialog dialog=new ReportDialog(context);
        dialog.setOnCancelListener(new ReportDialog.OnCancelListener() {

            @Override
            public void onCancelDone(String reason) {
                // A reason of "0" from the dialog means nothing is reported; any other value is
                // sent as the report type.
                if(!"0".equals(reason)){
                    reportDiscovery(data.id,reason);
                }
            }
        });
        dialog.show();

    }
    //    举报动态
    private void reportDiscovery(String id,String type) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("post_id", id);
        params.put("comment_id", "");
        params.put("type",type);

        // On success only the server message is shown; the list and the item are left as they are.
        AsynHttpRequest.httpPost(true, context, "https://app.example/api/base/version1.0/app", "9007", params, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object result, String ret_info) {
                try {
                    Utils.showToast(context, ret_info);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String message) {
                Utils.showToast(context, message);
            }

        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int statusCode, byte[] errorResponse, Map<String, String> headers) {
                Utils.showToast(context, "网络开小差啦");
            }
        });
    }

    /**
     * 取消收藏
     */
    public void collectSubmit(final CollectDynamicResponse.DynamicList data, final ViewHolder holder) {
        Map<String, String> params = new HashMap<>();
        params.put("post_id", data.id);
        params.put("type", "0");//0-取消
        // Sends type "0" with action code "9005"; nothing changes locally until the server reports
        // success.
        AsynHttpRequest.httpPost(true, context, "https://app.example/api/base/version1.0/app", "9005", params, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object result, String ret_info) {
                try {
                    Utils.showToast(context, ret_info);
                    list.remove(data);
                    notifyDataSetChanged();
                    // After removal this holder's row view will show another item, so its scroll
                    // offset is put back to the origin.
                    holder.scrollLinerLayout.scrollTo(0,0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String message) {
                Utils.showToast(context, message);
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
    public void praiseSubmit(final CollectDynamicResponse.DynamicList data) {
        Map<String, String> params = new HashMap<>();
        params.put("post_id", data.id);
        // The requested type is the inverse of the current state: is_praise 0 sends "1", any other
        // value sends "0".
        params.put("type", data.is_praise == 0 ? "1" : "0");//点赞(1-点赞;0-取消)
        params.put("type2", "1");
        params.put("comment_id", "0");
        AsynHttpRequest.httpPost(true, context, "https://app.example/api/base/version1.0/app", "9004", params, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object result, String ret_info) {
                try {
                    // Local state flips only after success; for example, is_praise 0 with
                    // praise_total 4 becomes 1 and 5, and the redraw updates the count text and
                    // icon. A failed request leaves both unchanged.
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
            public void onRequestFail(String code, String message) {
                Utils.showToast(context, message);
            }

        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int statusCode, byte[] errorResponse, Map<String, String> headers) {
                Utils.showToast(context, "网络开小差啦");
            }
        });
    }
}
