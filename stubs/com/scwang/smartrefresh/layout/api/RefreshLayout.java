// Stand-in for SmartRefreshLayout v1 (com.scwang.smartrefresh.layout; the served v2 is built on the support library, which this androidx app leaves out): the members the app calls.
package com.scwang.smartrefresh.layout.api;

/** The layout as its listeners see it. */
public interface RefreshLayout {
    RefreshLayout finishRefresh(int delayed);

    RefreshLayout finishLoadMore(int delayed);
}
