package com.oblatra.xwjk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * FrameLayout twin of ClickableLinearLayout: once a click or long-click listener is set, all
 * touches are taken from the children (e.g. a WebView inside), so the whole frame behaves as one
 * clickable item.
 */
public class ClickableFrameLayout extends FrameLayout {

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
        return mOnClickListener != null || mOnLongClickListener != null;
    }

    public ClickableFrameLayout(final Context context) {
        super(context);
    }

    public ClickableFrameLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickableFrameLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
