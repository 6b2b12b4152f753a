package com.oblatra.xwjk;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/** What a person sees of a screen: its controls' sizes and places, and touches at their centres. */
public final class Screens {
    private Screens() {
    }

    /** Each shown control or text of the window that is 0 px, off the screen, covered, wordless or unreadable. */
    public static List<String> faults(View root) {
        List<String> out = new ArrayList<>();
        check(root, root, false, false, out);
        return out;
    }

    private static void check(View root, View v, boolean scrollsX, boolean scrollsY, List<String> out) {
        // a list's pull header opens on a pull; the title bar's right slot stays empty on screens without a menu
        if (v.getVisibility() != View.VISIBLE || v.getParent() instanceof AbsListView && v.getHeight() == 0)
            return;
        boolean control = v.getId() != R.id.flayout_view_title && (v.hasOnClickListeners() || v instanceof CompoundButton && v.isClickable());
        boolean text = v instanceof TextView && ((TextView) v).getText().length() > 0;
        if (control || text || v.getId() != View.NO_ID && v instanceof ImageView) {
            int[] at = new int[2];
            v.getLocationInWindow(at);
            String name = name(v);
            if (v.getWidth() == 0 || v.getHeight() == 0)
                out.add(name + " is " + v.getWidth() + "x" + v.getHeight() + " px");
            else if (!scrollsX && (at[0] < 0 || at[0] + v.getWidth() > root.getWidth() + 1)
                    || !scrollsY && (at[1] < 0 || at[1] + v.getHeight() > root.getHeight() + 1))
                out.add(name + " lies off the screen at " + at[0] + "," + at[1] + " " + v.getWidth() + "x" + v.getHeight());
            else if (control && inSight(v, at, scrollsX || scrollsY)) {
                View hit = hit(root, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f);
                if (hit != null && !within(hit, v) && !scrollsAway(v))
                    out.add(name + " is covered by " + name(hit));
                if (!shows(v))
                    out.add(name + " shows no word or image");
            }
            if (text && !overPicture(v) && contrast(((TextView) v).getCurrentTextColor(), background(v)) < 1.5)
                out.add(name + " is written in its background's colour");
        }
        if (v instanceof ViewGroup) {
            RecyclerView.LayoutManager list = v instanceof RecyclerView ? ((RecyclerView) v).getLayoutManager() : null;
            boolean x = scrollsX || v instanceof HorizontalScrollView || v instanceof ViewPager
                    || list != null && list.canScrollHorizontally() || v instanceof com.oblatra.xwjk.view.ScrollLinerLayout;
            boolean y = scrollsY || v instanceof ScrollView || v instanceof NestedScrollView
                    || list != null && list.canScrollVertically() || v instanceof AbsListView;
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++)
                check(root, g.getChildAt(i), x, y, out);
        }
    }

    /** Whether a list or scroll view around v can move it from under a view that floats over it. */
    private static boolean scrollsAway(View v) {
        for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent())
            if (((View) p).canScrollVertically(1) || ((View) p).canScrollVertically(-1))
                return true;
        return false;
    }

    /** Whether the centre of v shows: a list or scroll view may have moved it out of its sight. */
    private static boolean inSight(View v, int[] at, boolean scrolled) {
        Rect r = new Rect();
        return !scrolled || v.getGlobalVisibleRect(r) && r.contains(at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2);
    }

    private static String name(View v) {
        String id = "";
        if (v.getId() != View.NO_ID)
            try {
                id = v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                id = "#" + v.getId();
            }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        return v.getClass().getSimpleName() + " " + id + text;
    }

    private static boolean within(View v, View ancestor) {
        for (Object p = v; p instanceof View; p = ((View) p).getParent())
            if (p == ancestor)
                return true;
        return false;
    }

    /** A word, an image or a visible background of its own or of a child. */
    private static boolean shows(View v) {
        if (v.getVisibility() != View.VISIBLE)
            return false;
        if (v instanceof TextView && (((TextView) v).length() > 0 || ((TextView) v).getHint() != null || drawn((TextView) v)))
            return true;
        if (v instanceof ImageView && ((ImageView) v).getDrawable() != null)
            return true;
        Drawable bg = v.getBackground();
        if (bg != null && !(bg instanceof ColorDrawable && Color.alpha(((ColorDrawable) bg).getColor()) == 0))
            return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i)))
                    return true;
        return false;
    }

    private static boolean drawn(TextView t) {
        for (Drawable d : t.getCompoundDrawables())
            if (d != null)
                return true;
        return false;
    }

    /** The contrast ratio of two colours (1 when they are the same, 21 for black on white). */
    private static double contrast(int a, int b) {
        double la = luminance(a) + 0.05, lb = luminance(b) + 0.05;
        return Math.max(la, lb) / Math.min(la, lb);
    }

    private static double luminance(int c) {
        double[] rgb = {Color.red(c) / 255.0, Color.green(c) / 255.0, Color.blue(c) / 255.0};
        for (int i = 0; i < 3; i++)
            rgb[i] = rgb[i] <= 0.03928 ? rgb[i] / 12.92 : Math.pow((rgb[i] + 0.055) / 1.055, 2.4);
        return 0.2126 * rgb[0] + 0.7152 * rgb[1] + 0.0722 * rgb[2];
    }

    /** A text laid over a picture that a view before it in a frame shows. */
    private static boolean overPicture(View v) {
        ViewGroup parent = (ViewGroup) v.getParent();
        for (int i = 0; i < parent.indexOfChild(v); i++)
            if (parent.getChildAt(i) instanceof ImageView && ((ImageView) parent.getChildAt(i)).getDrawable() != null)
                return true;
        return false;
    }

    /** The colour behind a view: its own or its nearest ancestor's plain background. */
    private static int background(View v) {
        for (Object p = v; p instanceof View; p = ((View) p).getParent()) {
            Drawable bg = ((View) p).getBackground();
            if (bg != null && ((View) p).getBackgroundTintList() != null)
                return ((View) p).getBackgroundTintList().getDefaultColor() | 0xFF000000;
            if (bg instanceof ColorDrawable && Color.alpha(((ColorDrawable) bg).getColor()) > 0)
                return ((ColorDrawable) bg).getColor() | 0xFF000000;
            if (bg instanceof GradientDrawable && ((GradientDrawable) bg).getColor() != null)
                return ((GradientDrawable) bg).getColor().getDefaultColor();
        }
        return Color.WHITE;
    }

    /** The view that a touch at x,y (window coordinates) reaches first, as the framework dispatches it. */
    private static View hit(View v, float x, float y) {
        if (v.getVisibility() != View.VISIBLE)
            return null;
        int[] at = new int[2];
        v.getLocationInWindow(at);
        if (x < at[0] || y < at[1] || x >= at[0] + v.getWidth() || y >= at[1] + v.getHeight())
            return null;
        if (v instanceof ViewGroup)
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View t = hit(((ViewGroup) v).getChildAt(i), x, y);
                if (t != null)
                    return t;
            }
        return v.isClickable() || v.isLongClickable() || v.hasOnClickListeners() ? v : null;
    }

    /** A finger's tap at the centre of v, through its window; false when the tap reaches another view first. */
    public static boolean touch(View v) {
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        AppRun.idle(100);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        View root = v.getRootView();
        View hit = hit(root, x, y);
        if (v.getWidth() == 0 || v.getHeight() == 0 || hit == null || !within(hit, v))
            return false;
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppRun.idle(300);
        return true;
    }
}
