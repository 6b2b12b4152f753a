/*
 * Clips a RoundImageView's drawing to the largest circle that fits in the padded content area. The
 * circle is rebuilt on every draw, so changes to size or padding take effect at once. Unless XML
 * sets a scaleType, every constructor picks CENTER_CROP so the picture fills the circle.
 */
package com.oblatra.xwjk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片（头像）：按控件内容区内切圆裁剪后绘制；是 RoundImageView，聊天头像两种写法都能用。
 * 布局没有指定 scaleType 时用 CENTER_CROP，让图片铺满圆形。
 */
public class CircularImage extends RoundImageView {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final Path mClipPath = new Path();

    public CircularImage(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScaleType(attrs);
    }

    public CircularImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScaleType(attrs);
    }

    private void initScaleType(AttributeSet attrs) {
        // Checks the raw android:scaleType attribute, so any value set in XML is kept as given.
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "scaleType") == null) {
            setScaleType(ScaleType.CENTER_CROP);
        }
    }

    private void updatePath(int w, int h) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int contentW = w - left - getPaddingRight();
        int contentH = h - top - getPaddingBottom();
        mClipPath.reset();
        // A zero or negative content size leaves the path empty, and onDraw then draws without
        // clipping.
        if (contentW > 0 && contentH > 0) {
            // The radius comes from the shorter side: content of 120 by 80 gives a radius of 40,
            // centred in the content area.
            float radius = Math.min(contentW, contentH) / 2f;
            mClipPath.addCircle(left + contentW / 2f, top + contentH / 2f, radius, Path.Direction.CW);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 每次按当前大小和内边距计算圆形
        updatePath(getWidth(), getHeight());
        if (mClipPath.isEmpty()) {
            super.onDraw(canvas);
            return;
        }
        // Saving and restoring to the same count limits the clip to this image's drawing.
        int saveCount = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
