/*
 * Draws the bar in onDraw with two round-capped paints that share a 4dp stroke: the grey track
 * across the full width, then the coloured part and a dot on top. setProgress stores the clamped
 * fraction and invalidates, so the next draw moves the dot, and getProgress returns that stored
 * value. Both ends are inset by the dot's radius so a dot at 0 or 1 stays inside the padding.
 */
package com.oblatra.xwjk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.oblatra.xwjk.R;

/**
 * Horizontal progress line: a grey track, the done part in the theme colour and a dot where the
 * progress stands. setProgress takes a fraction from 0 (nothing) to 1 (full); values outside are
 * clamped.
 */
public class ProcessLineView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;

    public ProcessLineView(Context context) {
        this(context, null);
    }

    public ProcessLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProcessLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float lineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        trackPaint.setColor(0xFFE5E5E5);
        trackPaint.setStrokeWidth(lineWidth);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.theme_blue));
        progressPaint.setStrokeWidth(lineWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setProgress(double progress) {
        // Example: 1.3 becomes 1, -0.2 becomes 0, and 0.25 is kept.
        this.progress = (float) Math.max(0, Math.min(progress, 1));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Radius is 1.5 times the stroke, i.e. 6dp, making the dot three times as wide as the
        // line.
        float radius = progressPaint.getStrokeWidth() * 1.5f;
        float left = getPaddingLeft() + radius;
        float right = getWidth() - getPaddingRight() - radius;
        // Centres the line vertically within the area inside the padding.
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // If the view is too narrow for the padding plus the dot on both ends, nothing is drawn.
        if (right <= left) {
            return;
        }
        canvas.drawLine(left, y, right, y, trackPaint);
        // Example: left 10, right 210, progress 0.25 gives x = 10 + 200 × 0.25 = 60.
        float x = left + (right - left) * progress;
        // At zero the coloured line is skipped, and only the dot at the left end marks the
        // progress.
        if (progress > 0) {
            canvas.drawLine(left, y, x, y, progressPaint);
        }
        canvas.drawCircle(x, y, radius, progressPaint);
    }
}
