/*
 * Binds chat history records to ListView rows. Each row is inflated from one layout that holds a
 * left-hand bubble, a right-hand bubble and a recall notice. getView picks the side by comparing
 * the record's formUserId with the stored user id. It then shows the container for the record's
 * message type (large link card, compact link summary, rich-text WebView, meal-photo list, or
 * plain text with media and voice) and hides the rest, because a recycled row keeps whatever the
 * previous record set. Quote blocks, send status and a de-duplicated timestamp are layered on top.
 * Some taps open activities directly; URL taps, voice taps, long presses and re-edit requests go
 * to listener interfaces the host assigns through the setters, and inline emoji images arrive
 * asynchronously through URLImageParser filling a URLDrawable.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.RegexUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.activity.ImageCheckActivity;
import com.oblatra.xwjk.activity.WebAc;
import com.oblatra.xwjk.common.livedatas.LiveDataBus;
import com.oblatra.xwjk.mine.CantuActivity;
import com.oblatra.xwjk.mine.ChartAc;
import com.oblatra.xwjk.mine.ChartAcF;
import com.oblatra.xwjk.mine.HtmlTextActivity;
import com.oblatra.xwjk.mine.TextShowActivity;
import com.oblatra.xwjk.mine.VideoPlayActivity;
import com.oblatra.xwjk.net.Const;
import com.oblatra.xwjk.recyHelper.RecycleHolder;
import com.oblatra.xwjk.recyHelper.RecyclerAdapter;
import com.oblatra.xwjk.response.ChatHistoryResponse;
import com.oblatra.xwjk.section.base.BaseInitActivity;
import com.oblatra.xwjk.tools.MyPreferences;
import com.oblatra.xwjk.tools.UIUtils;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.CircularImage;
import com.oblatra.xwjk.view.ClickableFrameLayout;
import com.oblatra.xwjk.view.ClickableLinearLayout;
import com.oblatra.xwjk.view.RoundImageView;
import com.oblatra.xwjk.view.emoji.EmojiConversionUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.io.Serializable;
import java.util.List;

/**
 * 聊天页面
 */
public class ChartAdapter extends BaseAdapter {
    /**
     * Records are read by position in getCount, getItem and getView, including the previous record
     * for the time header. The list is held by reference, so the caller's own changes to it are
     * what the rows show once the adapter is notified.
     */
    private final List<ChatHistoryResponse.ChatHistory> list;
    /**
     * Used for inflation, colours, image loading and starting activities. The link handlers cast
     * it to BaseInitActivity or BaseActivity, and the image viewer picks ChartAcF or ChartAc by
     * the same test, so it must be one of those two activity types.
     */
    private final Context context;
    private final LayoutInflater inflater;

    /**
     * Initialises the Universal Image Loader singleton with its default configuration.
     * URLImageParser.getDrawable calls loadImage on that singleton, so this must run before any
     * HTML text with inline images is bound.
     */
    public ChartAdapter(Context context, List<ChatHistoryResponse.ChatHistory> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
        ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(context);
        ImageLoader.getInstance().init(configuration);
    }

    @Override
    public int getCount() {
        // Row count equals the list size. getView indexes the same list by position and position -
        // 1, so the list must not shrink between this call and the binds without the adapter being
        // notified.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot and not the record when
        // records are inserted or removed ahead of it.
        return position;
    }

    /**
     * Builds or recycles one row. On first use it inflates item_chart, caches every child view in
     * a ViewHolder and stores that holder as the view's tag; on reuse it reads the holder back.
     * Everything visible is then reset from the record at position, since a recycled view still
     * carries the previous record's visibility, text, colours and listeners. Listeners created
     * here capture position, the record and finalConvertView, so each acts on the record most
     * recently bound to the row.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Filled either by the lookups below or from the recycled view's tag; every later line
        // writes through it.
        ViewHolder viewHolder;
        View view = convertView;
        if (convertView == null) {
            // Inflating with a null parent returns an unattached view that the ListView adds
            // itself. The root layout's own layout parameters are not applied in that case.
            view = inflater.inflate(R.layout.item_chart, null);
            viewHolder = new ViewHolder();
            viewHolder.llLeftShow = view.findViewById(R.id.layout_left_show);
            viewHolder.llLeftLinkShow = view.findViewById(R.id.layout_left_link_show);
            viewHolder.tvLinkTitle = view.findViewById(R.id.tv_left_link_title);
            viewHolder.tvLinkContent = view.findViewById(R.id.tv_left_link_content);
            viewHolder.ivLinkImg = view.findViewById(R.id.iv_left_link_img);
            viewHolder.llRightShow = view.findViewById(R.id.layout_right_show);
            viewHolder.llRightLinkShow = view.findViewById(R.id.layout_right_link_show);
            viewHolder.tvRightLinkTitle = view.findViewById(R.id.tv_right_link_title);
            viewHolder.tvRightLinkContent = view.findViewById(R.id.tv_right_link_content);
            viewHolder.ivRightLinkImg = view.findViewById(R.id.iv_right_link_img);
            viewHolder.ivSendStatus = view.findViewById(R.id.iv_send_status);
            viewHolder.llLeft = view.findViewById(R.id.ll_left);
            viewHolder.llRight = view.findViewById(R.id.ll_right);
            viewHolder.ivLeftHead = view.findViewById(R.id.iv_left_head);
            viewHolder.ivRightHead = view.findViewById(R.id.iv_right_head);
            viewHolder.tvLeftName = view.findViewById(R.id.tv_left_name);
            viewHolder.tvLeftContent = view.findViewById(R.id.tv_left_content);
            viewHolder.tvLeftTime = view.findViewById(R.id.tv_left_time);
            viewHolder.tvRightName = view.findViewById(R.id.tv_right_name);
            viewHolder.tvRightContent = view.findViewById(R.id.tv_right_content);
            viewHolder.tvRightTime = view.findViewById(R.id.tv_right_time);
            viewHolder.ivLeftPic = view.findViewById(R.id.iv_left_pic);
            viewHolder.ivLeftVoice = view.findViewById(R.id.iv_left_voice);
            viewHolder.iv_voice_read = view.findViewById(R.id.iv_voice_read);
            viewHolder.ivRightPic = view.findViewById(R.id.iv_right_pic);
            viewHolder.ivRightVoice = view.findViewById(R.id.iv_right_voice);
            viewHolder.ivLeftPlay = view.findViewById(R.id.iv_left_play);
            viewHolder.ivRightPlay = view.findViewById(R.id.iv_right_play);
            viewHolder.tvTime = view.findViewById(R.id.tv_time);
            viewHolder.tvEditAgain = view.findViewById(R.id.tv_edit_again);
            viewHolder.tvChehui = view.findViewById(R.id.tv_chehui);
            viewHolder.llChehui = view.findViewById(R.id.ll_chehui);
            viewHolder.llLeftVoice = view.findViewById(R.id.ll_left_voice);
            viewHolder.llRightVoice = view.findViewById(R.id.ll_right_voice);
            viewHolder.ll_left_yinyong = view.findViewById(R.id.ll_left_yinyong);
            viewHolder.ll_right_yinyong = view.findViewById(R.id.ll_right_yinyong);
            viewHolder.tv_left_yinyong = view.findViewById(R.id.tv_left_yinyong);
            viewHolder.tv_right_yinyong = view.findViewById(R.id.tv_right_yinyong);
            viewHolder.iv_left_play_yinyong = view.findViewById(R.id.iv_left_play_yinyong);
            viewHolder.iv_right_play_yinyong = view.findViewById(R.id.iv_right_play_yinyong);
            viewHolder.iv_left_pic_yinyong = view.findViewById(R.id.iv_left_pic_yinyong);
            viewHolder.iv_right_pic_yinyong = view.findViewById(R.id.iv_right_pic_yinyong);
            viewHolder.iv_left_voice_yinyong = view.findViewById(R.id.iv_left_voice_yinyong);
            viewHolder.iv_right_voice_yinyong = view.findViewById(R.id.iv_right_voice_yinyong);
            viewHolder.ll_left_pinglun = view.findViewById(R.id.ll_left_pinglun);
            viewHolder.ll_right_pinglun = view.findViewById(R.id.ll_right_pinglun);
            viewHolder.tv_left_pingjia_title = view.findViewById(R.id.tv_left_pingjia_title);
            viewHolder.tv_left_pingjia1 = view.findViewById(R.id.tv_left_pingjia1);
            viewHolder.tv_left_pingjia2 = view.findViewById(R.id.tv_left_pingjia2);
            viewHolder.tv_right_pingjia_title = view.findViewById(R.id.tv_right_pingjia_title);
            viewHolder.tv_right_pingjia1 = view.findViewById(R.id.tv_right_pingjia1);
            viewHolder.tv_right_pingjia2 = view.findViewById(R.id.tv_right_pingjia2);
            viewHolder.iv_left_pingjia = view.findViewById(R.id.iv_left_pingjia);
            viewHolder.iv_right_pingjia = view.findViewById(R.id.iv_right_pingjia);
            viewHolder.iv_left_pingjia_logo = view.findViewById(R.id.iv_left_pingjia_logo);
            viewHolder.iv_right_pingjia_logo = view.findViewById(R.id.iv_right_pingjia_logo);
            viewHolder.arEditText_left = view.findViewById(R.id.arEditText_left);
            viewHolder.arEditText_right = view.findViewById(R.id.arEditText_right);
            viewHolder.fl_web_left = view.findViewById(R.id.fl_web_left);
            viewHolder.fl_web_right = view.findViewById(R.id.fl_web_right);
            viewHolder.ll_can_left = view.findViewById(R.id.ll_can_left);
            viewHolder.ll_can_right = view.findViewById(R.id.ll_can_right);
            viewHolder.tv_can_title_left = view.findViewById(R.id.tv_can_title_left);
            viewHolder.tv_can_title_right = view.findViewById(R.id.tv_can_title_right);
            viewHolder.recy_can_left = view.findViewById(R.id.recy_can_left);
            viewHolder.recy_can_right = view.findViewById(R.id.recy_can_right);
            //初始化URLDrawable
            viewHolder.urlDrawable = new URLDrawable();

            // The else branch depends on this: any convertView the list hands back was created
            // here and carries its holder as the tag.
            view.setTag(viewHolder);
        } else {
            // The cast holds only because this adapter inflates every row it uses; a view from
            // anywhere else would fail here.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Anonymous listeners need a final reference to the row. Voice callbacks receive it as
        // their view argument, together with the position.
        final View finalConvertView = view;
        // With a null list nothing is bound and the freshly inflated or recycled row is returned
        // unchanged.
        if (list != null) {
            // Final so the many listeners below can capture the record; they read its fields when
            // tapped, not when bound.
            final ChatHistoryResponse.ChatHistory history = list.get(position);
            // The header text is the formatted sendTime, produced by Utils.getTimeStr and compared
            // as a string with the previous record's.
            String time = Utils.getTimeStr(history.sendTime);
            viewHolder.tvTime.setText(time);
            // Reset to visible before the comparison, because a recycled row may have been hidden
            // by the record bound to it before.
            viewHolder.tvTime.setVisibility(View.VISIBLE);
            //将当前时间和上一条消息的时间对比，如果相同，则不显示
            if (position - 1 >= 0) {
                // Example: if records 4 and 5 both format to the same string, row 5 hides its
                // header and row 4 keeps it. Row 0 has no predecessor and always shows its header
                // unless its record is recalled.
                String lastTime = Utils.getTimeStr(list.get(position - 1).sendTime);
                if (time.equals(lastTime)) {
                    viewHolder.tvTime.setVisibility(View.GONE);
                }
            }
            // An isdel value of 2 selects the recall notice. Both bubbles and the time header are
            // hidden, so only the notice line remains for this record.
            if (history.isdel == 2) {
                viewHolder.llChehui.setVisibility(View.VISIBLE);
                viewHolder.llLeft.setVisibility(View.GONE);
                viewHolder.llRight.setVisibility(View.GONE);
                viewHolder.tvTime.setVisibility(View.GONE);
                // The wording depends on whether the current user sent the record. getUserId is
                // called on the stored preferences and equals is invoked on its result, so it must
                // not return null.
                if (MyPreferences.getInstance(context).getUserId().equals(history.formUserId)) {
                    viewHolder.tvChehui.setText("您撤回了一条消息");
                    // Only a recalled message whose msgType is null or "text" offers the re-edit
                    // link. For other types from the current user the link's visibility is not
                    // changed here.
                    if (history.msgType == null || history.msgType.equals("text")) {
                        viewHolder.tvEditAgain.setVisibility(View.VISIBLE);
                        viewHolder.tvEditAgain.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The position goes to editAgainListener; the call is skipped when
                                // no listener has been set, the only listener call in this method
                                // with that check.
                                if (editAgainListener != null) editAgainListener.click(position);
                            }
                        });
                    }
                } else {
                    // A recall by someone else names that sender, e.g. formUserName followed by
                    // the "recalled a message" text, and always hides the re-edit link.
                    viewHolder.tvChehui.setText(history.formUserName + "撤回了一条消息");
                    viewHolder.tvEditAgain.setVisibility(View.GONE);
                }
            } else {
                // Ordinary message: the recall notice is hidden and exactly one of the two bubbles
                // is made visible by the branch below.
                viewHolder.llChehui.setVisibility(View.GONE);
                // Right-hand bubble for records whose formUserId equals the stored user id. The
                // else branch further down mirrors this code with the left-hand views, plus the
                // unread marker for voice.
                if (MyPreferences.getInstance(context).getUserId().equals(history.formUserId)) {
                    viewHolder.llLeft.setVisibility(View.GONE);
                    viewHolder.llRight.setVisibility(View.VISIBLE);
                    viewHolder.tvRightName.setText(history.formUserName);
                    Utils.showImage(context, history.formUserHeadImg, R.drawable.default_head, viewHolder.ivRightHead);
                    //引用文字或图片显示
                    if (history.citeUserChat == null) {
                        // A record without a quote hides the whole quote block, which a recycled
                        // row may still be showing.
                        viewHolder.ll_right_yinyong.setVisibility(View.GONE);
                    } else {
                        // The block is made visible and its media icons hidden before the type
                        // checks. Only the final plain branch turns icons on again, so the link,
                        // richText and imageText branches rely on this reset to clear what a
                        // recycled row showed.
                        viewHolder.ll_right_yinyong.setVisibility(View.VISIBLE);
                        //先默认隐藏图片和语音
                        viewHolder.iv_right_pic_yinyong.setVisibility(View.GONE);
                        viewHolder.iv_right_play_yinyong.setVisibility(View.GONE);
                        viewHolder.iv_right_voice_yinyong.setVisibility(View.GONE);
                        //引用的是否是链接
                        if (!Utils.isEmpty(history.citeUserChat.msgType) && history.citeUserChat.msgType.equals("link")) {
                            viewHolder.tv_right_yinyong.setVisibility(View.VISIBLE);
                            // A quoted link shows its title in the caption only when linkType is
                            // above zero; otherwise the caption ends at the link label.
                            if (history.citeUserChat.linkType > 0) {
                                viewHolder.tv_right_yinyong.setText(history.citeUserChat.formUserName + " : [链接消息]" + history.citeUserChat.linkTitle);
                            } else {
                                viewHolder.tv_right_yinyong.setText(history.citeUserChat.formUserName + " : [链接消息]");
                            }
                            // This replaces any listener a recycled row put on the caption, so a
                            // tap always acts on the current quote.
                            viewHolder.tv_right_yinyong.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Placeholder substitution: every "#USERID#" becomes the
                                    // stored user id and every "#SOURCE#" becomes "app", e.g.
                                    // "…?u=#USERID#&s=#SOURCE#" for user 42 becomes
                                    // "…?u=42&s=app". A null or empty URL skips both replacements
                                    // and is passed on as it is.
                                    String url = history.citeUserChat.linkUrl;
                                    if (!Utils.isEmpty(url) && url.contains("#USERID#")) {
                                        url = url.replace("#USERID#", MyPreferences.getInstance(context).getUserId());
                                    }
                                    if (!Utils.isEmpty(url) && url.contains("#SOURCE#")) {
                                        url = url.replace("#SOURCE#", "app");
                                    }
                                    // Navigation goes through the activity's
                                    // mSwipeBackHelper.forward with an empty title. A context that
                                    // is neither BaseInitActivity nor BaseActivity makes the cast
                                    // in the else branch throw.
                                    if (context instanceof BaseInitActivity) {
                                        ((BaseInitActivity) context).mSwipeBackHelper.forward(new Intent(context, WebAc.class)
                                                .putExtra("title", "")
                                                .putExtra("url", url), 0);
                                    } else {
                                        ((BaseActivity) context).mSwipeBackHelper.forward(new Intent(context, WebAc.class)
                                                .putExtra("title", "")
                                                .putExtra("url", url), 0);
                                    }
                                }
                            });
                        } else if (!Utils.isEmpty(history.citeUserChat.msgType) && history.citeUserChat.msgType.equals("richText")) {
                            // Rich-text quotes show a plain-text preview after the rich-text
                            // label.
                            viewHolder.tv_right_yinyong.setVisibility(View.VISIBLE);
                            // The HTML is decoded twice and kept as plain text. The inner pass
                            // turns entity-escaped markup into tags and the outer pass strips
                            // them; already plain markup just passes through the second pass.
                            // U+FFFC characters, which Html.fromHtml inserts in place of images,
                            // are then removed so no placeholder boxes show in the caption.
                            viewHolder.tv_right_yinyong.setText(history.citeUserChat.formUserName + " : [富文本]" + Html.fromHtml(Html.fromHtml(history.citeUserChat.richTextMsg).toString()).toString().replace("\ufffc", ""));
                            viewHolder.tv_right_yinyong.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The full rich text opens in HtmlTextActivity under the
                                    // "html" extra.
                                    Intent intent = new Intent(context, HtmlTextActivity.class);
                                    intent.putExtra("html", history.citeUserChat.richTextMsg);
                                    context.startActivity(intent);
                                }
                            });
                        } else if (!Utils.isEmpty(history.citeUserChat.msgType) && history.citeUserChat.msgType.equals("imageText")) {
                            viewHolder.tv_right_yinyong.setVisibility(View.VISIBLE);
                            // Quoted meal photos show a fixed meal-photo caption instead of
                            // content.
                            viewHolder.tv_right_yinyong.setText(history.citeUserChat.formUserName + " : [餐图]");
                            viewHolder.tv_right_yinyong.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(context, CantuActivity.class);
                                    // The whole foodImgVos list is passed as one extra; the cast
                                    // needs the runtime list to be Serializable, otherwise it
                                    // throws when tapped.
                                    intent.putExtra("cantu", (Serializable) history.citeUserChat.foodImgVos);
                                    context.startActivity(intent);
                                }
                            });
                        } else {
                            //引用的不是链接
                            viewHolder.tv_right_yinyong.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // This handler repeats the display test below, so a tap opens
                                    // TextShowActivity only for non-empty content whose msgType is
                                    // null or "text". The URL and voice branches further down may
                                    // replace it.
                                    if (!TextUtils.isEmpty(history.citeUserChat.content)
                                            && ((history.citeUserChat.msgType != null && history.citeUserChat.msgType.equals("text")) || history.citeUserChat.msgType == null)) {
                                        Intent intent = new Intent(context, TextShowActivity.class);
                                        intent.putExtra("text", history.citeUserChat.content);
                                        context.startActivity(intent);
                                    }
                                }
                            });
                            // Text is shown when content is non-empty and msgType is null or
                            // "text", prefixed by the sender name and a colon. A quote with
                            // msgType "image" and some content keeps the caption's previous
                            // visibility instead.
                            if (!TextUtils.isEmpty(history.citeUserChat.content)
                                    && ((history.citeUserChat.msgType != null && history.citeUserChat.msgType.equals("text")) || history.citeUserChat.msgType == null)) {
                                //设置文字
                                viewHolder.tv_right_yinyong.setVisibility(View.VISIBLE);
                                // Three renderers are tried in order. Content containing the emoji
                                // marker string tested here is parsed as HTML, with URLImageParser
                                // fetching its images; content containing "/:" goes through
                                // getExpressionString2; anything else through getExpressionString.
                                // The first match wins, so marker content never reaches the "/:"
                                // test.
                                if (history.citeUserChat.content.contains("wechat-emoji")) {
                                    // A new parser per bind, bound to this caption and the row's
                                    // placeholder drawable, so loaded images refresh the caption
                                    // of the row that requested them.
                                    URLImageParser imageParser = new URLImageParser(viewHolder.tv_right_yinyong, viewHolder.urlDrawable);
                                    viewHolder.tv_right_yinyong.setText(Html.fromHtml(history.citeUserChat.formUserName + ":" + history.citeUserChat.content, imageParser, null));
                                } else if (history.citeUserChat.content.contains("/:")) {
                                    viewHolder.tv_right_yinyong.setText(EmojiConversionUtils.INSTANCE.getExpressionString2(context, history.citeUserChat.formUserName + ":" + history.citeUserChat.content));
                                } else {
                                    viewHolder.tv_right_yinyong.setText(EmojiConversionUtils.INSTANCE.getExpressionString(context, history.citeUserChat.formUserName + ":" + history.citeUserChat.content));
                                }
                                //判断是否是网址
                                if (RegexUtils.isURL(history.citeUserChat.content)) {
                                    // A quote whose whole content passes RegexUtils.isURL is
                                    // tinted blue and its tap goes to urlClickListener, which is
                                    // called without a null check. Other text gets R.color.six and
                                    // keeps the TextShowActivity handler set above.
                                    viewHolder.tv_right_yinyong.setTextColor(context.getResources().getColor(R.color.blue));
                                    viewHolder.tv_right_yinyong.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            urlClickListener.urlclick(history.citeUserChat.content);
                                        }
                                    });
                                } else {
                                    viewHolder.tv_right_yinyong.setTextColor(context.getResources().getColor(R.color.six));
                                }
                            }
                            //引用的是否是视频或图片
                            if (!TextUtils.isEmpty(history.citeUserChat.video)) {
                                // Video is checked before image, so a quote carrying both shows
                                // the video thumbnail with the play badge. Either media case
                                // overwrites the caption with just the sender name and a colon.
                                viewHolder.iv_right_pic_yinyong.setVisibility(View.VISIBLE);
                                viewHolder.iv_right_play_yinyong.setVisibility(View.VISIBLE);
                                viewHolder.tv_right_yinyong.setText(history.citeUserChat.formUserName + ":");
                                Utils.showImage(context, history.citeUserChat.videoThumb, R.drawable.ic_img_default, viewHolder.iv_right_pic_yinyong);

                                viewHolder.iv_right_play_yinyong.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Both the badge and the thumbnail start VideoPlayActivity
                                        // with the quoted video, so either tap plays it.
                                        VideoPlayActivity.startAct(context, history.citeUserChat.video);
                                    }
                                });
                                viewHolder.iv_right_pic_yinyong.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        VideoPlayActivity.startAct(context, history.citeUserChat.video);
                                    }
                                });
                            } else if (!TextUtils.isEmpty(history.citeUserChat.imgContent)) {
                                // An image quote shows the picture without the play badge.
                                viewHolder.iv_right_pic_yinyong.setVisibility(View.VISIBLE);
                                viewHolder.iv_right_play_yinyong.setVisibility(View.GONE);
                                viewHolder.tv_right_yinyong.setText(history.citeUserChat.formUserName + ":");
                                // Image URLs containing the host string tested here get a resize
                                // query for width 800 appended, unless they already carry an
                                // image-processing parameter, which keeps the suffix from being
                                // added twice. Only the thumbnail uses the resized URL; the viewer
                                // receives the original imgContent.
                                String urlStr = history.citeUserChat.imgContent;
                                if (!TextUtils.isEmpty(history.citeUserChat.imgContent)
                                        && history.citeUserChat.imgContent.contains("files.app-cdn.example") && !history.citeUserChat.imgContent.contains("x-oss-process=image")) {
                                    urlStr = history.citeUserChat.imgContent + "?x-oss-process=image/resize,w_800";
                                }
                                Utils.showImage(context, urlStr, R.drawable.ic_img_default, viewHolder.iv_right_pic_yinyong);
                                viewHolder.iv_right_pic_yinyong.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Const.listPics is a shared static list filled for
                                        // ImageCheckActivity. It is cleared first so the viewer
                                        // holds only the quoted image, and the activity is started
                                        // at index 0.
                                        Const.listPics.clear();
                                        Const.listPics.add(history.citeUserChat.imgContent);
                                        context.startActivity(new Intent(context, ImageCheckActivity.class).putExtra("index", 0));
                                    }
                                });
                            } else {
                                viewHolder.iv_right_pic_yinyong.setVisibility(View.GONE);
                                viewHolder.iv_right_play_yinyong.setVisibility(View.GONE);
                            }
                            //再是引用的是否是语音
                            if (!TextUtils.isEmpty(history.citeUserChat.voice)) {
                                // Voice is checked last, so its caption replaces any text or media
                                // caption set above: the sender name, two spaces, voiceLen, two
                                // spaces and two quote marks, e.g. voiceLen 7 gives "name:  7
                                // ''". The voice icon appears beside it.
                                viewHolder.tv_right_yinyong.setVisibility(View.VISIBLE);
                                viewHolder.tv_right_yinyong.setText(history.citeUserChat.formUserName + ":  " + history.citeUserChat.voiceLen + "  ''");
                                viewHolder.iv_right_voice_yinyong.setVisibility(View.VISIBLE);
                                // Taps on the whole block and on the caption both call
                                // voiceClickListener with isYinyong true, marking the voice as the
                                // quoted one; the listener is called without a null check.
                                viewHolder.ll_right_yinyong.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        voiceClickListener.voice(finalConvertView, position, true);
                                    }
                                });
                                viewHolder.tv_right_yinyong.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        voiceClickListener.voice(finalConvertView, position, true);
                                    }
                                });
                            } else {
                                viewHolder.iv_right_voice_yinyong.setVisibility(View.GONE);
                            }
                        }
                    }
                    // Main content of the right bubble. Each type branch first hides every
                    // container it does not use, because a recycled row may have left any of them
                    // visible.
                    if (!Utils.isEmpty(history.msgType) && history.msgType.equals("link")) {
                        viewHolder.llRightShow.setVisibility(View.GONE);
                        viewHolder.llRightLinkShow.setVisibility(View.GONE);
                        viewHolder.fl_web_right.setVisibility(View.GONE);
                        viewHolder.ll_right_pinglun.setVisibility(View.GONE);
                        viewHolder.ll_can_right.setVisibility(View.GONE);
                        // linkType above zero selects the large card with backdrop image, corner
                        // logo, title and description. Zero or below selects the compact summary
                        // with a cover image.
                        if (history.linkType > 0) {
                            viewHolder.ll_right_pinglun.setVisibility(View.VISIBLE);
                            viewHolder.tv_right_pingjia_title.setText(history.linkTitle);
                            viewHolder.tv_right_pingjia1.setText(history.linkDescription);
                            // The backdrop falls back to link_default and the corner logo to the
                            // launcher icon, the resource ids passed into Utils.showImage.
                            Utils.showImage(context, history.backdropUrl, R.drawable.link_default, viewHolder.iv_right_pingjia);
                            Utils.showImage(context, history.cornerUrl, R.mipmap.ic_launcher, viewHolder.iv_right_pingjia_logo);
                            // Same placeholder substitution and WebAc navigation as the quoted
                            // link: "#USERID#" and "#SOURCE#" are replaced, and the context must
                            // be one of the two activity types.
                            viewHolder.ll_right_pinglun.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    String url = history.linkUrl;
                                    if (!Utils.isEmpty(url) && url.contains("#USERID#")) {
                                        url = url.replace("#USERID#", MyPreferences.getInstance(context).getUserId());
                                    }
                                    if (!Utils.isEmpty(url) && url.contains("#SOURCE#")) {
                                        url = url.replace("#SOURCE#", "app");
                                    }
                                    if (context instanceof BaseInitActivity) {
                                        ((BaseInitActivity) context).mSwipeBackHelper.forward(new Intent(context, WebAc.class)
                                                .putExtra("title", "")
                                                .putExtra("url", url), 0);
                                    } else {
                                        ((BaseActivity) context).mSwipeBackHelper.forward(new Intent(context, WebAc.class)
                                                .putExtra("title", "")
                                                .putExtra("url", url), 0);
                                    }
                                }
                            });
                            // Returning false leaves the long press unconsumed, so Android still
                            // runs the click listener when the finger lifts. Every long-click hook
                            // in this adapter returns false.
                            viewHolder.ll_right_pinglun.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View view) {
                                    myChatLongClickListener.longclick(view, position);
                                    return false;
                                }
                            });
                        } else {
                            // Repeats the hide done at the top of the link branch; only the
                            // compact summary becomes visible.
                            viewHolder.llRightShow.setVisibility(View.GONE);
                            viewHolder.llRightLinkShow.setVisibility(View.VISIBLE);
                            viewHolder.tvRightLinkTitle.setText(history.linkTitle);
                            viewHolder.tvRightLinkContent.setText(history.linkDescription);
                            // The compact summary's cover image comes from linkCover, not
                            // backdropUrl, with ic_img_default passed as the fallback resource.
                            Utils.showImage(context, history.linkCover, R.drawable.ic_img_default, viewHolder.ivRightLinkImg);
                            viewHolder.llRightLinkShow.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    String url = history.linkUrl;
                                    if (!Utils.isEmpty(url) && url.contains("#USERID#")) {
                                        url = url.replace("#USERID#", MyPreferences.getInstance(context).getUserId());
                                    }
                                    if (!Utils.isEmpty(url) && url.contains("#SOURCE#")) {
                                        url = url.replace("#SOURCE#", "app");
                                    }
                                    if (context instanceof BaseInitActivity) {
                                        ((BaseInitActivity) context).mSwipeBackHelper.forward(new Intent(context, WebAc.class)
                                                .putExtra("title", "")
                                                .putExtra("url", url), 0);
                                    } else {
                                        ((BaseActivity) context).mSwipeBackHelper.forward(new Intent(context, WebAc.class)
                                                .putExtra("title", "")
                                                .putExtra("url", url), 0);
                                    }
                                }
                            });
                        }
                    } else if (!Utils.isEmpty(history.msgType) && history.msgType.equals("richText")) {
                        // Rich-text messages are rendered in a WebView inside a frame; the text,
                        // media, link and meal containers are hidden.
                        viewHolder.llRightShow.setVisibility(View.GONE);
                        viewHolder.llRightLinkShow.setVisibility(View.GONE);
                        viewHolder.ll_right_pinglun.setVisibility(View.GONE);
                        viewHolder.ll_can_right.setVisibility(View.GONE);
                        viewHolder.fl_web_right.setVisibility(View.VISIBLE);
                        // The WebView is configured on every bind: scroll bars off, wide viewport
                        // with overview mode so the page is zoomed out to fit, DOM storage on, and
                        // JavaScript enabled on this right-hand side; the left-hand side turns it
                        // off.
                        viewHolder.arEditText_right.setVerticalScrollBarEnabled(false);
                        viewHolder.arEditText_right.setHorizontalScrollBarEnabled(false);
                        WebSettings webSettings = viewHolder.arEditText_right.getSettings();
                        webSettings.setJavaScriptEnabled(true);
                        webSettings.setUseWideViewPort(true);
                        webSettings.setLoadWithOverviewMode(true);
                        webSettings.setDomStorageEnabled(true);
                        // An empty richTextMsg still loads an empty document, which clears the
                        // page a recycled row was showing. Non-empty bodies are wrapped by
                        // getHtmlData; the base and history URLs are empty strings.
                        if (!TextUtils.isEmpty(history.richTextMsg)) {
                            viewHolder.arEditText_right.loadDataWithBaseURL("", getHtmlData(history.richTextMsg), "text/HTML", "UTF-8", "");
                        } else {
                            viewHolder.arEditText_right.loadDataWithBaseURL("", "", "text/HTML", "UTF-8", "");
                        }
                        // A tap on the frame opens the full message in HtmlTextActivity, the same
                        // destination as a quoted rich text.
                        viewHolder.fl_web_right.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(context, HtmlTextActivity.class);
                                intent.putExtra("html", history.richTextMsg);
                                context.startActivity(intent);
                            }
                        });
                        // The long press on the frame reports the position like every other bubble
                        // part.
                        viewHolder.fl_web_right.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                myChatLongClickListener.longclick(view, position);
                                return false;
                            }
                        });
                    } else if (!Utils.isEmpty(history.msgType) && history.msgType.equals("imageText")) {
                        // Meal-photo messages: every other container is hidden, including the meal
                        // list itself until the data check below passes.
                        viewHolder.llRightShow.setVisibility(View.GONE);
                        viewHolder.llRightLinkShow.setVisibility(View.GONE);
                        viewHolder.ll_right_pinglun.setVisibility(View.GONE);
                        viewHolder.fl_web_right.setVisibility(View.GONE);
                        viewHolder.ll_can_right.setVisibility(View.GONE);
                        // A record with a null or empty foodImgVos leaves every content container
                        // hidden, so the bubble shows only the name, avatar and quote.
                        if (history.foodImgVos != null && !history.foodImgVos.isEmpty()) {
                            viewHolder.ll_can_right.setVisibility(View.VISIBLE);
                            // The title uses only the first entry's dateTime, e.g. an entry with
                            // some dateTime reads "上传了" + dateTime + "的餐图", meal photos uploaded
                            // for that date.
                            viewHolder.tv_can_title_right.setText("上传了" + history.foodImgVos.get(0).dateTime + "的餐图");
                            viewHolder.recy_can_right.setLayoutManager(new LinearLayoutManager(context));
                            // A nested vertical list of meal entries. A new layout manager and
                            // adapter are attached on every bind, replacing whatever a recycled
                            // row carried.
                            viewHolder.recy_can_right.setAdapter(new RecyclerAdapter<ChatHistoryResponse.ChatHistory.FoodImg>(context, history.foodImgVos, R.layout.item_can) {
                                @Override
                                public void convert(RecycleHolder holder, ChatHistoryResponse.ChatHistory.FoodImg data, int position) {
                                    String time = "";
                                    // Meal type codes map to labels: 1 breakfast (早餐), 2 lunch
                                    // (中餐), 3 extra meal (加餐), 4 dinner (晚餐). Any other value
                                    // leaves the label empty, so the row shows data.time alone.
                                    if (data.type == 1) {
                                        time = "早餐";
                                    } else if (data.type == 2) {
                                        time = "中餐";
                                    } else if (data.type == 3) {
                                        time = "加餐";
                                    } else if (data.type == 4) {
                                        time = "晚餐";
                                    }
                                    // The label and the entry's time are joined with no separator,
                                    // e.g. type 2 with time "12:00" shows "中餐12:00".
                                    holder.t(R.id.tv_can_time, time + data.time);
                                    RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.recy_can_pic);
                                    // Each entry's photos go into a three-column grid;
                                    // holder.imgNet loads each URL string into iv_can_pic.
                                    recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
                                    recyclerView.setAdapter(new RecyclerAdapter<String>(context, data.foodImageList, R.layout.item_can_pic) {
                                        @Override
                                        public void convert(RecycleHolder holder, String data, int position) {
                                            holder.imgNet(R.id.iv_can_pic, data);
                                        }
                                    });
                                }
                            });
                            // Tapping the meal list passes the whole foodImgVos to CantuActivity,
                            // which requires the runtime list to be Serializable.
                            viewHolder.ll_can_right.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(context, CantuActivity.class);
                                    intent.putExtra("cantu", (Serializable) history.foodImgVos);
                                    context.startActivity(intent);
                                }
                            });
                            viewHolder.ll_can_right.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View view) {
                                    myChatLongClickListener.longclick(view, position);
                                    return false;
                                }
                            });
                        }
                    } else {
                        // Plain message: text, media and voice share llRightShow, and each part
                        // below sets its own visibility.
                        viewHolder.llRightShow.setVisibility(View.VISIBLE);
                        viewHolder.llRightLinkShow.setVisibility(View.GONE);
                        viewHolder.fl_web_right.setVisibility(View.GONE);
                        viewHolder.ll_right_pinglun.setVisibility(View.GONE);
                        viewHolder.ll_can_right.setVisibility(View.GONE);
                        // The condition reduces to hiding the text when content is empty or
                        // msgType is set to anything but "text". Example: msgType null with
                        // content "hi" shows it; msgType "image" with content "hi" hides it.
                        if (TextUtils.isEmpty(history.content)
                                || ((history.msgType == null || !history.msgType.equals("text")) && history.msgType != null)) {
                            viewHolder.tvRightContent.setVisibility(View.GONE);
                        } else {
                            //设置文字
                            viewHolder.tvRightContent.setVisibility(View.VISIBLE);
                            // Same three-way rendering as the quote caption, emoji marker HTML
                            // first, then "/:", then plain, without the sender prefix.
                            if (history.content.contains("wechat-emoji")) {
                                URLImageParser imageParser = new URLImageParser(viewHolder.tvRightContent, viewHolder.urlDrawable);
                                viewHolder.tvRightContent.setText(Html.fromHtml(history.content, imageParser, null));
                            } else if (history.content.contains("/:")) {
                                viewHolder.tvRightContent.setText(EmojiConversionUtils.INSTANCE.getExpressionString2(context, history.content));
                            } else {
                                viewHolder.tvRightContent.setText(EmojiConversionUtils.INSTANCE.getExpressionString(context, history.content));
                            }
                            //判断是否是网址
                            if (RegexUtils.isURL(history.content)) {
                                // A message that is a URL as a whole is tinted blue and its tap
                                // goes to urlClickListener. Otherwise the click listener is
                                // removed and the colour set to black, both needed because a
                                // recycled row may still carry the URL state.
                                viewHolder.tvRightContent.setTextColor(context.getResources().getColor(R.color.blue));
                                viewHolder.tvRightContent.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        urlClickListener.urlclick(history.content);
                                    }
                                });
                            } else {
                                viewHolder.tvRightContent.setOnClickListener(null);
                                viewHolder.tvRightContent.setTextColor(context.getResources().getColor(R.color.black));
                            }
                        }
                        //同时判断是否有视频和音频,先预览视频
                        if (!TextUtils.isEmpty(history.video)) {
                            // Media preview order is video, then image; the voice block afterwards
                            // may hide both again. Both the picture and the play badge are shown
                            // for video.
                            viewHolder.ivRightPic.setVisibility(View.VISIBLE);
                            viewHolder.ivRightPlay.setVisibility(View.VISIBLE);
                            // Below API 29 Utils.showImage loads the thumbnail; from API 29 Glide
                            // loads it into a SimpleTarget that sizes the ImageView to the
                            // picture's aspect ratio.
                            if (Build.VERSION.SDK_INT < 29) {
                                Utils.showImage(context, history.videoThumb, R.drawable.ic_img_default, viewHolder.ivRightPic);
                            } else {
                                // The error drawable is ic_img_default. The target only handles a
                                // ready resource, so on failure the view keeps its previous size.
                                Glide.with(context).load(history.videoThumb).apply(new RequestOptions().error(R.drawable.ic_img_default)).into(new SimpleTarget<Drawable>() {
                                    @Override
                                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                        int width = resource.getIntrinsicWidth();
                                        int height = resource.getIntrinsicHeight();
                                        ViewGroup.LayoutParams layoutParams = viewHolder.ivRightPic.getLayoutParams();
                                        // Landscape or square pictures get a box 120dp wide,
                                        // portrait ones 90dp, with height scaled by height/width
                                        // in integer arithmetic. Example: if dip2px(120) returns
                                        // 360, a 400x300 picture gives 360 by 360*300/400 = 270
                                        // px; a 300x600 picture with dip2px(90) = 270 gives 270 by
                                        // 540 px. FIT_XY then stretches the drawable into exactly
                                        // that box.
                                        if (width >= height) {
                                            layoutParams.width = UIUtils.dip2px(context, 120);
                                            layoutParams.height = (int) (UIUtils.dip2px(context, 120) * height / width);
                                            viewHolder.ivRightPic.setLayoutParams(layoutParams);
                                            viewHolder.ivRightPic.setScaleType(ImageView.ScaleType.FIT_XY);
                                            viewHolder.ivRightPic.setImageDrawable(resource);
                                        } else {
                                            layoutParams.width = UIUtils.dip2px(context, 90);
                                            layoutParams.height = (int) (UIUtils.dip2px(context, 90) * height / width);
                                            viewHolder.ivRightPic.setLayoutParams(layoutParams);
                                            viewHolder.ivRightPic.setScaleType(ImageView.ScaleType.FIT_XY);
                                            viewHolder.ivRightPic.setImageDrawable(resource);
                                        }
                                    }
                                });
                            }
                            // Only the play badge starts VideoPlayActivity for the message's own
                            // video.
                            viewHolder.ivRightPlay.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    VideoPlayActivity.startAct(context, history.video);
                                }
                            });
                            // An empty listener replaces the image-viewer listener a recycled row
                            // may have attached to ivRightPic, so tapping a video thumbnail opens
                            // nothing.
                            viewHolder.ivRightPic.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });
                            // Long presses on the media picture report the position like the other
                            // bubble parts.
                            viewHolder.ivRightPic.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View view) {
                                    myChatLongClickListener.longclick(view, position);
                                    return false;
                                }
                            });
                        } else if (!TextUtils.isEmpty(history.imgContent)) {
                            // Image message: the picture is shown without the play badge.
                            viewHolder.ivRightPic.setVisibility(View.VISIBLE);
                            viewHolder.ivRightPlay.setVisibility(View.GONE);
                            // Same width-800 resize rule as for quoted images. Only the thumbnail
                            // uses urlStr; the viewer below receives the original imgContent
                            // values.
                            String urlStr = history.imgContent;
                            if (!TextUtils.isEmpty(history.imgContent) && history.imgContent.contains("files.app-cdn.example") && !history.imgContent.contains("x-oss-process=image")) {
                                urlStr = history.imgContent + "?x-oss-process=image/resize,w_800";
                            }
                            // Same API 29 split as for video thumbnails, with the identical 120dp
                            // or 90dp sizing in the Glide target.
                            if (Build.VERSION.SDK_INT < 29) {
                                Utils.showImage(context, urlStr, R.drawable.ic_img_default, viewHolder.ivRightPic);
                            } else {
                                Glide.with(context).load(urlStr).apply(new RequestOptions().error(R.drawable.ic_img_default)).into(new SimpleTarget<Drawable>() {
                                    @Override
                                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                        int width = resource.getIntrinsicWidth();
                                        int height = resource.getIntrinsicHeight();
                                        ViewGroup.LayoutParams layoutParams = viewHolder.ivRightPic.getLayoutParams();
                                        if (width >= height) {
                                            layoutParams.width = UIUtils.dip2px(context, 120);
                                            layoutParams.height = (int) (UIUtils.dip2px(context, 120) * height / width);
                                            viewHolder.ivRightPic.setLayoutParams(layoutParams);
                                            viewHolder.ivRightPic.setScaleType(ImageView.ScaleType.FIT_XY);
                                            viewHolder.ivRightPic.setImageDrawable(resource);
                                        } else {
                                            layoutParams.width = UIUtils.dip2px(context, 90);
                                            layoutParams.height = (int) (UIUtils.dip2px(context, 90) * height / width);
                                            viewHolder.ivRightPic.setLayoutParams(layoutParams);
                                            viewHolder.ivRightPic.setScaleType(ImageView.ScaleType.FIT_XY);
                                            viewHolder.ivRightPic.setImageDrawable(resource);
                                        }
                                    }
                                });

                            }
                            // Opening the viewer rebuilds Const.listPics from the host screen's
                            // listPic, so the viewer pages through every record in that list and
                            // starts at this one. ChartAcF.ac is used when the context is a
                            // BaseInitActivity, ChartAc.ac otherwise, and that static reference
                            // must be set.
                            viewHolder.ivRightPic.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //查看图片
                                    Const.listPics.clear();
                                    // indexOf compares records with equals and yields -1 when this
                                    // record is not in listPic; that value is passed on unchanged.
                                    int index;
                                    if (context instanceof BaseInitActivity) {
                                        index = ChartAcF.ac.listPic.indexOf(history);
                                        for (ChatHistoryResponse.ChatHistory h : ChartAcF.ac.listPic) {
                                            Const.listPics.add(h.imgContent);
                                        }
                                    } else {
                                        index = ChartAc.ac.listPic.indexOf(history);
                                        for (ChatHistoryResponse.ChatHistory h : ChartAc.ac.listPic) {
                                            Const.listPics.add(h.imgContent);
                                        }
                                    }
                                    // Only the index travels in the intent; the URLs go through
                                    // the shared static list filled above.
                                    context.startActivity(new Intent(context, ImageCheckActivity.class).putExtra("index", index));
                                }
                            });
                            viewHolder.ivRightPic.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View view) {
                                    myChatLongClickListener.longclick(view, position);
                                    return false;
                                }
                            });
                        } else {
                            viewHolder.ivRightPic.setVisibility(View.GONE);
                            viewHolder.ivRightPlay.setVisibility(View.GONE);
                        }
                        //再是判断是否是语音
                        if (!TextUtils.isEmpty(history.voice)) {
                            // Voice is checked last on this side and hides the picture and play
                            // badge outright, even when video or image fields are also set.
                            viewHolder.ivRightPic.setVisibility(View.GONE);
                            viewHolder.ivRightPlay.setVisibility(View.GONE);
                            viewHolder.tvRightTime.setVisibility(View.VISIBLE);
                            viewHolder.ivRightVoice.setVisibility(View.VISIBLE);
                            // The duration shows voiceLen followed by two quote marks, e.g. 12
                            // gives "12''". The icon is set to zfg_ic_yuyin_right_three on every
                            // bind.
                            viewHolder.tvRightTime.setText(history.voiceLen + "''");
                            viewHolder.ivRightVoice.setImageResource(R.drawable.zfg_ic_yuyin_right_three);
                            viewHolder.llRightVoice.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // isYinyong false tells the listener the tap came from the
                                    // message's own voice rather than from a quote.
                                    voiceClickListener.voice(finalConvertView, position, false);
                                }
                            });
                            viewHolder.llRightVoice.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View view) {
                                    myChatLongClickListener.longclick(view, position);
                                    return false;
                                }
                            });
                        } else {
                            // Without voice the duration and icon are hidden so a recycled voice
                            // row does not leak them.
                            viewHolder.tvRightTime.setVisibility(View.GONE);
                            viewHolder.ivRightVoice.setVisibility(View.GONE);
                        }
                    }
                    // Send status: isSend 0 hides the indicator; 1 shows ic_chat_load and runs
                    // img_animation with a linear interpolator so its rate stays constant; any
                    // other value shows ic_chat_fail. clearAnimation in the other branches stops
                    // an animation left on a recycled view.
                    if (history.isSend == 0) {
                        viewHolder.ivSendStatus.clearAnimation();
                        viewHolder.ivSendStatus.setVisibility(View.GONE);
                    } else {
                        viewHolder.ivSendStatus.setVisibility(View.VISIBLE);
                        if (history.isSend == 1) {
                            viewHolder.ivSendStatus.setImageResource(R.mipmap.ic_chat_load);
                            Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.img_animation);
                            LinearInterpolator lin = new LinearInterpolator();
                            operatingAnim.setInterpolator(lin);
                            viewHolder.ivSendStatus.setAnimation(operatingAnim);
                        } else {
                            viewHolder.ivSendStatus.clearAnimation();
                            viewHolder.ivSendStatus.setImageResource(R.mipmap.ic_chat_fail);
                        }
                    }
                    // Attached on every bind, but it only receives taps while the indicator is
                    // visible, that is when isSend is not 0.
                    viewHolder.ivSendStatus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The position is posted to the "againChat" LiveDataBus channel,
                            // whichever status is showing.
                            LiveDataBus.get().with("againChat").setValue(position);
                        }
                    });
                    // These long-click hooks are set on every right-hand bind, whatever the
                    // message type, so containers reused from another type still report this row's
                    // position.
                    viewHolder.tvRightContent.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            myChatLongClickListener.longclick(view, position);
                            return false;
                        }
                    });
                    viewHolder.llRightLinkShow.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            myChatLongClickListener.longclick(view, position);
                            return false;
                        }
                    });
                    viewHolder.llRightShow.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            myChatLongClickListener.longclick(view, position);
                            return false;
                        }
                    });
                } else {
                    // Left-hand bubble for records sent by anyone else. It mirrors the right-hand
                    // code with left views and adds the unread marker for voice.
                    viewHolder.llLeft.setVisibility(View.VISIBLE);
                    viewHolder.llRight.setVisibility(View.GONE);
                    // The unread marker starts hidden; only the voice branch below may show it.
                    viewHolder.iv_voice_read.setVisibility(View.GONE);
                    viewHolder.tvLeftName.setText(history.formUserName);
                    Utils.showImage(context, history.formUserHeadImg, R.drawable.default_head, viewHolder.ivLeftHead);
                    //引用文字或图片显示
                    if (history.citeUserChat == null) {
                        // A record without a quote hides the left quote block, which a recycled
                        // row may still be showing.
                        viewHolder.ll_left_yinyong.setVisibility(View.GONE);
                    } else {
                        // Same order as the right side: show the block, hide its media icons, then
                        // let the type branches decide what becomes visible again.
                        viewHolder.ll_left_yinyong.setVisibility(View.VISIBLE);
                        //先默认隐藏图片和语音
                        viewHolder.iv_left_pic_yinyong.setVisibility(View.GONE);
                        viewHolder.iv_left_play_yinyong.setVisibility(View.GONE);
                        viewHolder.iv_left_voice_yinyong.setVisibility(View.GONE);
                        //引用的是否是链接
                        if (!Utils.isEmpty(history.citeUserChat.msgType) && history.citeUserChat.msgType.equals("link")) {
                            viewHolder.tv_left_yinyong.setVisibility(View.VISIBLE);
                            // Link quotes include the title only when linkType is above zero.
                            if (history.citeUserChat.linkType > 0) {
                                viewHolder.tv_left_yinyong.setText(history.citeUserChat.formUserName + " : [链接消息]" + history.citeUserChat.linkTitle);
                            } else {
                                viewHolder.tv_left_yinyong.setText(history.citeUserChat.formUserName + " : [链接消息]");
                            }
                            viewHolder.tv_left_yinyong.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Same "#USERID#" and "#SOURCE#" substitution as elsewhere; a
                                    // null or empty URL is passed to WebAc untouched.
                                    String url = history.citeUserChat.linkUrl;
                                    if (!Utils.isEmpty(url) && url.contains("#USERID#")) {
                                        url = url.replace("#USERID#", MyPreferences.getInstance(context).getUserId());
                                    }
                                    if (!Utils.isEmpty(url) && url.contains("#SOURCE#")) {
                                        url = url.replace("#SOURCE#", "app");
                                    }
                                    if (context instanceof BaseInitActivity) {
                                        ((BaseInitActivity) context).mSwipeBackHelper.forward(new Intent(context, WebAc.class)
                                                .putExtra("title", "")
                                                .putExtra("url", url), 0);
                                    } else {
                                        ((BaseActivity) context).mSwipeBackHelper.forward(new Intent(context, WebAc.class)
                                                .putExtra("title", "")
                                                .putExtra("url", url), 0);
                                    }
                                }
                            });
                        } else if (!Utils.isEmpty(history.citeUserChat.msgType) && history.citeUserChat.msgType.equals("richText")) {
                            viewHolder.tv_left_yinyong.setVisibility(View.VISIBLE);
                            // Same double HTML decode as the right side, dropping U+FFFC image
                            // placeholders from the preview.
                            viewHolder.tv_left_yinyong.setText(history.citeUserChat.formUserName + " : [富文本]" + Html.fromHtml(Html.fromHtml(history.citeUserChat.richTextMsg).toString()).toString().replace("\ufffc", ""));
                            viewHolder.tv_left_yinyong.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(context, HtmlTextActivity.class);
                                    intent.putExtra("html", history.citeUserChat.richTextMsg);
                                    context.startActivity(intent);
                                }
                            });
                        } else if (!Utils.isEmpty(history.citeUserChat.msgType) && history.citeUserChat.msgType.equals("imageText")) {
                            viewHolder.tv_left_yinyong.setVisibility(View.VISIBLE);
                            // Meal-photo quotes show a fixed caption and open CantuActivity with
                            // the quoted foodImgVos, which must be Serializable at runtime.
                            viewHolder.tv_left_yinyong.setText(history.citeUserChat.formUserName + " : [餐图]");
                            viewHolder.tv_left_yinyong.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(context, CantuActivity.class);
                                    intent.putExtra("cantu", (Serializable) history.citeUserChat.foodImgVos);
                                    context.startActivity(intent);
                                }
                            });
                        } else {
                            //引用的不是链接
                            viewHolder.tv_left_yinyong.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The tap opens TextShowActivity only when the quote holds
                                    // non-empty text content with msgType null or "text".
                                    if (!TextUtils.isEmpty(history.citeUserChat.content)
                                            && ((history.citeUserChat.msgType != null && history.citeUserChat.msgType.equals("text")) || history.citeUserChat.msgType == null)) {
                                        Intent intent = new Intent(context, TextShowActivity.class);
                                        intent.putExtra("text", history.citeUserChat.content);
                                        context.startActivity(intent);
                                    }
                                }
                            });
                            // Text is shown with the sender name and a colon in front; other
                            // quotes leave the caption's visibility as it was.
                            if (!TextUtils.isEmpty(history.citeUserChat.content)
                                    && ((history.citeUserChat.msgType != null && history.citeUserChat.msgType.equals("text")) || history.citeUserChat.msgType == null)) {
                                //设置文字
                                viewHolder.tv_left_yinyong.setVisibility(View.VISIBLE);
                                // Emoji marker HTML is checked before "/:" and the plain renderer,
                                // as for the right-hand caption.
                                if (history.citeUserChat.content.contains("wechat-emoji")) {
                                    URLImageParser imageParser = new URLImageParser(viewHolder.tv_left_yinyong, viewHolder.urlDrawable);
                                    viewHolder.tv_left_yinyong.setText(Html.fromHtml(history.citeUserChat.formUserName + ":" + history.citeUserChat.content, imageParser, null));
                                } else if (history.citeUserChat.content.contains("/:")) {
                                    viewHolder.tv_left_yinyong.setText(EmojiConversionUtils.INSTANCE.getExpressionString2(context, history.citeUserChat.formUserName + ":" + history.citeUserChat.content));
                                } else {
                                    viewHolder.tv_left_yinyong.setText(EmojiConversionUtils.INSTANCE.getExpressionString(context, history.citeUserChat.formUserName + ":" + history.citeUserChat.content));
                                }
                                //判断是否是网址
                                if (RegexUtils.isURL(history.citeUserChat.content)) {
                                    // URL quotes are tinted blue and hand their content to
                                    // urlClickListener; other text is tinted R.color.six.
                                    viewHolder.tv_left_yinyong.setTextColor(context.getResources().getColor(R.color.blue));
                                    viewHolder.tv_left_yinyong.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            urlClickListener.urlclick(history.citeUserChat.content);
                                        }
                                    });
                                } else {
                                    viewHolder.tv_left_yinyong.setTextColor(context.getResources().getColor(R.color.six));
                                }
                            }
                            //引用的是否是视频或图片
                            if (!TextUtils.isEmpty(history.citeUserChat.video)) {
                                // Video wins over image for quoted media; both picture and badge
                                // start VideoPlayActivity.
                                viewHolder.iv_left_pic_yinyong.setVisibility(View.VISIBLE);
                                viewHolder.iv_left_play_yinyong.setVisibility(View.VISIBLE);
                                viewHolder.tv_left_yinyong.setText(history.citeUserChat.formUserName + ":");
                                Utils.showImage(context, history.citeUserChat.videoThumb, R.drawable.ic_img_default, viewHolder.iv_left_pic_yinyong);
                                viewHolder.iv_left_play_yinyong.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        VideoPlayActivity.startAct(context, history.citeUserChat.video);
                                    }
                                });
                                viewHolder.iv_left_pic_yinyong.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        VideoPlayActivity.startAct(context, history.citeUserChat.video);
                                    }
                                });
                            } else if (!TextUtils.isEmpty(history.citeUserChat.imgContent)) {
                                viewHolder.iv_left_pic_yinyong.setVisibility(View.VISIBLE);
                                viewHolder.iv_left_play_yinyong.setVisibility(View.GONE);
                                viewHolder.tv_left_yinyong.setText(history.citeUserChat.formUserName + ":");
                                String urlStr = history.citeUserChat.imgContent;
                                // Width-800 resize rule for the quoted thumbnail; the viewer still
                                // gets the original imgContent.
                                if (!TextUtils.isEmpty(history.citeUserChat.imgContent)
                                        && history.citeUserChat.imgContent.contains("files.app-cdn.example") && !history.citeUserChat.imgContent.contains("x-oss-process=image")) {
                                    urlStr = history.citeUserChat.imgContent + "?x-oss-process=image/resize,w_800";
                                }
                                Utils.showImage(context, urlStr, R.drawable.ic_img_default, viewHolder.iv_left_pic_yinyong);
                                viewHolder.iv_left_pic_yinyong.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The shared list is cleared and holds only the quoted
                                        // image, shown at index 0.
                                        Const.listPics.clear();
                                        Const.listPics.add(history.citeUserChat.imgContent);
                                        context.startActivity(new Intent(context, ImageCheckActivity.class).putExtra("index", 0));
                                    }
                                });
                            } else {
                                viewHolder.iv_left_pic_yinyong.setVisibility(View.GONE);
                                viewHolder.iv_left_play_yinyong.setVisibility(View.GONE);
                            }
                            //再是引用的是否是语音
                            if (!TextUtils.isEmpty(history.citeUserChat.voice)) {
                                // The voice caption replaces any earlier caption, e.g. voiceLen 5
                                // gives "name:  5  ''", and both block and caption call
                                // voiceClickListener with isYinyong true.
                                viewHolder.tv_left_yinyong.setVisibility(View.VISIBLE);
                                viewHolder.tv_left_yinyong.setText(history.citeUserChat.formUserName + ":  " + history.citeUserChat.voiceLen + "  ''");
                                viewHolder.iv_left_voice_yinyong.setVisibility(View.VISIBLE);
                                viewHolder.ll_left_yinyong.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        voiceClickListener.voice(finalConvertView, position, true);
                                    }
                                });
                                viewHolder.tv_left_yinyong.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        voiceClickListener.voice(finalConvertView, position, true);
                                    }
                                });
                            } else {
                                viewHolder.iv_left_voice_yinyong.setVisibility(View.GONE);
                            }
                        }
                    }
                    // Main content of the left bubble; each branch hides the containers it does
                    // not use before showing its own.
                    if (!Utils.isEmpty(history.msgType) && history.msgType.equals("link")) {
                        viewHolder.llLeftShow.setVisibility(View.GONE);
                        viewHolder.llLeftLinkShow.setVisibility(View.GONE);
                        viewHolder.fl_web_left.setVisibility(View.GONE);
                        viewHolder.ll_left_pinglun.setVisibility(View.GONE);
                        viewHolder.ll_can_left.setVisibility(View.GONE);
                        // linkType above zero selects the large card, otherwise the compact
                        // summary, as on the right side.
                        if (history.linkType > 0) {
                            viewHolder.ll_left_pinglun.setVisibility(View.VISIBLE);
                            viewHolder.tv_left_pingjia_title.setText(history.linkTitle);
                            viewHolder.tv_left_pingjia1.setText(history.linkDescription);
                            Utils.showImage(context, history.backdropUrl, R.drawable.link_default, viewHolder.iv_left_pingjia);
                            Utils.showImage(context, history.cornerUrl, R.mipmap.ic_launcher, viewHolder.iv_left_pingjia_logo);
                            viewHolder.ll_left_pinglun.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    String url = history.linkUrl;
                                    if (!Utils.isEmpty(url) && url.contains("#USERID#")) {
                                        url = url.replace("#USERID#", MyPreferences.getInstance(context).getUserId());
                                    }
                                    if (!Utils.isEmpty(url) && url.contains("#SOURCE#")) {
                                        url = url.replace("#SOURCE#", "app");
                                    }
                                    if (context instanceof BaseInitActivity) {
                                        ((BaseInitActivity) context).mSwipeBackHelper.forward(new Intent(context, WebAc.class)
                                                .putExtra("title", "")
                                                .putExtra("url", url), 0);
                                    } else {
                                        ((BaseActivity) context).mSwipeBackHelper.forward(new Intent(context, WebAc.class)
                                                .putExtra("title", "")
                                                .putExtra("url", url), 0);
                                    }
                                }
                            });
                            viewHolder.ll_left_pinglun.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View view) {
                                    myChatLongClickListener.longclick(view, position);
                                    return false;
                                }
                            });
                        } else {
                            // Compact summary for links with linkType zero or below, using
                            // linkCover as its image.
                            viewHolder.llLeftShow.setVisibility(View.GONE);
                            viewHolder.llLeftLinkShow.setVisibility(View.VISIBLE);
                            viewHolder.tvLinkTitle.setText(history.linkTitle);
                            viewHolder.tvLinkContent.setText(history.linkDescription);
                            Utils.showImage(context, history.linkCover, R.drawable.ic_img_default, viewHolder.ivLinkImg);
                            viewHolder.llLeftLinkShow.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    String url = history.linkUrl;
                                    if (!Utils.isEmpty(url) && url.contains("#USERID#")) {
                                        url = url.replace("#USERID#", MyPreferences.getInstance(context).getUserId());
                                    }
                                    if (!Utils.isEmpty(url) && url.contains("#SOURCE#")) {
                                        url = url.replace("#SOURCE#", "app");
                                    }
                                    if (context instanceof BaseInitActivity) {
                                        ((BaseInitActivity) context).mSwipeBackHelper.forward(new Intent(context, WebAc.class)
                                                .putExtra("title", "")
                                                .putExtra("url", url), 0);
                                    } else {
                                        ((BaseActivity) context).mSwipeBackHelper.forward(new Intent(context, WebAc.class)
                                                .putExtra("title", "")
                                                .putExtra("url", url), 0);
                                    }
                                }
                            });
                        }
                    } else if (!Utils.isEmpty(history.msgType) && history.msgType.equals("richText")) {
                        // Rich-text messages from others are shown in the left WebView; the other
                        // containers are hidden.
                        viewHolder.llLeftShow.setVisibility(View.GONE);
                        viewHolder.llLeftLinkShow.setVisibility(View.GONE);
                        viewHolder.ll_left_pinglun.setVisibility(View.GONE);
                        viewHolder.ll_can_left.setVisibility(View.GONE);
                        viewHolder.fl_web_left.setVisibility(View.VISIBLE);
                        viewHolder.arEditText_left.setVerticalScrollBarEnabled(false);
                        viewHolder.arEditText_left.setHorizontalScrollBarEnabled(false);
                        WebSettings webSettings = viewHolder.arEditText_left.getSettings();
                        // JavaScript is turned off for this left-hand WebView, while the
                        // right-hand one enables it; the viewport, overview and DOM storage
                        // settings match.
                        webSettings.setJavaScriptEnabled(false);
                        webSettings.setUseWideViewPort(true);
                        webSettings.setLoadWithOverviewMode(true);
                        webSettings.setDomStorageEnabled(true);
                        // An empty body still loads an empty document to clear what a recycled row
                        // showed.
                        if (!TextUtils.isEmpty(history.richTextMsg)) {
                            viewHolder.arEditText_left.loadDataWithBaseURL("", getHtmlData(history.richTextMsg), "text/HTML", "UTF-8", "");
                        } else {
                            viewHolder.arEditText_left.loadDataWithBaseURL("", "", "text/HTML", "UTF-8", "");
                        }
                        viewHolder.fl_web_left.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(context, HtmlTextActivity.class);
                                intent.putExtra("html", history.richTextMsg);
                                context.startActivity(intent);
                            }
                        });
                        viewHolder.fl_web_left.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                myChatLongClickListener.longclick(view, position);
                                return false;
                            }
                        });
                    } else if (!Utils.isEmpty(history.msgType) && history.msgType.equals("imageText")) {
                        viewHolder.llLeftShow.setVisibility(View.GONE);
                        viewHolder.llLeftLinkShow.setVisibility(View.GONE);
                        viewHolder.ll_left_pinglun.setVisibility(View.GONE);
                        viewHolder.fl_web_left.setVisibility(View.GONE);
                        viewHolder.ll_can_left.setVisibility(View.GONE);
                        // A null or empty foodImgVos leaves the meal container hidden, so no title
                        // or list is bound.
                        if (history.foodImgVos != null && !history.foodImgVos.isEmpty()) {
                            viewHolder.ll_can_left.setVisibility(View.VISIBLE);
                            // The title reads the first entry's dateTime only.
                            viewHolder.tv_can_title_left.setText("上传了" + history.foodImgVos.get(0).dateTime + "的餐图");
                            viewHolder.recy_can_left.setLayoutManager(new LinearLayoutManager(context));
                            viewHolder.recy_can_left.setAdapter(new RecyclerAdapter<ChatHistoryResponse.ChatHistory.FoodImg>(context, history.foodImgVos, R.layout.item_can) {
                                @Override
                                public void convert(RecycleHolder holder, ChatHistoryResponse.ChatHistory.FoodImg data, int position) {
                                    String time = "";
                                    // Same type-to-label mapping: 1 breakfast, 2 lunch, 3 extra
                                    // meal, 4 dinner, anything else an empty label.
                                    if (data.type == 1) {
                                        time = "早餐";
                                    } else if (data.type == 2) {
                                        time = "中餐";
                                    } else if (data.type == 3) {
                                        time = "加餐";
                                    } else if (data.type == 4) {
                                        time = "晚餐";
                                    }
                                    holder.t(R.id.tv_can_time, time + data.time);
                                    RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.recy_can_pic);
                                    recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
                                    recyclerView.setAdapter(new RecyclerAdapter<String>(context, data.foodImageList, R.layout.item_can_pic) {
                                        @Override
                                        public void convert(RecycleHolder holder, String data, int position) {
                                            holder.imgNet(R.id.iv_can_pic, data);
                                        }
                                    });
                                }
                            });
                            // Tapping the list opens CantuActivity with the whole foodImgVos list.
                            viewHolder.ll_can_left.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(context, CantuActivity.class);
                                    intent.putExtra("cantu", (Serializable) history.foodImgVos);
                                    context.startActivity(intent);
                                }
                            });
                            viewHolder.ll_can_left.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View view) {
                                    myChatLongClickListener.longclick(view, position);
                                    return false;
                                }
                            });
                        }
                    } else {
                        // Plain message on the left: text, media and voice share llLeftShow.
                        viewHolder.llLeftShow.setVisibility(View.VISIBLE);
                        viewHolder.llLeftLinkShow.setVisibility(View.GONE);
                        viewHolder.fl_web_left.setVisibility(View.GONE);
                        viewHolder.ll_left_pinglun.setVisibility(View.GONE);
                        viewHolder.ll_can_left.setVisibility(View.GONE);
                        // Text is hidden when content is empty or msgType is set to anything but
                        // "text".
                        if (TextUtils.isEmpty(history.content)
                                || ((history.msgType == null || !history.msgType.equals("text")) && history.msgType != null)) {
                            viewHolder.tvLeftContent.setVisibility(View.GONE);
                        } else {
                            //设置文字
                            viewHolder.tvLeftContent.setVisibility(View.VISIBLE);
                            // Emoji marker HTML first, then "/:", then the plain renderer, as on
                            // the right side.
                            if (history.content.contains("wechat-emoji")) {
                                URLImageParser imageParser = new URLImageParser(viewHolder.tvLeftContent, viewHolder.urlDrawable);
                                viewHolder.tvLeftContent.setText(Html.fromHtml(history.content, imageParser, null));
                            } else if (history.content.contains("/:")) {
                                viewHolder.tvLeftContent.setText(EmojiConversionUtils.INSTANCE.getExpressionString2(context, history.content));
                            } else {
                                viewHolder.tvLeftContent.setText(EmojiConversionUtils.INSTANCE.getExpressionString(context, history.content));
                            }
                            //判断是否是网址
                            if (RegexUtils.isURL(history.content)) {
                                // URL text is tinted blue and handed to urlClickListener;
                                // otherwise the click listener is removed and the colour reset to
                                // black for recycled rows.
                                viewHolder.tvLeftContent.setTextColor(context.getResources().getColor(R.color.blue));
                                viewHolder.tvLeftContent.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        urlClickListener.urlclick(history.content);
                                    }
                                });
                            } else {
                                viewHolder.tvLeftContent.setOnClickListener(null);
                                viewHolder.tvLeftContent.setTextColor(context.getResources().getColor(R.color.black));
                            }
                        }
                        //同时判断是否有视频和音频,先预览视频
                        if (!TextUtils.isEmpty(history.video)) {
                            // Video takes precedence over image, and the play badge is shown only
                            // for video.
                            viewHolder.ivLeftPic.setVisibility(View.VISIBLE);
                            viewHolder.ivLeftPlay.setVisibility(View.VISIBLE);
                            // Below API 29 Utils.showImage loads the thumbnail; from API 29 Glide
                            // sizes the view before setting the drawable.
                            if (Build.VERSION.SDK_INT < 29) {
                                Utils.showImage(context, history.videoThumb, R.drawable.ic_img_default, viewHolder.ivLeftPic);
                            } else {
                                Glide.with(context).load(history.videoThumb).apply(new RequestOptions().error(R.drawable.ic_img_default)).into(new SimpleTarget<Drawable>() {
                                    @Override
                                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                        int width = resource.getIntrinsicWidth();
                                        int height = resource.getIntrinsicHeight();
                                        // Same sizing as the right side: 120dp wide for landscape
                                        // or square, 90dp for portrait, height scaled by
                                        // height/width, e.g. 800x600 at 360 px width gives 270 px
                                        // height.
                                        if (width >= height) {
                                            ViewGroup.LayoutParams layoutParams = viewHolder.ivLeftPic.getLayoutParams();
                                            layoutParams.width = UIUtils.dip2px(context, 120);
                                            layoutParams.height = (int) (UIUtils.dip2px(context, 120) * height / width);
                                            viewHolder.ivLeftPic.setLayoutParams(layoutParams);
                                            viewHolder.ivLeftPic.setScaleType(ImageView.ScaleType.FIT_XY);
                                            viewHolder.ivLeftPic.setImageDrawable(resource);
                                        } else {
                                            ViewGroup.LayoutParams layoutParams = viewHolder.ivLeftPic.getLayoutParams();
                                            layoutParams.width = UIUtils.dip2px(context, 90);
                                            layoutParams.height = (int) (UIUtils.dip2px(context, 90) * height / width);
                                            viewHolder.ivLeftPic.setLayoutParams(layoutParams);
                                            viewHolder.ivLeftPic.setScaleType(ImageView.ScaleType.FIT_XY);
                                            viewHolder.ivLeftPic.setImageDrawable(resource);
                                        }
                                    }
                                });
                            }
                            // Only the play badge starts playback for a left-hand video.
                            viewHolder.ivLeftPlay.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    VideoPlayActivity.startAct(context, history.video);
                                }
                            });
                            // The empty listener replaces any image-viewer listener left by a
                            // recycled row, so tapping a video thumbnail opens nothing.
                            viewHolder.ivLeftPic.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });
                            viewHolder.ivLeftPic.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View view) {
                                    myChatLongClickListener.longclick(view, position);
                                    return false;
                                }
                            });
                        } else if (!TextUtils.isEmpty(history.imgContent)) {
                            // Image message on the left; the badge is hidden.
                            viewHolder.ivLeftPic.setVisibility(View.VISIBLE);
                            viewHolder.ivLeftPlay.setVisibility(View.GONE);
                            // Same width-800 resize rule; the viewer receives the original
                            // imgContent values.
                            String urlStr = history.imgContent;
                            if (!TextUtils.isEmpty(history.imgContent) && history.imgContent.contains("files.app-cdn.example") && !history.imgContent.contains("x-oss-process=image")) {
                                urlStr = history.imgContent + "?x-oss-process=image/resize,w_800";
                            }
                            // Same API 29 split and sizing as for left-hand video thumbnails.
                            if (Build.VERSION.SDK_INT < 29) {
                                Utils.showImage(context, urlStr, R.drawable.ic_img_default, viewHolder.ivLeftPic);
                            } else {
                                Glide.with(context).load(urlStr).apply(new RequestOptions().error(R.drawable.ic_img_default)).into(new SimpleTarget<Drawable>() {
                                    @Override
                                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                        int width = resource.getIntrinsicWidth();
                                        int height = resource.getIntrinsicHeight();
                                        if (width >= height) {
                                            ViewGroup.LayoutParams layoutParams = viewHolder.ivLeftPic.getLayoutParams();
                                            layoutParams.width = UIUtils.dip2px(context, 120);
                                            layoutParams.height = (int) (UIUtils.dip2px(context, 120) * height / width);
                                            viewHolder.ivLeftPic.setLayoutParams(layoutParams);
                                            viewHolder.ivLeftPic.setScaleType(ImageView.ScaleType.FIT_XY);
                                            viewHolder.ivLeftPic.setImageDrawable(resource);
                                        } else {
                                            ViewGroup.LayoutParams layoutParams = viewHolder.ivLeftPic.getLayoutParams();
                                            layoutParams.width = UIUtils.dip2px(context, 90);
                                            layoutParams.height = (int) (UIUtils.dip2px(context, 90) * height / width);
                                            viewHolder.ivLeftPic.setLayoutParams(layoutParams);
                                            viewHolder.ivLeftPic.setScaleType(ImageView.ScaleType.FIT_XY);
                                            viewHolder.ivLeftPic.setImageDrawable(resource);
                                        }
                                    }
                                });

                            }
                            // The viewer list is rebuilt from ChartAcF.ac or ChartAc.ac listPic,
                            // chosen by the context type, and starts at this record's index.
                            viewHolder.ivLeftPic.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //查看图片
                                    Const.listPics.clear();
                                    // indexOf uses equals and yields -1 when the record is missing
                                    // from listPic; that index is sent as is.
                                    int index;
                                    if (context instanceof BaseInitActivity) {
                                        index = ChartAcF.ac.listPic.indexOf(history);
                                        for (ChatHistoryResponse.ChatHistory h : ChartAcF.ac.listPic) {
                                            Const.listPics.add(h.imgContent);
                                        }
                                    } else {
                                        index = ChartAc.ac.listPic.indexOf(history);
                                        for (ChatHistoryResponse.ChatHistory h : ChartAc.ac.listPic) {
                                            Const.listPics.add(h.imgContent);
                                        }
                                    }
                                    context.startActivity(new Intent(context, ImageCheckActivity.class).putExtra("index", index));
                                }
                            });
                            viewHolder.ivLeftPic.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View view) {
                                    myChatLongClickListener.longclick(view, position);
                                    return false;
                                }
                            });
                        } else {
                            viewHolder.ivLeftPic.setVisibility(View.GONE);
                            viewHolder.ivLeftPlay.setVisibility(View.GONE);
                        }
                        //再是判断是否是语音
                        if (!TextUtils.isEmpty(history.voice)) {
                            // Unlike the right side, the left voice branch leaves any picture or
                            // play badge shown above in place.
                            viewHolder.tvLeftTime.setVisibility(View.VISIBLE);
                            viewHolder.ivLeftVoice.setVisibility(View.VISIBLE);
                            viewHolder.tvLeftTime.setText(history.voiceLen + "''");
                            // Duration text is voiceLen followed by two quote marks, and the icon
                            // is reset to zfg_ic_yuyin_three on every bind.
                            viewHolder.ivLeftVoice.setImageResource(R.drawable.zfg_ic_yuyin_three);
                            viewHolder.llLeftVoice.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // isYinyong false marks the message's own voice rather than a
                                    // quote's.
                                    voiceClickListener.voice(finalConvertView, position, false);
                                }
                            });
                            viewHolder.llLeftVoice.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View view) {
                                    myChatLongClickListener.longclick(view, position);
                                    return false;
                                }
                            });
                            // Unread marker: read "0" shows it, "1" or empty hides it, and any
                            // other value keeps the GONE set at the start of the left branch.
                            if (TextUtils.isEmpty(history.read)) {
                                viewHolder.iv_voice_read.setVisibility(View.GONE);
                            } else if (history.read.equals("1")) {
                                viewHolder.iv_voice_read.setVisibility(View.GONE);
                            } else if (history.read.equals("0")) {
                                viewHolder.iv_voice_read.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Without voice the duration, icon and unread marker are all hidden
                            // for recycled rows.
                            viewHolder.tvLeftTime.setVisibility(View.GONE);
                            viewHolder.ivLeftVoice.setVisibility(View.GONE);
                            viewHolder.iv_voice_read.setVisibility(View.GONE);
                        }
                    }
                    // These long-click hooks are set on every left-hand bind regardless of type,
                    // so reused containers report this row's position.
                    viewHolder.tvLeftContent.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            myChatLongClickListener.longclick(view, position);
                            return false;
                        }
                    });
                    viewHolder.llLeftLinkShow.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            myChatLongClickListener.longclick(view, position);
                            return false;
                        }
                    });
                    viewHolder.llLeftShow.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            myChatLongClickListener.longclick(view, position);
                            return false;
                        }
                    });
                }
            }
        }
        // The same view that came in, or the newly inflated one, is returned with its holder still
        // attached as the tag.
        return view;
    }

    /**
     * Wraps a body fragment in a minimal page. The fragment is inserted as-is without escaping,
     * e.g. "<p>hi</p>" becomes head + "<p>hi</p>" + "</body></html>".
     */
    private String getHtmlData(String bodyHTML) {
        // The viewport is the device width at 0.7 initial scale with user zoom off, and the style
        // caps images at the container width while keeping their aspect ratio.
        String head = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=0.7, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head><body>";
        String end = "</body></html>";
        String html = head + bodyHTML + end;
        return html;
    }

    /**
     * Caches the child views of item_chart so getView looks each up only once per inflated row.
     * Groups cover the left and right bubbles, the recall notice, send status, quotes, link cards,
     * rich text and meal photos.
     */
    class ViewHolder {
        TextView tvTime, tvLeftTime, tvRightTime;
        LinearLayout llLeft, llLeftShow, llLeftLinkShow;
        RoundImageView ivLeftHead;
        TextView tvLeftName, tvLeftContent, tvLinkTitle, tvLinkContent;
        ImageView ivLeftVoice, iv_voice_read;
        RoundImageView ivLeftPic;
        ImageView ivLinkImg;
        ImageView ivLeftPlay;
        LinearLayout llLeftVoice;

        LinearLayout llRight, llRightShow, llRightLinkShow;
        RoundImageView ivRightHead;
        TextView tvRightName, tvRightContent, tvRightLinkTitle, tvRightLinkContent;
        ImageView ivRightVoice;
        LinearLayout llRightVoice;
        RoundImageView ivRightPic;
        ImageView ivRightLinkImg;
        ImageView ivRightPlay;

        //撤回的布局
        LinearLayout llChehui;
        TextView tvChehui;
        TextView tvEditAgain;

        /**
         * Shown only on the right side; its image and animation follow isSend.
         */
        ImageView ivSendStatus;

        //图片的引用
        LinearLayout ll_left_yinyong, ll_right_yinyong;
        TextView tv_left_yinyong, tv_right_yinyong;
        ImageView iv_left_play_yinyong, iv_right_play_yinyong;
        RoundImageView iv_left_pic_yinyong, iv_right_pic_yinyong;
        ImageView iv_left_voice_yinyong, iv_right_voice_yinyong;

        //链接的主展示
        LinearLayout ll_left_pinglun, ll_right_pinglun;
        TextView tv_left_pingjia_title, tv_left_pingjia1, tv_left_pingjia2, tv_right_pingjia_title, tv_right_pingjia1, tv_right_pingjia2;
        ImageView iv_left_pingjia, iv_right_pingjia;
        CircularImage iv_left_pingjia_logo, iv_right_pingjia_logo;

        //富文本
        WebView arEditText_left, arEditText_right;
        ClickableFrameLayout fl_web_left, fl_web_right;

        //餐图
        ClickableLinearLayout ll_can_left, ll_can_right;
        TextView tv_can_title_left, tv_can_title_right;
        RecyclerView recy_can_left, recy_can_right;

        /**
         * Created once per holder and passed into each URLImageParser built for this row.
         */
        URLDrawable urlDrawable;
    }

    /**
     * Html.ImageGetter that hands Html.fromHtml an empty URLDrawable at once and fills it when the
     * image arrives, then re-sets the TextView's text so the spans are laid out again.
     */
    public class URLImageParser implements Html.ImageGetter {
        URLDrawable urlDrawable;
        TextView mTextView;

        public URLImageParser(TextView textView, URLDrawable urlDrawable) {
            mTextView = textView;
            this.urlDrawable = urlDrawable;
        }

        @Override
        public Drawable getDrawable(String source) {
            // A fresh drawable per image source, so several images in one string each keep their
            // own bitmap. loadImage runs asynchronously on the singleton set up in the adapter
            // constructor.
            final URLDrawable urlDrawable = new URLDrawable();
            //使用ImageLoader的loadImage
            ImageLoader.getInstance().loadImage(source, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Only success is handled; a failed load leaves the drawable without a bitmap
                    // and with zero bounds, so nothing is drawn.
                    int width = loadedImage.getWidth();
                    int height = loadedImage.getHeight();
                    // The target size is a fixed 50 by 50 pixels, not scaled by screen density.
                    float newWidth = 50;

                    float newHeight = 50;
                    //计算缩放比例
                    float scaleWidth = (newWidth) / width;
                    // Independent x and y factors force every image to 50x50 regardless of aspect
                    // ratio, e.g. 100x200 gives factors 0.5 and 0.25, and both reach 50x50.
                    float scaleHeight = (newHeight) / height;
                    //取得想要缩放的matrix参数
                    Matrix matrix = new Matrix();
                    // postScale on an identity matrix gives a pure scale, which createBitmap
                    // applies with filtering.
                    matrix.postScale(scaleWidth, scaleHeight);
                    //得到新的图片
                    Bitmap bitmap = Bitmap.createBitmap(loadedImage, 0, 0, width, height, matrix, true);

                    // The bounds must match the scaled bitmap, because the image span takes its
                    // size from getBounds; they stay zero until this runs.
                    urlDrawable.bitmap = bitmap;
                    urlDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    // invalidate only redraws; setting the same text again makes the TextView
                    // measure the spans afresh so the image takes its new space.
                    mTextView.invalidate();
                    mTextView.setText(mTextView.getText());
                }
            });
            // Returned before loading finishes, so the first layout reserves no room for the
            // image.
            return urlDrawable;
        }
    }

    /**
     * BitmapDrawable whose bitmap is assigned later by URLImageParser. draw paints that bitmap at
     * the canvas origin with the drawable's paint.
     */
    public class URLDrawable extends BitmapDrawable {
        protected Bitmap bitmap;

        @Override
        public void draw(Canvas canvas) {
            // A null bitmap, before loading or after a failed load, draws nothing.
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, 0, 0, getPaint());
            }
        }
    }

    /**
     * Receives the content of message or quote text that RegexUtils.isURL accepts. getView calls
     * it without a null check, so it must be set before such rows can be tapped.
     */
    public UrlClickListener urlClickListener;

    public void setUrlClickListener(UrlClickListener urlClickListener) {
        this.urlClickListener = urlClickListener;
    }

    public interface UrlClickListener {
        void urlclick(String url);
    }

    /**
     * Receives the position of a recalled text message when the user taps re-edit; getView skips
     * the call when this is null.
     */
    public EditAgainListener editAgainListener;

    public void setEditAgainListener(EditAgainListener editAgainListener) {
        this.editAgainListener = editAgainListener;
    }

    public interface EditAgainListener {
        void click(int position);
    }

    /**
     * Called for voice taps with the row view, the position and isYinyong true for a quoted voice
     * or false for the message's own voice. getView calls it without a null check.
     */
    public VoiceClickListener voiceClickListener;

    public void setVoiceClickListener(VoiceClickListener voiceClickListener) {
        this.voiceClickListener = voiceClickListener;
    }

    public interface VoiceClickListener {
        void voice(View view, int position, boolean isYinyong);
    }

    /**
     * Called for every long press the adapter wires up, with the pressed view and position. The
     * hooks return false, so the ordinary click listener still runs, and getView calls it without
     * a null check.
     */
    public MyChatLongClickListener myChatLongClickListener;

    public void setMyChatLongClickListener(MyChatLongClickListener myChatLongClickListener) {
        this.myChatLongClickListener = myChatLongClickListener;
    }

    public interface MyChatLongClickListener {
        void longclick(View view, int position);
    }
}
