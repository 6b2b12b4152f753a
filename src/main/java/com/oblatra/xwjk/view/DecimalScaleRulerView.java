/*
 * Turns a scroll offset in pixels into a value: offsetX counts pixels from minValue, ticks are
 * tickSpacing apart, and getValue rounds the offset to the nearest tick. A drag moves offsetX
 * through moveTo. A release either flings through the Scroller or settles, and computeScroll feeds
 * scroller positions back into moveTo until the scroller finishes, then settle snaps to a tick.
 * moveTo clamps drag and scroll positions and reports a value only when it differs from
 * lastReported, so a listener hears each distinct value once in a row.
 */
package com.oblatra.xwjk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import androidx.core.content.ContextCompat;

import com.oblatra.xwjk.R;

/**
 * Horizontal ruler picker. initViewParam(default, min, max, perCount) shows min..max with
 * perCount small ticks per whole unit (10 gives steps of 0.1); a long tick with its number marks
 * each whole unit. The value under the fixed middle line changes as the ruler is dragged or
 * flung, and every new value (rounded to a tick) goes to the OnValueChangeListener; when the
 * ruler stops it settles exactly on a tick.
 */
public class DecimalScaleRulerView extends View {

    private float minValue = 0;
    private float maxValue = 100;
    private int perCount = 10;
    /** Scroll position in pixels from minValue. */
    private float offsetX;
    /**
     * NaN until initViewParam, so a first moveTo before it always reports the value it finds.
     */
    private float lastReported = Float.NaN;
    private OnValueChangeListener listener;

    /**
     * Pixels between neighbouring small ticks; every value-to-offset conversion multiplies or
     * divides by it.
     */
    private final float tickSpacing;
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private final int minFlingVelocity;
    private float lastX;
    private boolean touching;

    public interface OnValueChangeListener {
        void onValueChange(float value);
    }

    public DecimalScaleRulerView(Context context) {
        this(context, null);
    }

    public DecimalScaleRulerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DecimalScaleRulerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        tickSpacing = dp(8);
        tickPaint.setColor(0xFFCCCCCC);
        tickPaint.setStrokeWidth(dp(1));
        textPaint.setColor(ContextCompat.getColor(context, R.color.three));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        indicatorPaint.setColor(ContextCompat.getColor(context, R.color.theme_blue));
        indicatorPaint.setStrokeWidth(dp(2));
        indicatorPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * @param defaultValue value shown first
     * @param minValue     left end
     * @param maxValue     right end
     * @param perCount     small ticks per whole unit (the value's steps are 1 / perCount)
     */
    public void initViewParam(float defaultValue, float minValue, float maxValue, int perCount) {
        this.minValue = minValue;
        // A max below min is raised to min, and perCount below 1 becomes 1, keeping the modulo in
        // onDraw and the division in getValue off zero.
        this.maxValue = Math.max(maxValue, minValue);
        this.perCount = Math.max(perCount, 1);
        // Stops any fling so computeScroll does not overwrite the new offset.
        scroller.forceFinished(true);
        float value = Math.max(this.minValue, Math.min(defaultValue, this.maxValue));
        // E.g. default 65.5, min 30, perCount 10: 35.5 * 10 = 355 ticks, so the offset is 355 tick
        // spacings.
        offsetX = (value - this.minValue) * this.perCount * tickSpacing;
        // Set directly rather than through moveTo, so the starting value is not reported to the
        // listener as a change.
        lastReported = getValue();
        invalidate();
    }

    public void setValueChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    /** Current value, rounded to the nearest tick. */
    public float getValue() {
        // Works in whole ticks: with min 30, perCount 10 and an offset of 355.4 spacings, ticks is
        // 355 and the value (300 + 355) / 10 = 65.5.
        int ticks = Math.round(offsetX / tickSpacing);
        return (minValue * perCount + ticks) / perCount;
    }

    private float maxOffset() {
        return (maxValue - minValue) * perCount * tickSpacing;
    }

    private void moveTo(float x) {
        // Clamped to 0..maxOffset, so dragging past either end stops at minValue or maxValue.
        offsetX = Math.max(0, Math.min(x, maxOffset()));
        float value = getValue();
        if (value != lastReported) {
            lastReported = value;
            if (listener != null) {
                listener.onValueChange(value);
            }
        }
        invalidate();
    }

    /** Slides to the nearest tick. */
    private void settle() {
        float target = Math.round(offsetX / tickSpacing) * tickSpacing;
        // The Scroller works in whole pixels, so a gap under half a pixel rounds to 0 and moveTo
        // puts the offset exactly on the tick.
        int dx = Math.round(target - offsetX);
        if (dx != 0) {
            // A 150 ms slide; computeScroll moves the offset and, when it finishes, calls settle
            // again, which then finds a zero gap and lands on the tick.
            scroller.startScroll(Math.round(offsetX), 0, dx, 0, 150);
            invalidate();
        } else {
            moveTo(target);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            moveTo(scroller.getCurrX());
            // A finished scroll is snapped to a tick unless a finger is down; otherwise the next
            // frame is requested to keep animating.
            if (scroller.isFinished() && !touching) {
                settle();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any fling or settle under way so the finger takes over from
                // the current offset.
                scroller.forceFinished(true);
                touching = true;
                lastX = event.getX();
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking the horizontal drag away from the
                    // ruler.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging right shows smaller values.
                moveTo(offsetX - (event.getX() - lastX));
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // The offset grows as the finger moves left, so the fling uses the negated
                // velocity, bounded to 0..maxOffset; computeScroll settles it when it ends.
                if (Math.abs(velocityX) > minFlingVelocity) {
                    scroller.fling(Math.round(offsetX), 0, (int) -velocityX, 0, 0, Math.round(maxOffset()), 0, 0);
                    invalidate();
                } else {
                    settle();
                }
                // performClick only for a real lift, not for a cancel.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float centerX = width / 2f;
        float longTick = height * 0.45f;
        float midTick = height * 0.3f;
        float shortTick = height * 0.2f;
        int totalTicks = Math.round((maxValue - minValue) * perCount);
        // Only ticks within half a width of the middle line are drawn, e.g. centerX 200, offset
        // 400 and 16px spacing give ticks 12 to 38.
        int first = Math.max(0, (int) Math.floor((offsetX - centerX) / tickSpacing));
        int last = Math.min(totalTicks, (int) Math.ceil((offsetX + centerX) / tickSpacing));
        for (int i = first; i <= last; i++) {
            float x = centerX + i * tickSpacing - offsetX;
            float tick;
            // Every perCount-th tick marks a whole unit with a long line and its label. With an
            // even perCount the half-way tick gets a middle-length line, e.g. tick 5 of 10.
            if (i % perCount == 0) {
                tick = longTick;
                String label = String.valueOf(Math.round(minValue + i / (float) perCount));
                canvas.drawText(label, x, longTick + textPaint.getTextSize() + dp(6), textPaint);
            } else if (perCount % 2 == 0 && i % (perCount / 2) == 0) {
                tick = midTick;
            } else {
                tick = shortTick;
            }
            canvas.drawLine(x, 0, x, tick, tickPaint);
        }
        // Drawn last so the indicator sits over the ticks at the fixed centre.
        canvas.drawLine(centerX, 0, centerX, longTick + dp(4), indicatorPaint);
    }
}
