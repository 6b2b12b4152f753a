/*
 * Contract for adapters that supply sticky section headers: create a header holder, bind it, and
 * give each position's header id.
 */
package com.oblatra.xwjk.adapter;

import androidx.recyclerview.widget.RecyclerView;
import android.view.ViewGroup;

public interface StickyHeaderAdapter<T extends RecyclerView.ViewHolder> {
    long NO_HEADER = -1L;

    T onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(T holder, int pos);

    long getHeaderId(int pos);
}
