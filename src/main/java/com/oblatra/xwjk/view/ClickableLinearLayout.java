/*
 * A LinearLayout that takes touch events away from its children once a click or long-click
 * listener is set on it, so the whole layout reacts as one unit. The overridden setters record the
 * listeners and the intercept check reads them.
 */
package com.oblatra.xwjk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

@SuppressLint("NewApi")
public class ClickableLinearLayout extends LinearLayout {

    /**
     * Recorded only so the intercept check knows whether a listener is present.
     */
    private View.OnClickListener mOnClickListener;
    private View.OnLongClickListener mOnLongClickListener;

    @Override
    public void setOnClickListener(final View.OnClickListener l) {
        super.setOnClickListener(l);
        mOnClickListener = l;
    }

    @Override
    public void setOnLongClickListener(final View.OnLongClickListener l) {
        super.setOnLongClickListener(l);
        mOnLongClickListener = l;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // Returning true takes the whole gesture from its first event, so children get no touches;
        // setting both listeners to null returns touches to them.
        return mOnClickListener != null || mOnLongClickListener != null;
    }

    public ClickableLinearLayout(final Context context) {
        super(context);
    }

    public ClickableLinearLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickableLinearLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ClickableLinearLayout(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
