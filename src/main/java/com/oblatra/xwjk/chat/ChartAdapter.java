/*
 * Binds a list of chat messages to rows of the item_chart layout. Each message goes in a
 * right-hand panel when its sender id equals the stored user id, and in a left-hand panel
 * otherwise. Within a panel, text, a video thumbnail with play button or an image, and a voice
 * length are each shown or hidden on their own. Text holding the "wechat-emoji" marker is rendered
 * as HTML whose images URLImageParser fetches through the shared ImageLoader into URLDrawable
 * placeholders; other text goes through EmojiConversionUtils. Taps on URL text reach the listener
 * given to setUrlClickListener, while taps on media open other activities through the context's
 * mSwipeBackHelper.
 */
package com.oblatra.xwjk.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.activity.BaseFragmentActivity;
import com.oblatra.xwjk.activity.ImageCheckActivity;
import com.oblatra.xwjk.kroom.VideoListActivity2;
import com.oblatra.xwjk.net.Const;
import com.oblatra.xwjk.response.ChartResponse;
import com.oblatra.xwjk.tools.MyPreferences;
import com.blankj.utilcode.util.RegexUtils;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.CircularImage;
import com.oblatra.xwjk.view.emoji.EmojiConversionUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class ChartAdapter extends BaseAdapter {
    /**
     * Used for inflation, resources, preferences and starting activities. Video taps cast it to
     * BaseActivity, and image taps cast it to BaseFragmentActivity or BaseActivity, so it must be
     * one of those.
     */
    private Context context;
    /**
     * Holds the caller's list by reference. getCount reads its size without a null check, so it
     * must be non-null whenever the list view asks for rows.
     */
    private List<ChartResponse.ChartMsg> list;
    private LayoutInflater inflater;

    public ChartAdapter(Context context, List<ChartResponse.ChartMsg> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
        // Initialises the process-wide ImageLoader singleton with a default configuration each
        // time an adapter is built. URLImageParser.getDrawable loads through that same singleton,
        // so this must run before any emoji HTML is bound.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
    }

    @Override
    public int getCount() {
        // One row per message, including messages with no text or media at all.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so a message's id shifts when messages are inserted before it.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled one is offered; its child views are looked up
        // once and cached in a ViewHolder stored as the view's tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_chart, null);
            holder = new ViewHolder();
            holder.llLeftShow = (LinearLayout) convertView.findViewById(R.id.layout_left_show);
            holder.llRightShow = (LinearLayout) convertView.findViewById(R.id.layout_right_show);
            holder.llLeft = (LinearLayout) convertView.findViewById(R.id.ll_left);
            holder.llRight = (LinearLayout) convertView.findViewById(R.id.ll_right);
            holder.ivLeftHead = (CircularImage) convertView.findViewById(R.id.iv_left_head);
            holder.ivRightHead = (CircularImage) convertView.findViewById(R.id.iv_right_head);
            holder.tvLeftName = (TextView) convertView.findViewById(R.id.tv_left_name);
            holder.tvLeftContent = (TextView) convertView.findViewById(R.id.tv_left_content);
            holder.tvLeftTime = (TextView) convertView.findViewById(R.id.tv_left_time);
            holder.tvRightName = (TextView) convertView.findViewById(R.id.tv_right_name);
            holder.tvRightContent = (TextView) convertView.findViewById(R.id.tv_right_content);
            holder.tvRightTime = (TextView) convertView.findViewById(R.id.tv_right_time);
            holder.ivLeftPic = (ImageView) convertView.findViewById(R.id.iv_left_pic);
            holder.ivLeftVoice = (ImageView) convertView.findViewById(R.id.iv_left_voice);
            holder.ivRightPic = (ImageView) convertView.findViewById(R.id.iv_right_pic);
            holder.ivRightVoice = (ImageView) convertView.findViewById(R.id.iv_right_voice);
            holder.ivLeftPlay = (ImageView) convertView.findViewById(R.id.iv_left_play);
            holder.ivRightPlay = (ImageView) convertView.findViewById(R.id.iv_right_play);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            // One placeholder per row, handed to each URLImageParser built for this row's text.
            holder.urlDrawable = new URLDrawable();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (list != null) {
            final ChartResponse.ChartMsg data = list.get(position);
            // The timestamp line is filled for every message, on either side.
            holder.tvTime.setText(data.sendtime);
            // The sender match picks the side. Own messages use only the right-hand views, others
            // only the left-hand ones, and the unused side is set to GONE.
            if (MyPreferences.getInstance(context).getUserId().equals(data.sid)) {
                holder.llLeft.setVisibility(View.GONE);
                holder.llRight.setVisibility(View.VISIBLE);
                holder.tvRightName.setText(data.sname);
                Utils.showImage(context, data.sheadimg, R.drawable.default_head, holder.ivRightHead);
                // A null or empty msg hides the text view; otherwise it is shown and filled by one
                // of two renderers.
                if (!TextUtils.isEmpty(data.msg)) {
                    holder.tvRightContent.setVisibility(View.VISIBLE);
                    // Messages containing "wechat-emoji" are parsed as HTML, and URLImageParser
                    // fetches each img tag's source. The text first appears with empty image slots
                    // that fill in once loading finishes.
                    if (data.msg.contains("wechat-emoji")) {
                        URLImageParser p = new URLImageParser(holder.tvRightContent, holder.urlDrawable);
                        holder.tvRightContent.setText(Html.fromHtml(data.msg, p, null));
                    } else {
                        holder.tvRightContent.setText(EmojiConversionUtils.INSTANCE.getExpressionString(context, data.msg.replace("\n","<br />")));
                    }
                    // When the whole msg matches RegexUtils.isURL, the text turns blue and a tap
                    // passes the raw msg to urlClickListener, which must have been set by then.
                    if (RegexUtils.isURL(data.msg)) {
                        holder.tvRightContent.setTextColor(context.getResources().getColor(R.color.blue));
                        holder.tvRightContent.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                urlClickListener.urlclick(data.msg);
                            }
                        });
                    } else {
                        holder.tvRightContent.setTextColor(context.getResources().getColor(R.color.black));
                        // Clearing the listener stops a recycled row from still opening an earlier
                        // message's URL.
                        holder.tvRightContent.setOnClickListener(null);
                    }
                } else {
                    holder.tvRightContent.setVisibility(View.GONE);
                }
                // Video takes precedence over image. When both fields are set, only the
                // video_thumb picture and the play icon show, and only the play icon reacts,
                // opening VideoListActivity2 with the video URL and collect set to true.
                if (!TextUtils.isEmpty(data.video)) {
                    holder.ivRightPic.setVisibility(View.VISIBLE);
                    holder.ivRightPlay.setVisibility(View.VISIBLE);
                    Utils.showImage(context, data.video_thumb, R.drawable.no_banner, holder.ivRightPic);
                    // The picture's listener is cleared because a recycled row may still hold an
                    // image-viewer handler.
                    holder.ivRightPic.setOnClickListener(null);
                    holder.ivRightPlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((BaseActivity) context).mSwipeBackHelper.forward(new Intent(context, VideoListActivity2.class).putExtra("collect", true).putExtra("url", data.video));
                        }
                    });
                } else if (!TextUtils.isEmpty(data.image)) {
                    holder.ivRightPic.setVisibility(View.VISIBLE);
                    holder.ivRightPlay.setVisibility(View.GONE);
                    Utils.showImage(context, data.image, R.drawable.no_banner, holder.ivRightPic);
                    holder.ivRightPic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Builds the gallery for ImageCheckActivity. index is this message's
                            // position in the listPic list reached through ChartAc.ac, and
                            // Const.listPics is refilled with those messages' image URLs in the
                            // same order, so index points at the tapped picture. For example, if
                            // listPic holds three messages and this is the second, index is 1 and
                            // Const.listPics gets their three URLs; indexOf gives -1 when the
                            // message is absent.
                            int index = ChartAc.ac.listPic.indexOf(data);
                            Const.listPics.clear();
                            for (ChartResponse.ChartMsg chartMsg : ChartAc.ac.listPic) {
                                Const.listPics.add(chartMsg.image);
                            }
                            // The swipe-back helper is taken from whichever base activity type the
                            // context turns out to be.
                            if (context instanceof BaseFragmentActivity) {
                                ((BaseFragmentActivity) context).mSwipeBackHelper.forward(new Intent(context, ImageCheckActivity.class).putExtra("index", index));
                            } else {
                                ((BaseActivity) context).mSwipeBackHelper.forward(new Intent(context, ImageCheckActivity.class).putExtra("index", index));
                            }
                        }
                    });
                } else {
                    holder.ivRightPic.setVisibility(View.GONE);
                    holder.ivRightPlay.setVisibility(View.GONE);
                }
                // Voice is handled separately from text and media. voice_len is shown with two
                // apostrophes appended, so a length of 12 reads 12''; only a fixed speaker icon is
                // set.
                if (!TextUtils.isEmpty(data.voice)) {
                    holder.tvRightTime.setVisibility(View.VISIBLE);
                    holder.ivRightVoice.setVisibility(View.VISIBLE);
                    holder.tvRightTime.setText(data.voice_len + "''");
                    //设置语音
                    holder.ivRightVoice.setImageResource(R.drawable.zfg_ic_yuyin_right_three);
                } else {
                    holder.tvRightTime.setVisibility(View.GONE);
                    holder.ivRightVoice.setVisibility(View.GONE);
                }
            } else {
                // Incoming messages mirror the outgoing branch on the left-hand views, differing
                // only in the voice icon drawable.
                holder.llLeft.setVisibility(View.VISIBLE);
                holder.llRight.setVisibility(View.GONE);
                holder.tvLeftName.setText(data.sname);
                Utils.showImage(context, data.sheadimg, R.drawable.default_head, holder.ivLeftHead);
                if (!TextUtils.isEmpty(data.msg)) {
                    holder.tvLeftContent.setVisibility(View.VISIBLE);
                    if (data.msg.contains("wechat-emoji")) {
                        URLImageParser p = new URLImageParser(holder.tvLeftContent, holder.urlDrawable);
                        holder.tvLeftContent.setText(Html.fromHtml(data.msg, p, null));
                    } else {
                        holder.tvLeftContent.setText(EmojiConversionUtils.INSTANCE.getExpressionString(context, data.msg.replace("\n","<br />")));
                    }
                    if (RegexUtils.isURL(data.msg)) {
                        holder.tvLeftContent.setTextColor(context.getResources().getColor(R.color.blue));
                        holder.tvLeftContent.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                urlClickListener.urlclick(data.msg);
                            }
                        });
                    } else {
                        holder.tvLeftContent.setTextColor(context.getResources().getColor(R.color.black));
                        holder.tvLeftContent.setOnClickListener(null);
                    }
                } else {
                    holder.tvLeftContent.setVisibility(View.GONE);
                }
                // Same precedence as on the right: video first, then image, else both hidden.
                if (!TextUtils.isEmpty(data.video)) {
                    holder.ivLeftPic.setVisibility(View.VISIBLE);
                    holder.ivLeftPlay.setVisibility(View.VISIBLE);
                    Utils.showImage(context, data.video_thumb, R.drawable.no_banner, holder.ivLeftPic);
                    holder.ivLeftPic.setOnClickListener(null);
                    holder.ivLeftPlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((BaseActivity) context).mSwipeBackHelper.forward(new Intent(context, VideoListActivity2.class).putExtra("collect", true).putExtra("url", data.video));
                        }
                    });
                } else if (!TextUtils.isEmpty(data.image)) {
                    holder.ivLeftPic.setVisibility(View.VISIBLE);
                    holder.ivLeftPlay.setVisibility(View.GONE);
                    Utils.showImage(context, data.image, R.drawable.no_banner, holder.ivLeftPic);
                    holder.ivLeftPic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same gallery rebuild as the right-hand image tap, indexed against
                            // the same listPic list.
                            int index = ChartAc.ac.listPic.indexOf(data);
                            Const.listPics.clear();
                            for (ChartResponse.ChartMsg chartMsg : ChartAc.ac.listPic) {
                                Const.listPics.add(chartMsg.image);
                            }
                            if (context instanceof BaseFragmentActivity) {
                                ((BaseFragmentActivity) context).mSwipeBackHelper.forward(new Intent(context, ImageCheckActivity.class).putExtra("index", index));
                            } else {
                                ((BaseActivity) context).mSwipeBackHelper.forward(new Intent(context, ImageCheckActivity.class).putExtra("index", index));
                            }
                        }
                    });
                } else {
                    holder.ivLeftPic.setVisibility(View.GONE);
                    holder.ivLeftPlay.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(data.voice)) {
                    holder.tvLeftTime.setVisibility(View.VISIBLE);
                    holder.ivLeftVoice.setVisibility(View.VISIBLE);
                    holder.tvLeftTime.setText(data.voice_len + "''");
                    //设置语音
                    holder.ivLeftVoice.setImageResource(R.drawable.zfg_ic_yuyin_three);
                } else {
                    holder.tvLeftTime.setVisibility(View.GONE);
                    holder.ivLeftVoice.setVisibility(View.GONE);
                }
            }
        }
        return convertView;
    }

    /**
     * Child views of one row, found once per inflated row and reused whenever that row is
     * recycled.
     */
    class ViewHolder {
        TextView tvTime;
        TextView tvLeftName;
        TextView tvRightName;
        TextView tvLeftTime;
        TextView tvRightTime;
        TextView tvLeftContent;
        /**
         * Given to URLImageParser for this row's HTML text.
         */
        URLDrawable urlDrawable;
        TextView tvRightContent;
        ImageView ivLeftPic;
        ImageView ivRightPic;
        ImageView ivLeftPlay;
        ImageView ivRightPlay;
        ImageView ivLeftVoice;
        ImageView ivRightVoice;
        CircularImage ivLeftHead;
        CircularImage ivRightHead;
        LinearLayout llLeftShow;
        LinearLayout llRightShow;
        LinearLayout llLeft;
        LinearLayout llRight;
    }

    /**
     * Image source for emoji HTML. Html.fromHtml calls getDrawable once per img tag and draws
     * whatever drawable it gets back, so images are supplied as empty placeholders and filled in
     * asynchronously.
     */
    public class URLImageParser implements Html.ImageGetter {
        TextView mTextView;
        URLDrawable urlDrawable;

        public URLImageParser(TextView t, URLDrawable urlDrawable) {
            this.mTextView = t;
            this.urlDrawable = urlDrawable;
        }

        @Override
        public Drawable getDrawable(String source) {
            // A new drawable is created for each img source and returned at once with no bitmap
            // and zero bounds, so it takes no space and draws nothing until the load completes.
            final URLDrawable urlDrawable = new URLDrawable();
            ImageLoader.getInstance().loadImage(source, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The loaded bitmap is scaled to about 50 by 50 pixels whatever its shape. A
                    // 100 by 200 image gets factors 0.5 and 0.25 and comes out 50 by 50, so the
                    // aspect ratio is not kept.
                    float maxSize = 50;
                    int width = loadedImage.getWidth();
                    int height = loadedImage.getHeight();
                    float scaleWidth = maxSize / width;
                    float scaleHeight = maxSize / height;
                    Matrix matrix = new Matrix();
                    matrix.postScale(scaleWidth, scaleHeight);
                    Bitmap resizedBitmap = Bitmap.createBitmap(loadedImage, 0, 0, width, height, matrix, true);
                    urlDrawable.bitmap = resizedBitmap;
                    // The bounds come from the resized bitmap, so the span reserves that much
                    // space on the next layout.
                    urlDrawable.setBounds(0, 0, resizedBitmap.getWidth(), resizedBitmap.getHeight());
                    // Setting the same text again makes the TextView measure its image spans anew
                    // with the new bounds. invalidate alone would redraw without giving the image
                    // room.
                    mTextView.invalidate();
                    mTextView.setText(mTextView.getText());
                }
            });
            return urlDrawable;
        }
    }

    /**
     * Placeholder whose bitmap URLImageParser fills in later. draw paints it at canvas position
     * 0,0 with the drawable's paint, and paints nothing while it is still null.
     */
    public class URLDrawable extends BitmapDrawable {
        protected Bitmap bitmap;

        @Override
        public void draw(Canvas canvas) {
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, 0, 0, getPaint());
            }
        }
    }


    /**
     * Receives the full msg text of URL messages tapped in either panel.
     */
    public UrlClickListener urlClickListener;

    public void setUrlClickListener(UrlClickListener urlClickListener) {
        this.urlClickListener = urlClickListener;
    }

    /**
     * Callback for taps on messages whose whole text is a URL.
     */
    public interface UrlClickListener {
        void urlclick(String url);
    }

}
