/*
 * Turns an EditText into a four-box digit entry. The constructor limits input to numbers and four
 * characters and hides the stock background and cursor. onSelectionChanged keeps the caret at the
 * end of the text. onDraw paints the boxes from the current text and does not call super, so the
 * text itself is never drawn as ordinary text. getVerificationCode is the one read of the text for
 * both onDraw and callers, and a null text reads as an empty string.
 */
package com.oblatra.xwjk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.oblatra.xwjk.R;

/**
 * Verification-code input: a digits-only field of 4 characters drawn as 4 boxes with one digit
 * each; the box to be filled next is outlined in the theme colour. getVerificationCode returns
 * the digits typed so far.
 */
public class Code extends AppCompatEditText {

    /**
     * Box count and maximum text length at once; both the LengthFilter and onDraw's layout maths
     * read it.
     */
    private static final int CODE_LENGTH = 4;

    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private final int lineColor;
    private final int activeColor;

    public Code(Context context) {
        this(context, null);
    }

    public Code(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public Code(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // Characters beyond the fourth are dropped, so getVerificationCode holds at most four
        // digits and onDraw never indexes past the last box.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        setBackground(null);
        setCursorVisible(false);
        setLongClickable(false);
        lineColor = ContextCompat.getColor(context, R.color.line);
        activeColor = ContextCompat.getColor(context, R.color.theme_blue);
        boxPaint.setStyle(Paint.Style.STROKE);
        // One dp outline; onDraw insets each box by half of it so the stroke is not cut off at the
        // box edge.
        boxPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(ContextCompat.getColor(context, R.color.three));
    }

    public String getVerificationCode() {
        return getText() == null ? "" : getText().toString();
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // Typing always goes to the end, like filling the boxes one by one.
        int length = getText() == null ? 0 : getText().length();
        // Any caret or selection away from the end is moved back to the end, so typing appends and
        // deleting removes the last digit; the out-of-place range is not passed on to super.
        if (selStart != length || selEnd != length) {
            setSelection(length);
            return;
        }
        super.onSelectionChanged(selStart, selEnd);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Boxes are squares of side size with 8dp between them. Size is the smaller of the per-box
        // width and the height, e.g. 300px wide with an 8dp gap of 24px gives (300 - 72) / 4 = 57,
        // so an 80px height draws 57px boxes.
        float gap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min((width - gap * (CODE_LENGTH - 1)) / CODE_LENGTH, height);
        // A view too narrow or too flat leaves no room for boxes, so nothing is drawn.
        if (size <= 0) {
            return;
        }
        float stroke = boxPaint.getStrokeWidth() / 2;
        // Leftover width is split evenly on both sides to centre the row; boxTop centres it
        // vertically the same way.
        float startX = left + (width - size * CODE_LENGTH - gap * (CODE_LENGTH - 1)) / 2;
        float boxTop = top + (height - size) / 2;
        String code = getVerificationCode();
        // Digit size follows the box: half its side.
        textPaint.setTextSize(size * 0.5f);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        for (int i = 0; i < CODE_LENGTH; i++) {
            float x = startX + i * (size + gap);
            box.set(x + stroke, boxTop + stroke, x + size - stroke, boxTop + size - stroke);
            // Only the box at index code.length(), the next to fill, gets the active colour, and
            // only while focused; with all four digits typed no box is highlighted.
            boxPaint.setColor(i == code.length() && isFocused() ? activeColor : lineColor);
            canvas.drawRoundRect(box, size / 10, size / 10, boxPaint);
            if (i < code.length()) {
                // drawText takes a baseline, so shifting by half of ascent plus descent puts the
                // glyph's middle on the box centre.
                canvas.drawText(code.substring(i, i + 1), box.centerX(),
                        box.centerY() - (fm.ascent + fm.descent) / 2, textPaint);
            }
        }
    }
}
