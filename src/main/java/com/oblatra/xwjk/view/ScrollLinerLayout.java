package com.oblatra.xwjk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * List row that slides sideways to show actions (e.g. a delete button). Its first child fills the
 * row's width; the other children sit to the right of it, outside the row, and come into view as
 * the row is scrolled left (scrollX 0 = closed, getMenuWidth() = fully open). DelSlideListView2
 * drives the sliding from the finger; scrollTo(0, 0) closes the row at once.
 */
public class ScrollLinerLayout extends LinearLayout {

    private final Scroller scroller;
    private int menuWidth;

    public ScrollLinerLayout(Context context) {
        this(context, null);
    }

    public ScrollLinerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollLinerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        scroller = new Scroller(context);
    }

    /** Width of the hidden actions, i.e. how far the row can slide. */
    public int getMenuWidth() {
        return menuWidth;
    }

    public boolean isOpen() {
        return getScrollX() > 0;
    }

    /** Slides to x (0 = closed). */
    public void smoothScrollTo(int x) {
        x = Math.max(0, Math.min(x, menuWidth));
        scroller.forceFinished(true);
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 200);
        invalidate();
    }

    public void smoothClose() {
        smoothScrollTo(0);
    }

    /** After a drag: opens fully when more than half open, otherwise closes. */
    public void settle() {
        smoothScrollTo(getScrollX() > menuWidth / 2 ? menuWidth : 0);
    }

    @Override
    public void scrollTo(int x, int y) {
        if (x == 0 && y == 0) {
            scroller.forceFinished(true);
        }
        super.scrollTo(x, y);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            super.scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int contentWidth = Math.max(width - getPaddingLeft() - getPaddingRight(), 0);
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int maxHeight = 0;
        menuWidth = 0;
        boolean first = true;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int childWidthSpec = first
                    ? MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY)
                    : getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, lp.width);
            child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, verticalPadding, lp.height));
            if (!first) {
                menuWidth += child.getMeasuredWidth();
            }
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
            first = false;
        }
        // Actions asking for match_parent height get the row's height.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE && child.getLayoutParams().height == LayoutParams.MATCH_PARENT
                    && child.getMeasuredHeight() != maxHeight) {
                child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
            }
        }
        setMeasuredDimension(width, resolveSize(maxHeight + verticalPadding, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }
}
