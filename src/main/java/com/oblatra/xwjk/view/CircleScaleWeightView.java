/*
 * Draws a gauge of 40 tick marks on an arc around the view centre, coloured by band, with the tick
 * at value drawn longer. setValue turns a raw value and a reference weight into tick units, sets
 * band limits at 90%, 110% and 120% of the reference, then animates value upward from 0.
 * onSizeChanged supplies the centre and radius that drawLines uses.
 */
package com.oblatra.xwjk.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.oblatra.xwjk.R;

public class CircleScaleWeightView extends View {

    private Paint mPaint;
    private Paint mPaintBg;
    private float x;
    private float y;
    private int r;
    /**
     * -1 matches no tick index, so nothing is highlighted before setValue.
     */
    private int value = -1;
    private int weight = 30;
    private int weight1 = 10;
    private int weight2 = 20;
    private int weight3 = 30;

    /**
     * Raw units per tick, recomputed by setValue.
     */
    private float scale = 2.1f;
    private final Context context;

    public CircleScaleWeightView(Context context) {
        this(context, null);

    }

    public CircleScaleWeightView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleScaleWeightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        mPaint.setColor(Color.BLACK);
        mPaint.setStrokeWidth(6);

        mPaintBg = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintBg.setStrokeCap(Paint.Cap.ROUND);

        mPaintBg.setColor(Color.WHITE);
        mPaintBg.setStrokeWidth(2);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        drawLines(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Integer division truncates before conversion to float; the radius leaves 60 px inside
        // half the width.
        x = w / 2;
        y = h / 2;
        r = w / 2 - 60;
    }

    private void drawLines(Canvas canvas) {
        // Starting at -140 degrees and turning 7 degrees per tick, the 40 ticks run from -140 to
        // +133 degrees.
        canvas.rotate(-140, x, y);
        for (int i = 0; i < 40; i++) {
            // Bands: below weight1 white, [weight1, weight2) blue, [weight2, weight3) orange,
            // weight3 and above red.
            if (i < weight1) {
                mPaint.setColor(context.getResources().getColor(R.color.white));
            } else if (i < weight2 && i >= weight1) {
                mPaint.setColor(context.getResources().getColor(R.color.status_blue));
            } else if (i < weight3 && i >= weight2) {
                mPaint.setColor(context.getResources().getColor(R.color.status_orange));
            } else if (i >= weight3) {
                mPaint.setColor(context.getResources().getColor(R.color.red));
            }
            // The selected tick extends 60 px outward instead of 40.
            if (i == value) {
                canvas.drawLine(x, y - r, x, y - r - 60, mPaint);
            } else {
                canvas.drawLine(x, y - r, x, y - r - 40, mPaint);
            }
            // Adds a short white mark 10 to 12 px inside each tick.
            canvas.drawLine(x, y - r + 10, x, y - r + 12, mPaintBg);
            canvas.rotate(7, x, y);
        }
    }


    void animation() {
        // Sweeps the highlight from tick 0 to the target, redrawing every frame over 1.5 s.
        ValueAnimator animator = ValueAnimator.ofInt(0, value);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(1500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                value = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();

    }

    public void setValue(int value, int weight) {
        // For weight 60: scale = 1.4*60/40 = 2.1, value 63 maps to tick 30, reference to tick 28,
        // bands at 25, 30 and 33.
        scale = 1.4f * weight / 40;
        this.value = (int) (value / scale);
        this.weight = (int) (weight / scale);
        weight1 = (int) (this.weight * 0.9f);
        weight2 = (int) (this.weight * 1.1f);
        weight3 = (int) (this.weight * 1.2f);
        animation();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // No case does any work; every event goes to View's own handling.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:

                break;
            case MotionEvent.ACTION_UP:
                break;

        }
        return super.onTouchEvent(event);
    }
}
