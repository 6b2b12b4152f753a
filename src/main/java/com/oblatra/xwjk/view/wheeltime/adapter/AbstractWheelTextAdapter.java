package com.oblatra.xwjk.view.wheeltime.adapter;

import android.content.Context;

/**
 * Items of a WheelView as text: how many there are, the text of each and the text size in sp.
 */
public abstract class AbstractWheelTextAdapter {

    /** Text size in sp used when setTextSize is never called. */
    public static final int DEFAULT_TEXT_SIZE = 16;

    private int textSize = DEFAULT_TEXT_SIZE;

    protected AbstractWheelTextAdapter(Context context) {
    }

    public abstract int getItemsCount();

    public abstract CharSequence getItemText(int index);

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getTextSize() {
        return textSize;
    }
}
