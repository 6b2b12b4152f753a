/*
 * Binds a list of feed posts to list rows, each showing the author, the time, optional text with
 * an optional clickable topic prefix, an optional linked-item card, an image grid and collect,
 * comment and praise counters. Taps on row parts open other screens through the host activity's
 * mSwipeBackHelper, so the context must be a BaseFragmentActivity or a BaseActivity. The more-icon
 * opens an operation dialog that leads on to a share, report or delete-confirm dialog. Delete,
 * report, collect and praise each send a POST with a numeric action code. On success, collect and
 * praise flip the item's flag and adjust its count locally, and delete removes the item from the
 * list; each then calls notifyDataSetChanged to redraw.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.activity.BaseFragmentActivity;
import com.oblatra.xwjk.activity.LoginActivity;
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
import com.oblatra.xwjk.tools.MyPreferences;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.CircularImage;
import com.oblatra.xwjk.view.ConfirmDialog;
import com.oblatra.xwjk.view.DynamicOperationDialog;
import com.oblatra.xwjk.view.MyGridView;
import com.oblatra.xwjk.view.ReportDialog;
import com.oblatra.xwjk.view.RoundImageView;
import com.oblatra.xwjk.view.ShareOneLineDialog;
import com.oblatra.xwjk.view.emoji.EmojiConversionUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterDiscovery extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Used both for inflating and loading images and, cast to BaseFragmentActivity or otherwise to
     * BaseActivity, for every navigation; any other Context type makes those casts throw
     * ClassCastException on click.
     */
    private Context context;
    /**
     * Held by reference, not copied, so the caller and this adapter see the same items;
     * deleteDynamic removes from it and getView can replace an item's img_list.
     */
    private List<DiscoveryListResponse.DiscoveryList> list;

    public AdapterDiscovery(Context context, List<DiscoveryListResponse.DiscoveryList> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        // The list must be non-null; an empty list simply yields no rows.
        return list.size();
    }

    @Override
    public DiscoveryListResponse.DiscoveryList getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so after a deletion every later row gets a new id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Standard holder pattern: views are looked up once when a row is first inflated and kept
        // in the row's tag, so recycled rows skip findViewById. Because a recycled row still shows
        // the previous item's state, every visibility, text, icon and listener below is set on
        // each call.
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflating with a null parent means the layout root's XML layout params are not
            // applied against the list.
            convertView = inflater.inflate(R.layout.adapter_discovery, null);
            viewHolder.ivHead = (CircularImage) convertView.findViewById(R.id.iv_adapter_discovery_head);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_adapter_discovery_name);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_adapter_discovery_time);
            viewHolder.ivMore = (ImageView) convertView.findViewById(R.id.iv_adapter_discovery_more);
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_adapter_discovery_content);
            viewHolder.myGridView = (MyGridView) convertView.findViewById(R.id.mgv_adapter_discovery_three);
            viewHolder.tvCollect = (TextView) convertView.findViewById(R.id.tv_adapter_discovery_collect);
            viewHolder.tvComment = (TextView) convertView.findViewById(R.id.tv_adapter_discovery_comment);
            viewHolder.tvPraise = (TextView) convertView.findViewById(R.id.tv_adapter_discovery_praise);
            viewHolder.layoutVideo = (LinearLayout) convertView.findViewById(R.id.layout_adapter_discovery_video);
            viewHolder.ivVideo = (RoundImageView) convertView.findViewById(R.id.iv_adapter_discovery_video);
            viewHolder.tvVideo = (TextView) convertView.findViewById(R.id.tv_adapter_discovery_title);
            viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_adapter_discovery_video_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Declared final so the click listeners and spans created below capture this row's item,
        // not whatever the recycled view showed before.
        final DiscoveryListResponse.DiscoveryList data = getItem(position);
        Utils.showImage(context, data.headimg, R.drawable.default_head, viewHolder.ivHead);
        viewHolder.tvName.setText(data.realname);
        viewHolder.tvTime.setText(data.create_time_format);
        viewHolder.ivMore.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Compares the post's author with the stored user id to choose between the delete
                // menu and the report menu; data.userid must be non-null or equals throws.
                if (data.userid.equals(MyPreferences.getInstance(context).getUserId())) {
                    //自己的可删除
                    showOperationDialogDel(data);
                } else {
                    showOperationDialog(data);
                }
            }
        });

        // Empty content hides the text view entirely rather than leaving a blank line.
        if (!Utils.isEmpty(data.content)) {
            viewHolder.tvContent.setVisibility(View.VISIBLE);

            if (Utils.isEmpty(data.topic)) {
                // Without a topic the text is only run through emoji conversion, with no clickable
                // spans.
                viewHolder.tvContent.setText(EmojiConversionUtils.INSTANCE.getExpressionString(context, data.content));
            } else {
                SpannableStringBuilder sb = new SpannableStringBuilder();
                // The topic is wrapped as "#topic# ". For topic "abc" the string is "#abc# "
                // (length 6), and both spans cover 0 to 5, the five characters "#abc#", so the
                // trailing space stays uncolored and not clickable.
                SpannableString topic = new SpannableString("#" + data.topic + "# ");
                topic.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.theme_blue)), 0, data.topic.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Tapping the topic opens the topic listing, passing the topic text, clock_type
                // and the post type. updateDrawState is overridden with an empty body so
                // ClickableSpan's default underline and link color are not drawn, leaving only the
                // theme-blue ForegroundColorSpan.
                topic.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (context instanceof BaseFragmentActivity) {
                            ((BaseFragmentActivity) context).mSwipeBackHelper.forward(new Intent(context, TopicClassicActivity.class)//话题
                                    .putExtra("topicStr", data.topic)
                                    .putExtra("clock_type", data.clock_type).putExtra("post_type", data.type));
                        } else {
                            ((BaseActivity) context).mSwipeBackHelper.forward(new Intent(context, TopicClassicActivity.class)//话题
                                    .putExtra("topicStr", data.topic)
                                    .putExtra("clock_type", data.clock_type).putExtra("post_type", data.type));
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                    }
                }, 0, data.topic.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.append(topic);
                // A second span covers all of the content, so tapping the body text opens the post
                // details with commentNow false; its empty updateDrawState keeps the body in its
                // normal style.
                ClickableSpan spa = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (context instanceof BaseFragmentActivity) {
                            ((BaseFragmentActivity) context).mSwipeBackHelper.forward(new Intent(context, TopicDetailsActivity.class)//话题详情
                                    .putExtra("topicId", data.id)
                                    .putExtra("commentNow", false));
                        } else {
                            ((BaseActivity) context).mSwipeBackHelper.forward(new Intent(context, TopicDetailsActivity.class)//话题详情
                                    .putExtra("topicId", data.id)
                                    .putExtra("commentNow", false));
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                    }
                };
                // The emoji-converted content is spanned from 0 to its own length, after emoji
                // substitution, so the whole visible text is clickable.
                SpannableString content = EmojiConversionUtils.INSTANCE.getExpressionString(context, data.content);
                content.setSpan(spa, 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.append(content);
                viewHolder.tvContent.setText(sb);
                // ClickableSpans receive taps only when LinkMovementMethod is set; the transparent
                // highlight color hides the background flash shown while a span is pressed.
                viewHolder.tvContent.setMovementMethod(LinkMovementMethod.getInstance());
                viewHolder.tvContent.setHighlightColor(Color.TRANSPARENT);
            }
        } else {
            viewHolder.tvContent.setVisibility(View.GONE);
        }

        // When the post has a video thumbnail, the item's own img_list is replaced by that single
        // thumbnail, so the grid shows one picture; since the item itself is changed, later binds
        // of the same item find the list already holding one entry.
        if (!Utils.isEmpty(data.video_Thumb)) {
            data.img_list.clear();
            data.img_list.add(data.video_Thumb);
        }//修改adapter内容

        // A non-empty link_title is what turns on the linked-item card; without it the card is
        // hidden and no click target is set.
        if (!Utils.isEmpty(data.link_title)) {
            viewHolder.layoutVideo.setVisibility(View.VISIBLE);
            viewHolder.tvVideo.setText(data.link_title);
            Utils.showImage(context, data.link_coverimg, R.drawable.no_banner, viewHolder.ivVideo);
            // The small overlay icon is hidden for link types "1" and "0" and shown for every
            // other value, including unknown ones; link_type must be non-null here and in the
            // click handler.
            viewHolder.ivIcon.setVisibility((data.link_type.equals("1") || data.link_type.equals("0")) ? View.GONE : View.VISIBLE);
            viewHolder.layoutVideo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //类型（ 1：文章 2：专辑【视频列表】 3：直播 4：录播 5：课程 0：外链）
                    if (data.link_type.equals("1")) {
                        // Each branch below picks the target screen by link_type and passes
                        // link_snsid under that screen's own extra key; the instanceof test only
                        // chooses which activity class to cast to for mSwipeBackHelper.
                        if (context instanceof BaseFragmentActivity) {
                            ((BaseFragmentActivity) context).mSwipeBackHelper.forward(new Intent(context, ArticleDetailsActivity.class).putExtra("articleId", data.link_snsid));
                        } else {
                            ((BaseActivity) context).mSwipeBackHelper.forward(new Intent(context, ArticleDetailsActivity.class).putExtra("articleId", data.link_snsid));
                        }
                    } else if (data.link_type.equals("2")) {
                        // The video list screen receives its arguments as a Bundle holding a true
                        // "collect" flag and the id, rather than as separate extras.
                        if (context instanceof BaseFragmentActivity) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("collect", true);
                            bundle.putString("id", data.link_snsid);
                            ((BaseFragmentActivity) context).mSwipeBackHelper.forward(new Intent(context, VideoListActivity2.class).putExtras(bundle));
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("collect", true);
                            bundle.putString("id", data.link_snsid);
                            ((BaseActivity) context).mSwipeBackHelper.forward(new Intent(context, VideoListActivity2.class).putExtras(bundle));
                        }
                    } else if (data.link_type.equals("3")) {
                        if (context instanceof BaseFragmentActivity) {
                            ((BaseFragmentActivity) context).mSwipeBackHelper.forward(new Intent(context, LiveDetailsActivity.class).putExtra("liveId", data.link_snsid));
                        } else {
                            ((BaseActivity) context).mSwipeBackHelper.forward(new Intent(context, LiveDetailsActivity.class).putExtra("liveId", data.link_snsid));
                        }
                    } else if (data.link_type.equals("4")) {
                        if (context instanceof BaseFragmentActivity) {
                            ((BaseFragmentActivity) context).mSwipeBackHelper.forward(new Intent(context, ReplayActivity.class).putExtra("replayId", data.link_snsid));
                        } else {
                            ((BaseActivity) context).mSwipeBackHelper.forward(new Intent(context, ReplayActivity.class).putExtra("replayId", data.link_snsid));
                        }
                    } else if (data.link_type.equals("5")) {
                        if (context instanceof BaseFragmentActivity) {
                            ((BaseFragmentActivity) context).mSwipeBackHelper.forward(new Intent(context, LessonDetailsActivity.class).putExtra("lessonId", data.link_snsid));
                        } else {
                            ((BaseActivity) context).mSwipeBackHelper.forward(new Intent(context, LessonDetailsActivity.class).putExtra("lessonId", data.link_snsid));
                        }
                    } else if (data.link_type.equals("0")) {
                        // Type "0" opens the web screen with an empty title and link_url instead
                        // of link_snsid. A link_type matching none of the branches makes the tap
                        // do nothing.
                        if (context instanceof BaseFragmentActivity) {
                            ((BaseFragmentActivity) context).mSwipeBackHelper.forward(new Intent(context, WebAc.class).putExtra("title", "").putExtra("url", data.link_url));
                        } else {
                            ((BaseActivity) context).mSwipeBackHelper.forward(new Intent(context, WebAc.class).putExtra("title", "").putExtra("url", data.link_url));
                        }
                    }
                }
            });
        } else {
            viewHolder.layoutVideo.setVisibility(View.GONE);
        }

        // A new grid adapter is built on every bind from img_list, possibly just replaced above,
        // and the video field.
        viewHolder.myGridView.setAdapter(new AdapterArticlePics(context, data.img_list, data.video));
        // Zero or negative counts show an empty label instead of a number; for example,
        // collect_total 0 gives "" and 3 gives "3". The comment and praise counters below follow
        // the same rule.
        viewHolder.tvCollect.setText(data.collect_total > 0 ? String.valueOf(data.collect_total) : "");
        // Only is_collect == 0 shows the not-collected icon; any other value shows the collected
        // one.
        viewHolder.tvCollect.setCompoundDrawablesWithIntrinsicBounds(data.is_collect == 0 ? R.drawable.icon_xx2 : R.drawable.icon_xx, 0, 0, 0);//是否收藏(0未收藏1已收藏)
        viewHolder.tvComment.setText(data.comment_total > 0 ? String.valueOf(data.comment_total) : "");
        viewHolder.tvPraise.setText(data.praise_total > 0 ? String.valueOf(data.praise_total) : "");
        viewHolder.tvPraise.setCompoundDrawablesWithIntrinsicBounds(data.is_praise == 0 ? R.drawable.icon_dz_topic : R.drawable.icon_dzcg, 0, 0, 0);//是否点赞（0未点赞，1已点赞）
        //收藏
        viewHolder.tvCollect.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a stored user id the tap goes to the login screen and nothing is
                // submitted; collectSubmit runs only for a logged-in user. The praise and comment
                // taps below use the same gate.
                if (Utils.isEmpty(MyPreferences.getInstance(context).getUserId())) {//判断用户登录之后才操作
                    if (context instanceof BaseFragmentActivity) {
                        ((BaseFragmentActivity) context).mSwipeBackHelper.forward(LoginActivity.class);
                    } else {
                        ((BaseActivity) context).mSwipeBackHelper.forward(LoginActivity.class);
                    }
                } else {
                    collectSubmit(data);
                }
            }
        });
        //点赞
        viewHolder.tvPraise.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Utils.isEmpty(MyPreferences.getInstance(context).getUserId())) {//判断用户登录之后才操作
                    if (context instanceof BaseFragmentActivity) {
                        ((BaseFragmentActivity) context).mSwipeBackHelper.forward(LoginActivity.class);
                    } else {
                        ((BaseActivity) context).mSwipeBackHelper.forward(LoginActivity.class);
                    }
                } else {
                    praiseSubmit(data);
                }
            }
        });
        //评论
        viewHolder.tvComment.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Utils.isEmpty(MyPreferences.getInstance(context).getUserId())) {//判断用户登录之后才操作
                    if (context instanceof BaseFragmentActivity) {
                        ((BaseFragmentActivity) context).mSwipeBackHelper.forward(LoginActivity.class);
                    } else {
                        ((BaseActivity) context).mSwipeBackHelper.forward(LoginActivity.class);
                    }
                } else {
                    // The comment counter opens the same post-details screen as the body text, but
                    // with commentNow true.
                    if (context instanceof BaseFragmentActivity) {
                        ((BaseFragmentActivity) context).mSwipeBackHelper.forward(new Intent(context, TopicDetailsActivity.class).putExtra("topicId", data.id).putExtra("commentNow", true));
                    } else {
                        ((BaseActivity) context).mSwipeBackHelper.forward(new Intent(context, TopicDetailsActivity.class).putExtra("topicId", data.id).putExtra("commentNow", true));
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Menu for other users' posts, built with an extra label argument; a share result opens the
     * share dialog, and any other result opens the report dialog.
     */
    private void showOperationDialog(final DiscoveryListResponse.DiscoveryList data) {
        DynamicOperationDialog dialog = new DynamicOperationDialog(context, "举报");
        dialog.setOnCancelListener(new DynamicOperationDialog.OnCancelListener() {
            @Override
            public void onCancelDone(boolean isShare) {
                if (isShare) {
                    showShareOneLineDialog(data);
                } else {
                    showReportDialog(data);
                }
            }
        });
        dialog.show();
    }

    /**
     * Menu for the user's own posts, built without the extra label; a non-share result asks for
     * delete confirmation instead of a report.
     */
    private void showOperationDialogDel(final DiscoveryListResponse.DiscoveryList data) {
        DynamicOperationDialog dialog = new DynamicOperationDialog(context);
        dialog.setOnCancelListener(new DynamicOperationDialog.OnCancelListener() {
            @Override
            public void onCancelDone(boolean isShare) {
                if (isShare) {
                    showShareOneLineDialog(data);
                } else {
                    showConfirmDialog(data);
                }
            }
        });
        dialog.show();
    }

    private void showConfirmDialog(final DiscoveryListResponse.DiscoveryList data) {
        ConfirmDialog dialog = new ConfirmDialog(context, "确定要删除此动态吗？", "取消", "确定");
        dialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
            @Override
            public void onCancelDone(boolean isCancel) {
                // Deletion runs only when the dialog reports that the user did not cancel.
                if (!isCancel) {
                    deleteDynamic(data);
                }
            }
        });
        dialog.show();
    }

    /**
     * Sends action code 9011 with the post id. Only on success is the item removed from the shared
     * list and the list redrawn; a server failure or network error shows a toast and leaves the
     * list as it was.
     */
    private void deleteDynamic(final DiscoveryListResponse.DiscoveryList data) {
        Map<String, String> params = new HashMap<>();
        params.put("post_id", data.id);
        AsynHttpRequest.httpPost(true, context, "https://api.example/base/version1.0/app", "9011", params, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object data2, String message) {
                try {
                    Utils.showToast(context, message);
                    // Removal goes through List.remove(Object), which matches the item by equals.
                    list.remove(data);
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
            public void onError(boolean isNoNet, int statusCode, byte[] response, Map<String, String> headers) {
                Utils.showToast(context, "网络开小差啦");
            }
        });
    }

    private void showShareOneLineDialog(DiscoveryListResponse.DiscoveryList item) {
        ShareOneLineDialog shareDialog;
        // The share text is the content cut to at most 100 characters; a 250-character post shares
        // characters 0 to 99, and one of 40 characters is shared whole. Content must be non-null.
        // The image is the first entry of img_list, which is the video thumbnail if getView
        // already replaced the list, or an empty string when there are no images.
        shareDialog = new ShareOneLineDialog(context, "小五健康——小五圈", item.content.length() > 100 ? item.content.substring(0, 100) : item.content, item.share_url, item.img_list.size() > 0 ? item.img_list.get(0) : "");
        shareDialog.show();
    }

    private void showReportDialog(final DiscoveryListResponse.DiscoveryList data) {
        ReportDialog dialog = new ReportDialog(context);
        dialog.setOnCancelListener(new ReportDialog.OnCancelListener() {
            @Override
            public void onCancelDone(String reportType) {
                // A report type of "0" sends nothing; any other value is posted with the post id.
                if (!"0".equals(reportType)) {
                    reportDiscovery(data.id, reportType);
                }
            }
        });
        dialog.show();
    }

    /**
     * Sends action code 9007; on success the server's message is only shown as a toast, and no
     * local state changes.
     */
    private void reportDiscovery(String id, String type) {
        Map<String, String> params = new HashMap<>();
        params.put("post_id", id);
        params.put("comment_id", "");
        params.put("type", type);
        AsynHttpRequest.httpPost(true, context, "https://api.example/base/version1.0/app", "9007", params, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object data, String message) {
                try {
                    Utils.showToast(context, message);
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
            public void onError(boolean isNoNet, int statusCode, byte[] response, Map<String, String> headers) {
                Utils.showToast(context, "网络开小差啦");
            }
        });
    }

    /**
     * The request asks for the opposite of the current state: type "1" when is_collect is 0,
     * otherwise "0". The item is changed only after the server confirms.
     */
    public void collectSubmit(final DiscoveryListResponse.DiscoveryList data) {
        Map<String, String> params = new HashMap<>();
        params.put("post_id", data.id);
        params.put("type", data.is_collect == 0 ? "1" : "0");
        AsynHttpRequest.httpPost(true, context, "https://api.example/base/version1.0/app", "9005", params, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object data2, String message) {
                try {
                    //0未收藏1已收藏
                    if (data.is_collect == 0) {
                        data.is_collect = 1;
                        data.collect_total++;
                    } else {
                        data.is_collect = 0;
                        data.collect_total--;
                    }
                    // Redraws every row so the new count and icon appear; getView reads them from
                    // the item.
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
            public void onError(boolean isNoNet, int statusCode, byte[] response, Map<String, String> headers) {
                Utils.showToast(context, "网络开小差啦");
            }
        });
    }

    /**
     * Same pattern as collectSubmit with action code 9004: type carries the wanted new praise
     * state, and the item is updated only after success.
     */
    public void praiseSubmit(final DiscoveryListResponse.DiscoveryList data) {
        Map<String, String> params = new HashMap<>();
        params.put("post_id", data.id);
        params.put("type", data.is_praise == 0 ? "1" : "0");    //点赞取消点赞 0：取消 1：点赞
        params.put("type2", "1");          //点赞类型：1 帖子
        params.put("comment_id", "0");    //评论id（没有则传0）
        AsynHttpRequest.httpPost(true, context, "https://api.example/base/version1.0/app", "9004", params, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object data2, String message) {
                try {
                    //0未点赞1已点赞
                    if (data.is_praise == 0) {
                        // For example, is_praise 0 with praise_total 7 becomes 1 and 8; undoing it
                        // from 1 and 8 gives 0 and 7.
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
            // Network-level errors show a fixed toast no matter the status code, and the praise
            // state is left unchanged.
            @Override
            public void onError(boolean isNoNet, int statusCode, byte[] response, Map<String, String> headers) {
                Utils.showToast(context, "网络开小差啦");
            }
        });
    }

    /**
     * Holds one row's view references, stored as the row's tag in getView so recycled rows can be
     * rebound without looking the views up again.
     */
    class ViewHolder {
        CircularImage ivHead;
        TextView tvName;
        TextView tvTime;
        ImageView ivMore;
        TextView tvContent;
        MyGridView myGridView;
        TextView tvCollect;
        TextView tvComment;
        TextView tvPraise;
        LinearLayout layoutVideo;
        RoundImageView ivVideo;
        TextView tvVideo;
        ImageView ivIcon;
    }
}
