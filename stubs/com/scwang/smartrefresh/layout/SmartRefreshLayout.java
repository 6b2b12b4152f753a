// Stand-in for SmartRefreshLayout v1 (com.scwang.smartrefresh.layout; the served v2 is built on the support library, which this androidx app leaves out): the members the app calls.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Holds one content view. Pulling down while the content is at its top refreshes; pulling up while it is at its
 * bottom loads more. A text at the top or bottom shows while refreshing or loading, until finish*() is called.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableRefresh = true, enableLoadMore = true, refreshing, loading;
    private final TextView header, footer;
    private final int slop;
    private float downY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
        // The header and footer are fixed texts that only appear and disappear. The library
        // instead shows header and footer components that follow the finger and animate. The
        // content view is never dragged here.
        header = state("正在刷新...", Gravity.TOP);
        footer = state("正在加载...", Gravity.BOTTOM);
    }

    private TextView state(String text, int gravity) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, 24, 0, 24);
        tv.setBackgroundColor(0xFFF5F5F5);
        tv.setVisibility(GONE);
        addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
        return tv;
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++)
            if (getChildAt(i) != header && getChildAt(i) != footer)
                return getChildAt(i);
        return null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bringChildToFront(header);
        bringChildToFront(footer);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
            downY = ev.getY();
        else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && content != null) {
            float dy = ev.getY() - downY;
            if (dy > slop && enableRefresh && !refreshing && !content.canScrollVertically(-1))
                return true;
            if (-dy > slop && enableLoadMore && !loading && !content.canScrollVertically(1))
                return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dy = ev.getY() - downY;
            if (dy > slop)
                autoRefresh();
            else if (-dy > slop && enableLoadMore && !loading) {
                loading = true;
                footer.setVisibility(VISIBLE);
                if (loadMoreListener != null)
                    loadMoreListener.onLoadMore(this);
            }
        }
        return true;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    public void setEnableLoadMore(boolean enable) {
        enableLoadMore = enable;
    }

    /** Shows the refresh state and calls the refresh listener. */
    public boolean autoRefresh() {
        if (!enableRefresh || refreshing)
            return false;
        refreshing = true;
        header.setVisibility(VISIBLE);
        // The listener runs at once inside autoRefresh. The library first animates the header open
        // and calls onRefresh only when it reaches the refreshing state.
        if (refreshListener != null)
            refreshListener.onRefresh(this);
        return true;
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        postDelayed(() -> {
            refreshing = false;
            header.setVisibility(GONE);
        }, delayed);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore(int delayed) {
        postDelayed(() -> {
            loading = false;
            footer.setVisibility(GONE);
        }, delayed);
        return this;
    }
}
