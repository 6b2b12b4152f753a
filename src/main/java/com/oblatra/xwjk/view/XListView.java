/*
 * Adds pull-to-refresh and load-more to a ListView, all driven from onTouchEvent. The header is a
 * zero-height TextView added as the first, unselectable list item. A drag at the top grows it, and
 * on release it either enters the refreshing state, held at mRefreshHeight, or collapses. The
 * footer is added once, on the first setAdapter, and shows text only while load-more is enabled. A
 * footer tap, or an upward drag past half the refresh height at the last row, starts loading.
 * mPullRefreshing and mPullLoading block repeat callbacks until the caller calls stopRefresh or
 * stopLoadMore.
 */
package com.oblatra.xwjk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、加载更多的 ListView。
 * 头部（列表第 0 项，所以点击的 position 要减 1）下拉到一定高度松手刷新；
 * 打开加载更多后底部显示“加载更多”，点击或在底部上拉时加载。
 * 请求结束后调用 stopRefresh()/stopLoadMore()（或 Utils.onLoad）。
 */
public class XListView extends ListView {

    /** 刷新、加载更多的回调 */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** 手指移动距离与头部拉开高度之比 */
    private static final float OFFSET_RADIO = 1.8f;

    /**
     * May be null; starting a refresh or load still changes the state and text, so the header
     * stays open until stopRefresh is called.
     */
    private IXListViewListener mListener;
    private TextView mHeaderText;
    private LinearLayout mFooterView;
    private TextView mFooterText;
    /** 头部拉到这个高度松手就刷新，也是刷新时头部的高度 */
    private int mRefreshHeight;

    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad;
    private boolean mPullRefreshing;
    private boolean mPullLoading;
    private boolean mFooterAdded;

    /**
     * -1 marks no gesture in progress; it is reset on up and cancel, and is seeded from the first
     * event seen if that event is not ACTION_DOWN.
     */
    private float mLastY = -1;
    /** 列表到底后继续上拉的距离 */
    private float mPullUp;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // 50dp in pixels, for example 150px at density 3; it is also the footer's height.
        mRefreshHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                getResources().getDisplayMetrics());

        // 头部：高度为 0 时不可见
        LinearLayout header = new LinearLayout(context);
        mHeaderText = new TextView(context);
        mHeaderText.setGravity(Gravity.CENTER);
        mHeaderText.setText("下拉刷新");
        // The zero height is set on the text view's params, not the header's; setHeaderHeight
        // changes those params and the wrapping LinearLayout follows.
        header.addView(mHeaderText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(header, null, false);

        // 底部：setAdapter 时加到列表最后，打开加载更多时才显示
        mFooterView = new LinearLayout(context);
        mFooterText = new TextView(context);
        mFooterText.setGravity(Gravity.CENTER);
        mFooterText.setText("加载更多");
        // GONE so the footer takes no space until setPullLoadEnable(true).
        mFooterText.setVisibility(View.GONE);
        mFooterText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        mFooterView.addView(mFooterText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mRefreshHeight));
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 保证加载更多在所有项之后
        if (!mFooterAdded) {
            // The flag keeps a later setAdapter call from adding the same footer view a second
            // time.
            mFooterAdded = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    /**
     * 是否可以下拉刷新
     */
    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // An open header mid-refresh is left alone; stopRefresh collapses it when the request
        // ends.
        if (!enable && !mPullRefreshing) {
            setHeaderHeight(0);
        }
    }

    /**
     * 是否可以加载更多，关闭时隐藏底部
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!enable) {
            // Clearing the flag lets a later re-enable load again even if stopLoadMore was never
            // called.
            mPullLoading = false;
        }
        mFooterText.setText("加载更多");
        mFooterText.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * 停止刷新，收起头部
     */
    public void stopRefresh() {
        mPullRefreshing = false;
        mHeaderText.setText("下拉刷新");
        setHeaderHeight(0);
    }

    /**
     * 停止加载更多
     */
    public void stopLoadMore() {
        mPullLoading = false;
        mFooterText.setText("加载更多");
    }

    /**
     * 不用手势，直接显示刷新中并回调 onRefresh()
     */
    public void autoRefresh() {
        if (mPullRefreshing) {
            return;
        }
        // Scrolls to the top so the header opened by startRefresh is on screen.
        setSelection(0);
        startRefresh();
    }

    private void startRefresh() {
        mPullRefreshing = true;
        mHeaderText.setText("正在刷新...");
        setHeaderHeight(mRefreshHeight);
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Footer taps during a load or with load-more off do nothing, so onLoadMore fires at most
        // once per load.
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooterText.setText("正在加载...");
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private int getHeaderHeight() {
        return mHeaderText.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderText.getLayoutParams();
        // Negative results from upward drags clamp to 0, which also hides the header.
        lp.height = Math.max(height, 0);
        mHeaderText.setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mPullUp = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // dy is the change in raw screen Y since the last event, positive downward; at the
                // last row an upward drag adds -dy to mPullUp.
                float dy = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header reacts only at the top and when not refreshing, and only if it is
                // already open (so upward drags shrink it) or the drag is downward. For example, a
                // 90px downward move adds 50px (90 / 1.8).
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || dy > 0)) {
                    // 在顶部下拉：拉开头部
                    setHeaderHeight(getHeaderHeight() + (int) (dy / OFFSET_RADIO));
                    mHeaderText.setText(getHeaderHeight() >= mRefreshHeight ? "松开刷新" : "下拉刷新");
                    // Pins the list to the top so the drag opens the header instead of scrolling
                    // rows.
                    setSelection(0);
                } else if (dy < 0 && getLastVisiblePosition() == getCount() - 1) {
                    // 在底部上拉
                    mPullUp -= dy;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                // An open header takes precedence, so a drag that opened it never also loads more.
                // With mRefreshHeight 150px, a header at 150px or more refreshes and a shorter one
                // collapses. Otherwise an upward pull over 75px at the bottom starts a load.
                if (!mPullRefreshing && getHeaderHeight() > 0) {
                    if (mEnablePullRefresh && getHeaderHeight() >= mRefreshHeight) {
                        startRefresh();
                    } else {
                        stopRefresh();
                    }
                } else if (mPullUp > mRefreshHeight / 2f) {
                    startLoadMore();
                }
                // Cleared on every release so pull-up distance never carries into the next
                // gesture.
                mPullUp = 0;
                break;
            default:
                break;
        }
        // The event always reaches ListView as well, so normal scrolling and item clicks keep
        // working beside the pull handling.
        return super.onTouchEvent(ev);
    }
}
