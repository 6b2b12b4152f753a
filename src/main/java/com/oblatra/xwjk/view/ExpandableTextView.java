package com.oblatra.xwjk.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.oblatra.xwjk.R;

/**
 * Text that shows at most maxLines lines, cut with "...展开"; tapping "展开" shows the whole
 * text followed by "收起" (on a new line when closeInNewLine), tapping that folds it again.
 * initWidth gives the width the text will have (it is measured before layout), and
 * setOriginalText sets the text. With hasAnimation the height changes smoothly.
 */
public class ExpandableTextView extends TextView {

    private static final String ELLIPSIS = "...";
    private static final String OPEN_SUFFIX = "展开";
    private static final String CLOSE_SUFFIX = "收起";

    private CharSequence originalText = "";
    private int initWidth;
    /** Lines while folded; 0 means no limit. No initializer: TextView's constructor may set it. */
    private int maxLines;
    private boolean hasAnimation;
    private boolean closeInNewLine;
    private int openSuffixColor;
    private int closeSuffixColor;
    private boolean expanded;

    public ExpandableTextView(Context context) {
        super(context);
        init();
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setMovementMethod(LinkMovementMethod.getInstance());
        setHighlightColor(Color.TRANSPARENT);
        openSuffixColor = ContextCompat.getColor(getContext(), R.color.theme_blue);
        closeSuffixColor = openSuffixColor;
    }

    /** Full width of the view in pixels (padding included). */
    public void initWidth(int width) {
        this.initWidth = width;
    }

    /** Lines shown while folded; the TextView itself is never limited. */
    @Override
    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        super.setMaxLines(Integer.MAX_VALUE);
    }

    public void setHasAnimation(boolean hasAnimation) {
        this.hasAnimation = hasAnimation;
    }

    public void setCloseInNewLine(boolean closeInNewLine) {
        this.closeInNewLine = closeInNewLine;
    }

    public void setOpenSuffixColor(int color) {
        this.openSuffixColor = color;
    }

    public void setCloseSuffixColor(int color) {
        this.closeSuffixColor = color;
    }

    public void setOriginalText(CharSequence text) {
        originalText = text == null ? "" : text;
        expanded = false;
        showText();
    }

    private int textWidth() {
        int width = initWidth > 0 ? initWidth : getWidth();
        return Math.max(width - getPaddingLeft() - getPaddingRight(), 1);
    }

    @SuppressWarnings("deprecation")
    private Layout layoutOf(CharSequence text) {
        return new StaticLayout(text, getPaint(), textWidth(), Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
    }

    private void showText() {
        Layout full = layoutOf(originalText);
        if (maxLines <= 0 || full.getLineCount() <= maxLines) {
            setText(originalText);
            return;
        }
        if (expanded) {
            SpannableStringBuilder sb = new SpannableStringBuilder(originalText);
            sb.append(closeInNewLine ? "\n" : " ");
            appendSuffix(sb, CLOSE_SUFFIX, closeSuffixColor);
            setText(sb);
        } else {
            // Cut the text at the end of the last allowed line, then shorten it until the
            // ellipsis and the suffix fit on that line too.
            int end = full.getLineEnd(maxLines - 1);
            SpannableStringBuilder sb;
            do {
                CharSequence head = originalText.subSequence(0, end);
                // A line break at the cut would push the suffix to a new line.
                while (head.length() > 0 && head.charAt(head.length() - 1) == '\n') {
                    head = head.subSequence(0, head.length() - 1);
                }
                sb = new SpannableStringBuilder(head);
                sb.append(ELLIPSIS);
                appendSuffix(sb, OPEN_SUFFIX, openSuffixColor);
                end--;
            } while (end > 0 && layoutOf(sb).getLineCount() > maxLines);
            setText(sb);
        }
    }

    private void appendSuffix(SpannableStringBuilder sb, String suffix, final int color) {
        int start = sb.length();
        sb.append(suffix);
        sb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                toggle();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        }, start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void toggle() {
        final int startHeight = getHeight();
        expanded = !expanded;
        showText();
        if (!hasAnimation || startHeight <= 0) {
            return;
        }
        Layout layout = layoutOf(getText());
        int endHeight = layout.getHeight() + getCompoundPaddingTop() + getCompoundPaddingBottom();
        ValueAnimator animator = ValueAnimator.ofInt(startHeight, endHeight);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams lp = getLayoutParams();
                if (lp != null) {
                    lp.height = (Integer) animation.getAnimatedValue();
                    setLayoutParams(lp);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ViewGroup.LayoutParams lp = getLayoutParams();
                if (lp != null) {
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    setLayoutParams(lp);
                }
            }
        });
        animator.start();
    }
}
