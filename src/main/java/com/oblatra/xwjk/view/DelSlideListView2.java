/*
 * Splits each touch gesture between the list and one row's sideways slide. On ACTION_DOWN,
 * onInterceptTouchEvent records the down point and the touched row through startGesture. On move,
 * startSliding decides once per gesture, from the touch slop and the drag's main axis, whether it
 * is a slide. From then on onTouchEvent scrolls touchRow between 0 and its menu width. The fields
 * hold per-gesture state, except openRow, which outlives the gesture so the next down can close
 * it.
 */
package com.oblatra.xwjk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Pull-to-refresh list (XListView) whose rows slide left to show their actions: a sideways drag
 * on a row holding a ScrollLinerLayout moves that row, and on release it opens fully or closes.
 * Only one row stays open; touching another row closes it. Vertical drags, taps and item clicks
 * work as in XListView.
 */
public class DelSlideListView2 extends XListView {

    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastX;
    private boolean sliding;
    private ScrollLinerLayout touchRow;
    private ScrollLinerLayout openRow;

    public DelSlideListView2(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public DelSlideListView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public DelSlideListView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (startSliding(ev)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The gesture was set up in onInterceptTouchEvent, which always sees ACTION_DOWN.
                if (startSliding(ev)) {
                    // Finger moving left raises scrollX and shows more of the menu; e.g. scrollX
                    // 40 and a 10px move left give 50, clamped to 0..getMenuWidth().
                    int x = touchRow.getScrollX() - Math.round(ev.getX() - lastX);
                    touchRow.scrollTo(Math.max(0, Math.min(x, touchRow.getMenuWidth())), 0);
                    lastX = ev.getX();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (sliding) {
                    sliding = false;
                    touchRow.settle();
                    // A row scrolled past half its menu width is remembered as open, e.g. menu 200
                    // and scrollX 120; at or below half, no row is kept open.
                    openRow = touchRow.getScrollX() > touchRow.getMenuWidth() / 2 ? touchRow : null;
                    touchRow = null;
                    return true;
                }
                // A gesture that never slid leaves the release to the list's normal handling.
                touchRow = null;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startGesture(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        lastX = downX;
        sliding = false;
        int position = pointToPosition((int) downX, (int) downY);
        // pointToPosition gives an adapter position, so subtracting the first visible position
        // finds the child view; a touch on no row leaves touchRow null.
        touchRow = position == INVALID_POSITION ? null : findRow(getChildAt(position - getFirstVisiblePosition()));
        // Touching any other row or empty space closes the open row; touching the open row itself
        // keeps it open so it can be dragged again.
        if (openRow != null && openRow != touchRow) {
            openRow.smoothClose();
            openRow = null;
        }
    }

    /** True once the gesture is a sideways drag of a row that can slide. */
    private boolean startSliding(MotionEvent ev) {
        if (sliding) {
            return true;
        }
        // With no row, or a menu width of 0, there is nothing to slide, so the gesture stays with
        // the list.
        if (touchRow == null || touchRow.getMenuWidth() == 0) {
            return false;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // A slide needs the horizontal move to pass the slop and beat the vertical one: with slop
        // 16, dx 20 and dy 5 slide, while dx 20 and dy 30 stay a list scroll.
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            sliding = true;
            // Measuring from here keeps the row from jumping by the slop distance on the first
            // slide move.
            lastX = ev.getX();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            // Cancel the list's own press / pull handling for this gesture.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return false;
    }

    private static ScrollLinerLayout findRow(View view) {
        // Depth-first search for the first ScrollLinerLayout, the row view itself included; null
        // if there is none.
        if (view instanceof ScrollLinerLayout) {
            return (ScrollLinerLayout) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ScrollLinerLayout row = findRow(group.getChildAt(i));
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }
}
