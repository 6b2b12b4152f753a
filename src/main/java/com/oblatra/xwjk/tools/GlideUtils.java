/*
 * Glide helpers that load a URL into an ImageView plainly, with all corners rounded, or with only
 * the top corners rounded. Radii are given in dp and converted to pixels first.
 */
package com.oblatra.xwjk.tools;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

/**
 * Glide 加载图片：原样、圆角、上圆角。圆角半径单位为 dp
 */
public class GlideUtils {

    public static void loadImage(String url, ImageView imageView) {
        // Glide.with(view) ties the request to the lifecycle of the view's host.
        Glide.with(imageView).load(url).into(imageView);
    }

    /**
     * The placeholder resource also serves as the error image.
     */
    public static void loadRound(String url, ImageView imageView, int radius, int placeholder) {
        int px = Utils.dp2px(imageView.getContext(), radius);
        // CenterCrop runs before rounding, so the corners are cut on the final cropped frame.
        // Glide's RoundedCorners rejects a radius of 0, hence the floor of 1 px: a 0 dp radius
        // becomes 1 px.
        Glide.with(imageView).load(url)
                .placeholder(placeholder)
                .error(placeholder)
                .transform(new CenterCrop(), new RoundedCorners(Math.max(px, 1)))
                .into(imageView);
    }

    public static void loadRound(String url, ImageView imageView, float radius) {
        int px = Utils.dp2px(imageView.getContext(), radius);
        Glide.with(imageView).load(url)
                .transform(new CenterCrop(), new RoundedCorners(Math.max(px, 1)))
                .into(imageView);
    }

    /**
     * 只有上面两个角是圆角
     */
    public static void loadRoundTop(String url, ImageView imageView, float radius, int placeholder) {
        // GranularRoundedCorners takes top-left, top-right, bottom-right, bottom-left, so only the
        // top two corners are rounded here.
        float px = Utils.dp2px(imageView.getContext(), radius);
        Glide.with(imageView).load(url)
                .placeholder(placeholder)
                .error(placeholder)
                .transform(new CenterCrop(), new GranularRoundedCorners(px, px, 0, 0))
                .into(imageView);
    }
}
