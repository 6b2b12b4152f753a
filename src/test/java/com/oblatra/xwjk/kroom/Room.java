package com.oblatra.xwjk.kroom;

import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/** Small looks into the knowledge room's screens: list rows, list header views, a screen's fragment's views. */
final class Room {
    private Room() {
    }

    /** The list's own rows (without the header and footer views). */
    static ListAdapter rows(AbsListView lv) {
        ListAdapter a = lv.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** A view of one of the list's header views (they join the view tree only when the list lays them out). */
    @SuppressWarnings("unchecked")
    static <V extends View> V head(ListView lv, int id) {
        HeaderViewListAdapter h = (HeaderViewListAdapter) lv.getAdapter();
        for (int i = 0; i < h.getHeadersCount(); i++) {
            View v = h.getView(i, null, lv).findViewById(id);
            if (v != null)
                return (V) v;
        }
        return null;
    }

    /** The screen's fragment of this class. */
    static <F extends Fragment> F fragment(FragmentActivity a, Class<F> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** A view of the screen's fragment of this class. */
    static <V extends View> V in(FragmentActivity a, Class<? extends Fragment> type, int id) {
        return fragment(a, type).requireView().findViewById(id);
    }

    /** Clicks the list's row i (counting the list's own rows only). */
    static void click(ListView lv, int i) {
        int at = lv.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) lv.getAdapter()).getHeadersCount() + i : i;
        lv.performItemClick(null, at, at);
    }
}
