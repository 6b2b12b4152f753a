package com.oblatra.xwjk.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.core.content.ContextCompat;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.response.CityDepartmentPositionListResponse;
import com.oblatra.xwjk.response.DataListResponse;
import com.oblatra.xwjk.response.DictDataResponse;
import com.oblatra.xwjk.response.HotTopicListResponse;
import com.oblatra.xwjk.response.LableListResponse;
import com.oblatra.xwjk.response.SearchHotResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Tags laid out left to right, wrapping to a new line when a line is full. Each set* method
 * replaces the tags with one per list element; the listener gets the element's position.
 * <ul>
 * <li>Choosable tags (setLabels, setSportLabels, setLables): a tap checks or unchecks the tag and
 * the listener hears onClick(position, isChecked, button) for every change, also for the tags the
 * set* call checks from its initial selection, so the caller's own selection list fills up.
 * The caller may uncheck the button again (e.g. over a limit), which is reported too.</li>
 * <li>Action tags (setTopics, setFilters, setSportInputLabels, setHistoryLables): a tap is
 * reported with onClick(position, isChecked, button) and onClick(text); setFilters keeps the
 * last tapped tag checked.</li>
 * </ul>
 */
public class LineBreakLayout extends ViewGroup {

    /** Tags that setLables shows as checked; kept up to date as tags are checked/unchecked. */
    public List<DictDataResponse.DictData> lableSelected = new ArrayList<>();

    private OnTextClickListener onTextClickListener;
    /** True while setLables unchecks tags itself, so those changes are not reported. */
    private boolean quiet;
    private final int horizontalSpacing;
    private final int verticalSpacing;

    /**
     * Both methods are default, so an implementation overrides the one it uses: the position
     * form (most screens) or the text form (search history).
     */
    public interface OnTextClickListener {
        default void onClick(int position, boolean isChecked, CompoundButton button) {
        }

        default void onClick(String text) {
        }
    }

    public LineBreakLayout(Context context) {
        this(context, null);
    }

    public LineBreakLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineBreakLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        horizontalSpacing = dp(10);
        verticalSpacing = dp(10);
    }

    public void setTextOnClickListener(OnTextClickListener listener) {
        this.onTextClickListener = listener;
    }

    /** Topic names; a tap opens the topic. */
    public void setTopics(List<HotTopicListResponse.HotTopicList> topics) {
        removeAllViews();
        if (topics == null) {
            return;
        }
        for (int i = 0; i < topics.size(); i++) {
            addActionTag(i, topics.get(i).name, false);
        }
    }

    /** Department or job-title filters; the tapped one stays checked. */
    public void setFilters(List<CityDepartmentPositionListResponse.FilterList> filters) {
        removeAllViews();
        if (filters == null) {
            return;
        }
        for (int i = 0; i < filters.size(); i++) {
            addActionTag(i, filters.get(i).name, true);
        }
    }

    /** Question labels; those whose name is in the comma-separated selectedNames start checked. */
    public void setLabels(List<LableListResponse.LabelList> labels, String selectedNames) {
        removeAllViews();
        if (labels == null) {
            return;
        }
        List<String> selected = splitNames(selectedNames);
        for (int i = 0; i < labels.size(); i++) {
            String name = labels.get(i).name;
            addChoiceTag(i, name, selected.contains(name));
        }
    }

    /** Sport labels; those whose name is in the comma-separated selectedNames start checked. */
    public void setSportLabels(List<DataListResponse.DataList> labels, String selectedNames) {
        removeAllViews();
        if (labels == null) {
            return;
        }
        List<String> selected = splitNames(selectedNames);
        for (int i = 0; i < labels.size(); i++) {
            String name = labels.get(i).name;
            addChoiceTag(i, name, selected.contains(name));
        }
    }

    /** Sports the user typed; a tap is reported (the caller removes the tag). */
    public void setSportInputLabels(List<String> labels) {
        removeAllViews();
        if (labels == null) {
            return;
        }
        for (int i = 0; i < labels.size(); i++) {
            addActionTag(i, labels.get(i), false);
        }
    }

    /** Search keywords; a tap reports the keyword. */
    public void setHistoryLables(List<SearchHotResponse> keywords) {
        removeAllViews();
        if (keywords == null) {
            return;
        }
        for (int i = 0; i < keywords.size(); i++) {
            addActionTag(i, keywords.get(i).keyword, false);
        }
    }

    /**
     * Filter labels, checked when they are in lableSelected; checking adds to lableSelected and
     * unchecking removes. With multiple false, checking one unchecks the others.
     */
    public void setLables(final List<DictDataResponse.DictData> labels, final boolean multiple) {
        removeAllViews();
        if (labels == null) {
            return;
        }
        for (int i = 0; i < labels.size(); i++) {
            final DictDataResponse.DictData data = labels.get(i);
            final int position = i;
            CheckBox tag = createTag(data.dictLabel);
            tag.setChecked(lableSelected.contains(data));
            tag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    if (quiet) {
                        return;
                    }
                    if (isChecked) {
                        if (!multiple) {
                            // Single choice: uncheck the others without reporting it.
                            lableSelected.clear();
                            quiet = true;
                            for (int j = 0; j < getChildCount(); j++) {
                                View other = getChildAt(j);
                                if (other != button && other instanceof CompoundButton) {
                                    ((CompoundButton) other).setChecked(false);
                                }
                            }
                            quiet = false;
                        }
                        if (!lableSelected.contains(data)) {
                            lableSelected.add(data);
                        }
                    } else {
                        lableSelected.remove(data);
                    }
                    if (onTextClickListener != null) {
                        onTextClickListener.onClick(position, isChecked, button);
                    }
                }
            });
            addView(tag);
        }
    }

    private static List<String> splitNames(String names) {
        List<String> list = new ArrayList<>();
        if (names != null) {
            for (String name : names.split(",")) {
                if (!name.trim().isEmpty()) {
                    list.add(name.trim());
                }
            }
        }
        return list;
    }

    private void addChoiceTag(final int position, String text, boolean checked) {
        CheckBox tag = createTag(text);
        tag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (onTextClickListener != null) {
                    onTextClickListener.onClick(position, isChecked, button);
                }
            }
        });
        addView(tag);
        // Checked after the listener is set, so the caller hears about the initial selection.
        if (checked) {
            tag.setChecked(true);
        }
    }

    private void addActionTag(final int position, final String text, final boolean keepChecked) {
        final CheckBox tag = createTag(text);
        tag.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click toggled the box; an action tag is checked only as the chosen filter.
                for (int j = 0; j < getChildCount(); j++) {
                    View child = getChildAt(j);
                    if (child instanceof CompoundButton) {
                        ((CompoundButton) child).setChecked(keepChecked && child == tag);
                    }
                }
                if (onTextClickListener != null) {
                    onTextClickListener.onClick(position, tag.isChecked(), tag);
                    onTextClickListener.onClick(text);
                }
            }
        });
        addView(tag);
    }

    private CheckBox createTag(String text) {
        CheckBox tag = new CheckBox(getContext());
        tag.setButtonDrawable(null);
        tag.setText(text == null ? "" : text);
        tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tag.setGravity(Gravity.CENTER);
        tag.setPadding(dp(12), dp(5), dp(12), dp(5));
        int normal = ContextCompat.getColor(getContext(), R.color.three);
        int checked = ContextCompat.getColor(getContext(), R.color.theme_blue);
        tag.setTextColor(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}},
                new int[]{checked, normal}));
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_checked}, roundRect(checked));
        background.addState(new int[]{}, roundRect(ContextCompat.getColor(getContext(), R.color.line)));
        tag.setBackground(background);
        tag.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return tag;
    }

    private GradientDrawable roundRect(int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(dp(14));
        drawable.setColor(0xFFFFFFFF);
        drawable.setStroke(Math.max(1, dp(1)), strokeColor);
        return drawable;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int totalHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (lineWidth > 0 && lineWidth + horizontalSpacing + w > maxWidth) {
                totalHeight += lineHeight + verticalSpacing;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += (lineWidth > 0 ? horizontalSpacing : 0) + w;
            lineHeight = Math.max(lineHeight, h);
            usedWidth = Math.max(usedWidth, lineWidth);
        }
        totalHeight += lineHeight;
        int width = resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + verticalSpacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + horizontalSpacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
