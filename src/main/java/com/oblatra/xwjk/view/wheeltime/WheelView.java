/*
 * Draws and scrolls a text picker wheel with no child views. onDraw paints rows around
 * currentItem, shifted by offset. Every movement, whether from a drag in onTouchEvent or a
 * Scroller animation stepped in computeScroll, goes through doScroll, which moves offset and steps
 * currentItem each time offset passes half a row. Once the finger is up and the Scroller idle,
 * computeScroll animates the leftover offset back to zero, and finishScrolling then reports the
 * end. The adapter supplies the count, the texts and the text size; with no adapter or no items,
 * touches are swallowed and only the two centre lines are drawn.
 */
package com.oblatra.xwjk.view.wheeltime;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.oblatra.xwjk.view.wheeltime.adapter.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel. It shows visibleItems rows of the adapter's text, the current item in the
 * middle between two lines. Dragging, flinging or tapping a row scrolls it; when it stops it
 * settles on the nearest item and tells the scrolling listeners. A cyclic wheel wraps from the
 * last item to the first.
 */
public class WheelView extends View {

    private static final int TEXT_COLOR_CENTER = 0xFF333333;
    private static final int TEXT_COLOR_OTHER = 0xFF999999;
    private static final int LINE_COLOR = 0xFFE5E5E5;
    /** Row height used when the layout leaves the height open. */
    private static final int DEFAULT_ITEM_HEIGHT_DP = 36;

    private AbstractWheelTextAdapter adapter;
    /**
     * Kept within 0 to count - 1 while there are items: setViewAdapter and setCurrentItem clamp or
     * wrap it, and doScroll steps it by one with wrap or end stops.
     */
    private int currentItem;
    private int visibleItems = 5;
    private boolean cyclic;
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    /** Pixel shift of the rows from their rest position; positive moves them down. */
    private float offset;
    /**
     * True from the first drag past touch slop, or a tap on another row, until the settle ends; it
     * makes each onScrollingStarted pair with one onScrollingFinished.
     */
    private boolean scrolling;
    /**
     * While a finger is down, computeScroll holds the settle back, so the wheel never snaps under
     * the finger.
     */
    private boolean touching;
    private float lastTouchY;
    private float downY;
    /**
     * The Scroller reports absolute positions from 0, but doScroll needs deltas, so the last
     * position is kept and reset to 0 for each new animation.
     */
    private int lastScrollerY;

    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(LINE_COLOR);
        // Half a dp, but at least 1px: for example 1.5px at density 3, and 1px at density 1.
        linePaint.setStrokeWidth(Math.max(1, dp(1) / 2f));
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        this.adapter = adapter;
        // A new adapter may be shorter (e.g. 28 days after 31): keep the item when it still exists.
        int count = getItemsCount();
        // For example, item 30 with a new count of 28 becomes 27; an empty adapter leaves it at 0.
        if (currentItem >= count) {
            currentItem = Math.max(count - 1, 0);
        }
        // Dropping the partial shift stops the new list from being drawn half a row off.
        offset = 0;
        requestLayout();
        invalidate();
    }

    public AbstractWheelTextAdapter getViewAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Jumps to the item without animation; out-of-range indexes wrap (cyclic) or are clamped. */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (cyclic) {
            // The double modulo also wraps negatives: with 12 items, -1 gives 11 and 25 gives 1.
            index = ((index % count) + count) % count;
        } else {
            index = Math.max(0, Math.min(index, count - 1));
        }
        // Stops any running fling or settle, so it cannot move the wheel off the item just set.
        scroller.forceFinished(true);
        currentItem = index;
        offset = 0;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setVisibleItems(int count) {
        // At least one row, since getItemHeight divides by this value.
        visibleItems = Math.max(count, 1);
        requestLayout();
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private float getItemHeight() {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // For example, 180px of content over 5 rows gives 36px rows. Before layout the height is
        // 0, so the 36dp default is used.
        return height > 0 ? height / (float) visibleItems : dp(DEFAULT_ITEM_HEIGHT_DP);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 100dp wide and 36dp per visible row plus padding; resolveSize lets exact or
        // at-most specs from the parent override this.
        int width = resolveSize((int) dp(100), widthMeasureSpec);
        int height = resolveSize((int) (dp(DEFAULT_ITEM_HEIGHT_DP) * visibleItems)
                + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /** Moves the rows by dy pixels, changing the current item each time a row passes the middle. */
    private void doScroll(float dy) {
        int count = getItemsCount();
        if (count == 0) {
            offset = 0;
            return;
        }
        float itemHeight = getItemHeight();
        offset += dy;
        // For example, with 36px rows, offset 0 and dy +50, offset reaches 50, which is over 18,
        // so currentItem drops by one and offset becomes 14. Moving the rows down brings the
        // earlier item to the middle.
        while (offset > itemHeight / 2) {
            // A non-cyclic wheel stops stepping at the first item and leaves the overshoot to the
            // clamp below.
            if (!cyclic && currentItem == 0) {
                break;
            }
            currentItem = cyclic ? (currentItem - 1 + count) % count : currentItem - 1;
            offset -= itemHeight;
        }
        while (offset < -itemHeight / 2) {
            if (!cyclic && currentItem == count - 1) {
                break;
            }
            currentItem = cyclic ? (currentItem + 1) % count : currentItem + 1;
            offset += itemHeight;
        }
        if (!cyclic) {
            // At either end the rows may be pulled at most half a row past it, then stop.
            float limit = itemHeight / 2;
            if ((currentItem == 0 && offset > limit) || (currentItem == count - 1 && offset < -limit)) {
                offset = Math.max(-limit, Math.min(offset, limit));
                // Ends a fling that hit the end, so it does not keep pushing past it;
                // computeScroll then settles the clamped offset back to zero.
                scroller.forceFinished(true);
            }
        }
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            // Iterating over a copy lets a listener add or remove listeners inside its callback
            // without a ConcurrentModificationException.
            for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        // Clears any leftover under 1px that the settle did not animate away, whether or not a
        // scroll was reported.
        offset = 0;
        if (scrolling) {
            scrolling = false;
            for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
        invalidate();
    }

    private void scrollByAnimated(int dy, int duration) {
        lastScrollerY = 0;
        // Animates from 0 to dy; computeScroll turns each frame's position into a delta for
        // doScroll.
        scroller.startScroll(0, 0, 0, dy, duration);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Each frame feeds only the change since the last one: positions 0, 12 and 20 give
        // doScroll(12) and then doScroll(8).
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            doScroll(y - lastScrollerY);
            lastScrollerY = y;
            // Keeps frames coming, and each frame runs computeScroll again until the Scroller
            // ends.
            postInvalidateOnAnimation();
        } else if (scrolling && !touching) {
            // Fling or drag over: settle on the nearest item, then report.
            if (Math.abs(offset) >= 1) {
                // For example, an offset of 14 animates by -14 over 200ms. The next idle pass then
                // finds less than 1px left and calls finishScrolling.
                scrollByAnimated(Math.round(-offset), 200);
            } else {
                finishScrolling();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or empty wheel still claims the touch, so the gesture does nothing and is not
        // passed on.
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any fling or settle, so the wheel holds where the finger
                // caught it.
                scroller.forceFinished(true);
                touching = true;
                downY = event.getY();
                lastTouchY = downY;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking the vertical drag away from the wheel.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastTouchY;
                // Moves under touch slop are ignored. lastTouchY is not updated until then, so the
                // first step covers the whole distance from the down point: with a slop of 24,
                // reaching 30px gives dy 30.
                if (scrolling || Math.abs(event.getY() - downY) > touchSlop) {
                    startScrolling();
                    doScroll(dy);
                    lastTouchY = event.getY();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                // Units of 1000 give pixels per second, the unit that minFlingVelocity and
                // Scroller.fling use.
                velocityTracker.computeCurrentVelocity(1000);
                float velocityY = velocityTracker.getYVelocity();
                // The tracker is released each gesture; the next event obtains a new one.
                velocityTracker.recycle();
                velocityTracker = null;
                if (scrolling) {
                    // On a slow release no fling starts; with touching now false and the Scroller
                    // idle, computeScroll settles on the nearest item.
                    if (Math.abs(velocityY) > minFlingVelocity) {
                        lastScrollerY = 0;
                        // The bounds are huge so friction, or the non-cyclic end clamp in
                        // doScroll, stops the fling, never these limits.
                        scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                    }
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // A tap on a row above or below the middle brings that row to the middle.
                    float center = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    // With 36px rows, a tap 40px below the middle gives round(1.11) = 1, so the
                    // rows move up 36px and the next item comes to the middle.
                    int rows = Math.round((event.getY() - center) / getItemHeight());
                    // A tap on the middle row starts no scroll and only performs a click.
                    if (rows != 0) {
                        startScrolling();
                        scrollByAnimated(Math.round(-rows * getItemHeight()), 300);
                    }
                    performClick();
                }
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        float itemHeight = getItemHeight();
        float center = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;

        // The two lines mark the middle row and are drawn even with no items.
        canvas.drawLine(0, center - itemHeight / 2, getWidth(), center - itemHeight / 2, linePaint);
        canvas.drawLine(0, center + itemHeight / 2, getWidth(), center + itemHeight / 2, linePaint);
        if (count == 0) {
            return;
        }

        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, adapter.getTextSize(),
                getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative, so this shift puts the text's vertical centre on y.
        float baselineShift = -(fm.ascent + fm.descent) / 2;

        // One extra row on each side lets rows slide in while scrolling: 5 visible rows give half
        // 3, so i runs from -3 to 3 and up to 7 rows are drawn.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            CharSequence text = adapter.getItemText(index);
            if (text == null) {
                continue;
            }
            float y = center + i * itemHeight + offset;
            // distance runs from 0 at the middle to 1 at half rows away, so alpha falls from 255
            // to 76 (255 × 0.3, truncated).
            float distance = Math.min(Math.abs(y - center) / (itemHeight * half), 1f);
            // A row is coloured as the centre whenever it lies within half a row of the middle, so
            // the colour switches as rows cross it during a scroll.
            boolean isCenter = Math.abs(y - center) < itemHeight / 2;
            int color = isCenter ? TEXT_COLOR_CENTER : TEXT_COLOR_OTHER;
            textPaint.setColor(Color.argb((int) (255 * (1f - 0.7f * distance)),
                    Color.red(color), Color.green(color), Color.blue(color)));
            canvas.drawText(text, 0, text.length(), centerX, y + baselineShift, textPaint);
        }
    }
}
