/*
 * Draws a horizontal scroll indicator: a fixed-size track with a thumb whose width and offset
 * follow a HorizontalScrollView. attachScrollView hooks touch and scroll callbacks on that view.
 * Scroll changes and a posted first pass run calculate, which derives the thumb width and start
 * from the content and viewport widths and then invalidates. onDraw paints the track and then the
 * thumb from those two fields.
 */
package com.oblatra.xwjk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.SizeUtils;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.tools.Utils;

public final class HorizontalScrollBar extends View {

    /**
     * The thumb starts at 8dp until calculate replaces it with a width proportional to the visible
     * share of the content.
     */
    private int mHorizontalThumbWidth = SizeUtils.dp2px(8);

    private int mHorizontalThumbStart = 0;//滑块起始X坐标

    private final Drawable mThumbDrawable = ContextCompat.getDrawable(getContext(), R.drawable.theme_bg_5dp_10);
    private final Drawable mTrackDrawable = ContextCompat.getDrawable(getContext(), R.drawable.gray_bg_5_10);

    private final int mHorizontalTrackWidth;
    private final int mHorizontalThumbHeight;

    public HorizontalScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHorizontalTrackWidth = Utils.dp2px(context, 15);
        mHorizontalThumbHeight = Utils.dp2px(context, 5);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (canvas == null) {
            return;
        }

        //绘制背景
        final int thumbStart = mHorizontalThumbStart;
        final int thumbEnd = thumbStart + mHorizontalThumbWidth;
        mTrackDrawable.setBounds(0, 0, mHorizontalTrackWidth, mHorizontalThumbHeight);
        mTrackDrawable.draw(canvas);

        //绘制滑位
        mThumbDrawable.setBounds(thumbStart, 0, thumbEnd, mHorizontalThumbHeight);
        mThumbDrawable.draw(canvas);
    }


    public final void attachScrollView(final HorizontalScrollView scrollView) {
        scrollView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        invalidate();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        invalidate();
                        break;
                }
                // Returning false lets the scroll view still handle every touch; this listener
                // only forces redraws.
                return false;
            }
        });
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public final void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                calculate(scrollView);
            }
        });

        // Posting defers the first calculation until after layout, when the measured widths are
        // available.
        this.post(new Runnable() {
            @Override
            public void run() {
                calculate(scrollView);
            }
        });
    }

    private void calculate(HorizontalScrollView scrollView) {

        final int parentWidth = scrollView.getMeasuredWidth();
        if (scrollView.getChildCount() <= 0) {
            return;
        }

        final View child = scrollView.getChildAt(0);
        final int childWidth = child.getWidth();
        // When the content fits, nothing changes and the thumb keeps its previous size and
        // position. This check also keeps the divisor below positive.
        if (childWidth > parentWidth) {
            int scrollX = scrollView.getScrollX();

            // Integer math runs before the division by 1.5. With this view 60px wide, a parent of
            // 300 and a child of 900, 60*300/900 is 20, which gives a 13px thumb.
            mHorizontalThumbWidth = (int) (getMeasuredWidth() * parentWidth / childWidth / 1.5);

            // This maps the scroll range onto the free track width. With scrollX at 300,
            // (60-13)*300/(900-300) gives a start of 23.
            mHorizontalThumbStart = (getMeasuredWidth() - mHorizontalThumbWidth) * scrollX / (childWidth - parentWidth);
            invalidate();
        }
    }
}
