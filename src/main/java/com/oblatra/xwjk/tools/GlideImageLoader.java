/*
 * Banner image loader that passes each page's path, of whatever type Glide accepts, to Glide for
 * loading into that page's ImageView.
 */
package com.oblatra.xwjk.tools;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

/**
 * 轮播图（Banner）的图片加载：用 Glide 把地址加载到每一页的 ImageView
 */
public class GlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Glide.with(context).load(path).into(imageView);
    }
}
