/*
 * Binds live-session comments to rows with an avatar, a name, a time and content text. Content
 * holding "wechat-emoji" markup is parsed as HTML through URLImageParser, which returns an empty
 * URLDrawable at once and fills it after ImageLoader fetches the image, then re-sets the text so
 * it is laid out again. Other content goes through the emoji converter. Content that is a URL is
 * coloured and forwards taps to the UrlClickListener, which must be set before such a row is
 * tapped.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.response.LiveCommentResponse;
import com.blankj.utilcode.util.RegexUtils;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.CircularImage;
import com.oblatra.xwjk.view.emoji.EmojiConversionUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class AdapterLiveComment extends BaseAdapter {

    private Context context;
    private List<LiveCommentResponse.LiveComment> list;
    private LayoutInflater inflater;
    /**
     * Public and may stay null; it is only read when a URL comment is tapped.
     */
    public UrlClickListener urlClickListener;

    public interface UrlClickListener {
        void urlclick(String url);
    }

    public void setUrlClickListener(UrlClickListener urlClickListener) {
        this.urlClickListener = urlClickListener;
    }

    public AdapterLiveComment(Context context, List<LiveCommentResponse.LiveComment> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
        // Initialises the shared ImageLoader singleton with default settings, which URLImageParser
        // relies on before calling loadImage.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));// 初始化ImageLoader
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public LiveCommentResponse.LiveComment getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_live_comment, null);
            holder.ivHead = (CircularImage) convertView.findViewById(R.id.iv_adapter_live_comment_head);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_adapter_live_comment_name);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_adapter_live_comment_time);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_adapter_live_comment_content);
            holder.urlDrawable = new URLDrawable();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final LiveCommentResponse.LiveComment data = getItem(position);
        Utils.showImage(context, data.headimg, R.drawable.default_head, holder.ivHead);
        holder.tvName.setText(data.realname);
        holder.tvTime.setText(data.create_time);

        // 评论图片处理
        if (data.content.contains("wechat-emoji")) {
            // Html.fromHtml calls the parser's getDrawable once for each image tag in the content.
            URLImageParser p = new URLImageParser(holder.tvContent, holder.urlDrawable);
            CharSequence sp = Html.fromHtml(data.content, p, null);
            holder.tvContent.setText(sp);
        } else {
            holder.tvContent.setText(EmojiConversionUtils.INSTANCE.getExpressionString(context, data.content.replace("\n", "<br />")));
        }

        // 评论链接处理
        if (RegexUtils.isURL(data.content)) {
            // When RegexUtils accepts the content as a URL, the whole content string is what the
            // listener receives.
            holder.tvContent.setTextColor(context.getResources().getColor(R.color.blue));

            // 评论链接点击事件
            holder.tvContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    urlClickListener.urlclick(data.content);
                }
            });
        } else {
            holder.tvContent.setTextColor(context.getResources().getColor(R.color.three));
            // Colour and listener are reset for other rows because a recycled TextView may still
            // carry a previous link's colour and handler.
            holder.tvContent.setOnClickListener(null);
        }
        return convertView;
    }

    /**
     * urlDrawable is created once per inflated row and handed to each URLImageParser built for
     * that row.
     */
    class ViewHolder {
        CircularImage ivHead;//头像
        TextView tvName;//姓名
        TextView tvTime;//时间
        TextView tvContent;//内容
        URLDrawable urlDrawable;
    }



    // 评论图片处理
    public class URLImageParser implements Html.ImageGetter {
        TextView mTextView;
        URLDrawable urlDrawable;

        public URLImageParser(TextView t, URLDrawable mDrawable) {
            this.mTextView = t;
            this.urlDrawable = mDrawable;
        }

        @Override
        public Drawable getDrawable(String source) {
            // Each image source gets its own drawable, which Html embeds immediately; it draws
            // nothing and has empty bounds until the load finishes.
            final URLDrawable urlDrawable = new URLDrawable();
            ImageLoader.getInstance().loadImage(source, new SimpleImageLoadingListener() {

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Scales the loaded bitmap to 50 by 50 regardless of aspect ratio: a 100x80
                    // image gives factors 0.5 and 0.625, both yielding 50 pixels.
                    int width = loadedImage.getWidth();
                    int height = loadedImage.getHeight();
                    int newWidth = 50;
                    int newHeight = 50;
                    float scaleWidth = ((float) newWidth) / width;
                    float scaleHeight = ((float) newHeight) / height;
                    Matrix matrix = new Matrix();
                    matrix.postScale(scaleWidth, scaleHeight);
                    Bitmap newbm = Bitmap.createBitmap(loadedImage, 0, 0, width, height, matrix, true);
                    urlDrawable.bitmap = newbm;
                    // Bounds must be set so the image span takes up room; re-setting the same text
                    // makes the TextView lay out again with the new size, while invalidate alone
                    // only redraws.
                    urlDrawable.setBounds(0, 0, newbm.getWidth(), newbm.getHeight());
                    mTextView.invalidate();
                    mTextView.setText(mTextView.getText());
                }
            });
            return urlDrawable;
        }
    }

    /**
     * A BitmapDrawable whose bitmap is filled in after loading; until then draw paints nothing.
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
}
