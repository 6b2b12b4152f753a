/*
 * Draws 27 labels, A to Z and then #, in equal slots down the padded height, and maps a finger's
 * vertical position to one of them. Touch down or move works out the slot under the finger. When
 * that slot differs from the last one, the view highlights it, redraws and calls both listener
 * methods. Up or cancel clears the highlight and reports a null selection. selectedIndex is shared
 * by touch handling and onDraw, with -1 meaning no highlight.
 */
package com.oblatra.xwjk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.oblatra.xwjk.R;

/**
 * Vertical A-Z index bar (plus '#' for names that do not start with a letter). Touching or
 * sliding over a letter reports it through onCharIndexChanged and onCharIndexSelected; lifting
 * the finger reports onCharIndexSelected(null) so the caller can hide its letter overlay.
 */
public class CharIndexView extends View {

    /**
     * The slot count is this array's length, so touch mapping and drawing always agree on the
     * number of slots.
     */
    private static final char[] CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#".toCharArray();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int normalColor;
    private final int selectedColor;
    private int selectedIndex = -1;
    private OnCharIndexChangedListener listener;

    public interface OnCharIndexChangedListener {
        void onCharIndexChanged(char c);

        void onCharIndexSelected(String s);
    }

    public CharIndexView(Context context) {
        this(context, null);
    }

    public CharIndexView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CharIndexView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        normalColor = ContextCompat.getColor(context, R.color.six);
        selectedColor = ContextCompat.getColor(context, R.color.theme_blue);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnCharIndexChangedListener(OnCharIndexChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the gesture while the finger
                    // slides along the bar.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                float itemHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) CHARS.length;
                // Padded height 540 gives 20 px per slot, so y 45 with top padding 5 gives (45 -
                // 5) / 20 = 2, which is C.
                int index = (int) ((event.getY() - getPaddingTop()) / itemHeight);
                // Clamping puts touches above or below the bar on A or #, so CHARS is never
                // indexed out of range.
                index = Math.max(0, Math.min(index, CHARS.length - 1));
                // Moves inside the same slot trigger no redraw and no callbacks.
                if (index != selectedIndex) {
                    selectedIndex = index;
                    invalidate();
                    if (listener != null) {
                        listener.onCharIndexChanged(CHARS[index]);
                        listener.onCharIndexSelected(String.valueOf(CHARS[index]));
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                selectedIndex = -1;
                invalidate();
                if (listener != null) {
                    listener.onCharIndexSelected(null);
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // performClick runs only when the finger lifts, not on cancel, so a cancelled
                    // gesture is not counted as a click.
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) CHARS.length;
        float maxText = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        // The text is 80% of a slot's height, capped at 12sp, so a tall bar does not draw
        // oversized letters.
        paint.setTextSize(Math.min(itemHeight * 0.8f, maxText));
        Paint.FontMetrics fm = paint.getFontMetrics();
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        for (int i = 0; i < CHARS.length; i++) {
            paint.setColor(i == selectedIndex ? selectedColor : normalColor);
            float centerY = getPaddingTop() + itemHeight * i + itemHeight / 2;
            // ascent is negative, so subtracting half of ascent plus descent centres each glyph on
            // the middle of its slot.
            canvas.drawText(String.valueOf(CHARS[i]), x, centerY - (fm.ascent + fm.descent) / 2, paint);
        }
    }
}
