/*
 * Draws group headers for a RecyclerView from a StickyHeaderAdapter, which gives each row a header
 * id (NO_HEADER for none) and creates and binds the header views. getItemOffsets opens a gap above
 * each group's first row. onDrawOver runs after the rows are drawn and paints the headers into
 * those gaps, plus a pinned one for the top visible row. Both go through getHeader, which builds,
 * binds and measures one header view per id and caches it.
 */
package com.oblatra.xwjk.adapter;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws the adapter's group headers above the first row of each group, and keeps the current
 * group's header pinned at the top until the next header pushes it up.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    private final StickyHeaderAdapter adapter;

    /**
     * One measured header holder per header id.
     */
    private final Map<Long, RecyclerView.ViewHolder> headerCache = new HashMap<>();

    public StickyHeaderDecoration(StickyHeaderAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Room for a header is left only above the first row of a group.
        if (position != RecyclerView.NO_POSITION && hasHeader(position) && isFirstInGroup(position)) {
            // getHeader has already measured and laid out the header, so its height gives the size
            // of the gap.
            outRect.top = getHeader(parent, position).itemView.getHeight();
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        long previousId = StickyHeaderAdapter.NO_HEADER;
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || !hasHeader(position)) {
                continue;
            }
            long headerId = adapter.getHeaderId(position);
            // The top visible row always draws its header (the pinned one); other rows only when
            // they start a new group.
            if (i != 0 && (headerId == previousId || !isFirstInGroup(position))) {
                continue;
            }
            previousId = headerId;
            View header = getHeader(parent, position).itemView;
            int top = getHeaderTop(parent, child, header, position, i);
            canvas.save();
            // The canvas is moved to the row's left edge and the header's top, then restored so
            // the next header starts from the original origin.
            canvas.translate(child.getLeft(), top);
            header.draw(canvas);
            canvas.restore();
        }
    }

    private int getHeaderTop(RecyclerView parent, View child, View header, int position, int layoutPos) {
        int headerHeight = header.getHeight();
        // An unpinned header sits directly above its row, in the gap made by getItemOffsets.
        int top = (int) child.getY() - headerHeight;
        if (layoutPos == 0) {
            // Pinned header: stays at the top, pushed up when the next group's header reaches it.
            long currentId = adapter.getHeaderId(position);
            int count = parent.getChildCount();
            for (int i = 1; i < count; i++) {
                int nextPosition = parent.getChildAdapterPosition(parent.getChildAt(i));
                if (nextPosition != RecyclerView.NO_POSITION && adapter.getHeaderId(nextPosition) != currentId) {
                    int nextTop = (int) parent.getChildAt(i).getY() - headerHeight;
                    // Example with a 40px header: a top row at y -10 gives top -50, and the next
                    // group's row at y 60 gives nextTop 20. Then min(20 - 40, max(0, -50)) = -20,
                    // so the pinned header is pushed up until its bottom meets the next header at
                    // 20. With that row at y 200 the result is min(120, 0) = 0.
                    return Math.min(nextTop - headerHeight, Math.max(0, top));
                }
            }
            // No later group is visible, so the header is only kept from rising above the top
            // edge.
            top = Math.max(0, top);
        }
        return top;
    }

    private boolean hasHeader(int position) {
        return adapter.getHeaderId(position) != StickyHeaderAdapter.NO_HEADER;
    }

    private boolean isFirstInGroup(int position) {
        // Position 0 always starts a group; any other row starts one when its id differs from the
        // row above.
        return position == 0 || adapter.getHeaderId(position - 1) != adapter.getHeaderId(position);
    }

    private RecyclerView.ViewHolder getHeader(RecyclerView parent, int position) {
        long key = adapter.getHeaderId(position);
        RecyclerView.ViewHolder holder = headerCache.get(key);
        if (holder == null) {
            holder = adapter.onCreateHeaderViewHolder(parent);
            adapter.onBindHeaderViewHolder(holder, position);
            View header = holder.itemView;
            int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
            // getChildMeasureSpec combines the list's width, less its horizontal padding, with the
            // header's own layout width. The height spec is unspecified, so the header takes its
            // natural height. header.getLayoutParams() must be non-null here.
            int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
            int childWidth = ViewGroup.getChildMeasureSpec(widthSpec,
                    parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams().width);
            int childHeight = ViewGroup.getChildMeasureSpec(heightSpec,
                    parent.getPaddingTop() + parent.getPaddingBottom(), header.getLayoutParams().height);
            header.measure(childWidth, childHeight);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            // Nothing in this class removes entries, so a header keeps the content bound for the
            // first row that requested its id.
            headerCache.put(key, holder);
        }
        return holder;
    }
}
