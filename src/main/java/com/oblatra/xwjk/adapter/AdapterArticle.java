/*
 * Renders an article list in which each item's imgs_style picks one of three layouts: 0 and 1 use
 * the small-image layout, 2 the big-image layout and 3 a grid of cover images bound by
 * AdapterArticlePics. Every layout shows title, author, a comment count that turns red with an
 * icon above 100, and the formatted time. getItemViewType parses imgs_style, and ListView hands
 * getView only recycled views of the same type, so the tag's holder always matches the layout
 * being bound. The holder for the row in progress sits in one of three shared fields, which
 * getView sets before use.
 */
package com.oblatra.xwjk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragmentActivity;
import com.oblatra.xwjk.kroom.ArticleDetailsActivity;
import com.oblatra.xwjk.response.ArticleListResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.CustomGridView;

import java.util.List;

@SuppressLint("InflateParams")
public class AdapterArticle extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    private List<ArticleListResponse.ArticleList> list;

    /**
     * Each call assigns the field for its own type before reading it, so these hold the current
     * row's views only during that getView call.
     */
    private ViewHolder holderLeft, holderBig, holderMany;

    public AdapterArticle(Context context, List<ArticleListResponse.ArticleList> list) {
        this.context = context;

        inflater = LayoutInflater.from(context);

        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ArticleListResponse.ArticleList getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Four types match imgs_style values 0 to 3; getItemViewType must stay within that range for
     * ListView's recycling.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Parses the string on every call, for example "2" gives type 2, the big layout; a
        // non-numeric value throws NumberFormatException.
        return Integer.valueOf(getItem(position).imgs_style);
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        // Types 0 and 1 inflate the same layout but count as separate view types, so each is
        // recycled only into rows of the same number.
        if (convertView == null) {
            if (type == 0 || type == 1) {
                holderLeft = new ViewHolder();
                convertView = inflater.inflate(R.layout.adapter_article_small, null);
                holderLeft.ivSmall = (ImageView) convertView.findViewById(R.id.iv_adapter_article_small);
                holderLeft.tvTitle = (TextView) convertView.findViewById(R.id.tv_adapter_article_title);
                holderLeft.tvResource = (TextView) convertView.findViewById(R.id.tv_adapter_article_resource);
                holderLeft.tvComment = (TextView) convertView.findViewById(R.id.tv_adapter_article_comment);
                holderLeft.tvTime = (TextView) convertView.findViewById(R.id.tv_adapter_article_time);

                convertView.setTag(holderLeft);
            } else if (type == 2) {
                holderBig = new ViewHolder();
                convertView = inflater.inflate(R.layout.adapter_article_big, null);
                holderBig.ivBig = (ImageView) convertView.findViewById(R.id.iv_adapter_article_big);
                holderBig.tvTitle = (TextView) convertView.findViewById(R.id.tv_adapter_article_title);
                holderBig.tvResource = (TextView) convertView.findViewById(R.id.tv_adapter_article_resource);
                holderBig.tvComment = (TextView) convertView.findViewById(R.id.tv_adapter_article_comment);
                holderBig.tvTime = (TextView) convertView.findViewById(R.id.tv_adapter_article_time);

                convertView.setTag(holderBig);
            } else if (type == 3) {
                holderMany = new ViewHolder();
                convertView = inflater.inflate(R.layout.adapter_article_three, null);
                holderMany.mgvImage = (CustomGridView) convertView.findViewById(R.id.mgv_adapter_article_three);
                holderMany.tvTitle = (TextView) convertView.findViewById(R.id.tv_adapter_article_title);
                holderMany.tvResource = (TextView) convertView.findViewById(R.id.tv_adapter_article_resource);
                holderMany.tvComment = (TextView) convertView.findViewById(R.id.tv_adapter_article_comment);
                holderMany.tvTime = (TextView) convertView.findViewById(R.id.tv_adapter_article_time);

                convertView.setTag(holderMany);
            }
        } else {
            // The recycled view was built for this same type, so its tag holds the matching holder
            // with the right image field filled.
            if (type == 0 || type == 1) {
                holderLeft = (ViewHolder) convertView.getTag();
            } else if (type == 2) {
                holderBig = (ViewHolder) convertView.getTag();
            } else if (type == 3) {
                holderMany = (ViewHolder) convertView.getTag();
            }
        }

        final ArticleListResponse.ArticleList data = getItem(position);
        if (type == 0 || type == 1) {
            // For types 0 to 2, an empty coverimg shows the placeholder.
            Utils.showImage(context, data.coverimg.isEmpty() ? null : data.coverimg.get(0), R.drawable.no_banner, holderLeft.ivSmall);

            holderLeft.tvTitle.setText(data.title);
            holderLeft.tvResource.setText(data.author);
            // For example, 101 comments give red text with icon_huo on the left, while 100 gives
            // grey with no drawable. Both branches set colour and drawable because a recycled view
            // may carry the other state.
            if (data.comment_total > 100) {
                holderLeft.tvComment.setTextColor(Color.parseColor("#FF2E2D"));
                holderLeft.tvComment.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_huo, 0, 0, 0);
            } else {
                holderLeft.tvComment.setTextColor(Color.parseColor("#999999"));
                holderLeft.tvComment.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            holderLeft.tvComment.setText(data.comment_total + "条评论");
            holderLeft.tvTime.setText(data.create_time_format);

        } else if (type == 2) {
            Utils.showImage(context, data.coverimg.isEmpty() ? null : data.coverimg.get(0), R.drawable.no_banner, holderBig.ivBig);

            holderBig.tvTitle.setText(data.title);
            holderBig.tvResource.setText(data.author);
            if (data.comment_total > 100) {
                holderBig.tvComment.setTextColor(Color.parseColor("#FF2E2D"));
                holderBig.tvComment.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_huo, 0, 0, 0);
            } else {
                holderBig.tvComment.setTextColor(Color.parseColor("#999999"));
                holderBig.tvComment.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            holderBig.tvComment.setText(data.comment_total + "条评论");
            holderBig.tvTime.setText(data.create_time_format);

        } else if (type == 3) {
            // A new pics adapter is made on each bind with an empty video URL, so the grid hides
            // play icons and taps on images open the image viewer instead of the article.
            holderMany.mgvImage.setAdapter(new AdapterArticlePics(context, data.coverimg, ""));
            // Touches on empty grid space open the article details screen with the article id
            // under "articleId"; checking ACTION_UP makes one tap navigate once rather than on
            // each event of the gesture.
            holderMany.mgvImage.setOnTouchBlankPositionListener(new CustomGridView.OnTouchBlankPositionListener() {
                @Override
                public void onTouchBlank(MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        ((BaseFragmentActivity) context).mSwipeBackHelper.forward(new Intent(context, ArticleDetailsActivity.class).putExtra("articleId", data.id));
                    }
                }
            });

            holderMany.tvTitle.setText(data.title);
            holderMany.tvResource.setText(data.author);
            if (data.comment_total > 100) {
                holderMany.tvComment.setTextColor(Color.parseColor("#FF2E2D"));
                holderMany.tvComment.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_huo, 0, 0, 0);
            } else {
                holderMany.tvComment.setTextColor(Color.parseColor("#999999"));
                holderMany.tvComment.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            holderMany.tvComment.setText(data.comment_total + "条评论");
            holderMany.tvTime.setText(data.create_time_format);
        }

        return convertView;
    }

    /**
     * One holder class serves all three layouts; only the image field belonging to the inflated
     * layout is filled, and the others stay null.
     */
    class ViewHolder {
        ImageView ivSmall;

        ImageView ivBig;

        CustomGridView mgvImage;

        TextView tvTitle;
        TextView tvResource;
        TextView tvComment;
        TextView tvTime;
    }

}
