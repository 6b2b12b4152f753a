/*
 * Clips to a rounded rectangle covering the content area, rebuilt in each onDraw from the current
 * size and padding, so size or padding changes need no extra handling. An explicit scaleType from
 * the layout, already applied by ImageView, is kept because init only sets CENTER_CROP when the
 * raw attribute is absent.
 */
package com.oblatra.xwjk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * 圆角图片：按内容区裁剪成圆角矩形后绘制（圆角 5dp）。
 * 布局没有指定 scaleType 时用 CENTER_CROP，让图片铺满。
 */
public class RoundImageView extends ImageView {

    /**
     * Namespace used to look up android:scaleType directly in the AttributeSet.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final float RADIUS_DP = 5f;

    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();
    private float mRadius;

    public RoundImageView(Context context) {
        super(context);
        init(null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Converted to pixels once; at density 3 the radius is 15 px.
        mRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RADIUS_DP, getResources().getDisplayMetrics());
        // Views built in code have no attrs and always start with CENTER_CROP; a later
        // setScaleType call still overrides it.
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "scaleType") == null) {
            setScaleType(ScaleType.CENTER_CROP);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        // An empty content area cannot hold a round rect, so the image is drawn unclipped.
        if (mRect.width() <= 0 || mRect.height() <= 0) {
            super.onDraw(canvas);
            return;
        }
        mClipPath.reset();
        mClipPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
        // The save and restore limit the clip to this image's drawing, so anything drawn on the
        // canvas after onDraw is not clipped.
        int saveCount = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
