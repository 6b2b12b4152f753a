/*
 * Turns a RecyclerView into a pager that shows one item at a time. bind makes it horizontal and
 * verticalPager makes it vertical. Each call installs its own LinearLayoutManager, replacing any
 * the view already had, and attaches a PagerSnapHelper. That helper's snap-target lookup also
 * reports the chosen page to a PagerChange callback. The page is reported when the target is
 * chosen, before the scroll settles. The value handed back to the snap helper is never altered, so
 * snapping happens even when nothing is reported.
 */
package com.oblatra.xwjk.recyHelper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

//卡片 效果
public class RecyPagerHelper {
    /**
     * change may be null here. The pages still snap, but no page is reported.
     */
    public static void bind(RecyclerView recy, final PagerChange change) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(recy.getContext());
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recy.setLayoutManager(linearLayoutManager);
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper() {
            @Override
            public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
                // PagerSnapHelper works out the target on a fling, and the result may be negative
                // when no target is found. Example: with getSize() of 5, a target of 4 calls
                // onChange(4), while a target of 5 is snapped to without a report.
                int targetSnapPosition = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
                if (change != null) {
                    // Both bounds are checked. Negative positions and positions at or past
                    // getSize() are not reported.
                    if (targetSnapPosition >= 0 && targetSnapPosition < change.getSize()) {
                        change.onChange(targetSnapPosition);
                    }
                }
                return targetSnapPosition;
            }
        };
        pagerSnapHelper.attachToRecyclerView(recy);
    }


    /**
     * Unlike bind, change must not be null, because getSize is called on every snap lookup. When
     * canscroll is false, the layout manager refuses vertical scrolling, so touch drags do not
     * move the pages.
     */
    public static void verticalPager(RecyclerView recy, final PagerChange change, final boolean canscroll) {

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(recy.getContext()) {
            @Override
            public boolean canScrollVertically() {
                return canscroll;
            }
        };
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recy.setLayoutManager(linearLayoutManager);
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper() {
            @Override
            public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
                int targetSnapPosition = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
                // Same bounds rule as bind, but with no null check on change.
                if (targetSnapPosition >= 0 && targetSnapPosition < change.getSize()) {
                    change.onChange(targetSnapPosition);
                }
                return targetSnapPosition;
            }
        };
        pagerSnapHelper.attachToRecyclerView(recy);
    }

    public interface PagerChange {
        void onChange(int currentPosition);

        int getSize();
    }
}
