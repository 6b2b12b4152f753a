/*
 * Catches touches that start outside every cell and hands the whole gesture to a listener instead
 * of the grid. The choice is made once per gesture, on ACTION_DOWN, and kept in blankTouch for the
 * later events.
 */
package com.oblatra.xwjk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Non-scrolling grid (see MyGridView) that reports touches on its empty area, i.e. not on any
 * cell, to an OnTouchBlankPositionListener; every event of such a touch is reported.
 */
public class CustomGridView extends MyGridView {

    private OnTouchBlankPositionListener onTouchBlankPositionListener;

    public interface OnTouchBlankPositionListener {
        void onTouchBlank(MotionEvent event);
    }

    public void setOnTouchBlankPositionListener(OnTouchBlankPositionListener listener) {
        this.onTouchBlankPositionListener = listener;
    }

    public CustomGridView(Context context) {
        super(context);
    }

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private boolean blankTouch;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (onTouchBlankPositionListener != null) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // pointToPosition gives INVALID_POSITION when the down point is on no cell.
                blankTouch = pointToPosition((int) event.getX(), (int) event.getY()) == INVALID_POSITION;
            }
            if (blankTouch) {
                onTouchBlankPositionListener.onTouchBlank(event);
                // Consuming the event keeps the grid from also handling a blank touch; without a
                // listener every touch goes to super.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
