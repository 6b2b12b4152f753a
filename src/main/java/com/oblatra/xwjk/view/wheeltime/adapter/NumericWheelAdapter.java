package com.oblatra.xwjk.view.wheeltime.adapter;

import android.content.Context;

/**
 * Wheel items minValue..maxValue inclusive; item i is minValue + i. Each number is written with
 * the optional String.format pattern (e.g. "%02d" gives "03") and followed by the label.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    private final int minValue;
    private final int maxValue;
    private final String format;
    private String label = "";

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    /** Text put after every number, e.g. "年"; null means none. */
    public void setLabel(String label) {
        this.label = label == null ? "" : label;
    }

    @Override
    public int getItemsCount() {
        return Math.max(maxValue - minValue + 1, 0);
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        int value = minValue + index;
        String text = format != null ? String.format(format, value) : Integer.toString(value);
        return text + label;
    }
}
