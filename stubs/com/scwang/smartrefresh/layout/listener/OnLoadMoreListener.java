// Stand-in for SmartRefreshLayout v1 (com.scwang.smartrefresh.layout; the served v2 is built on the support library, which this androidx app leaves out): the members the app calls.
package com.scwang.smartrefresh.layout.listener;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(@NonNull RefreshLayout refreshLayout);
}
