/*
 * Presents an array as wheel text items: the count is the array length, or 0 for a null array, and
 * each index is turned into its element's text.
 */
package com.oblatra.xwjk.view.wheeltime.adapter;

import android.content.Context;

/**
 * Wheel items taken from an array; each item shows its toString().
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public CharSequence getItemText(int index) {
        // Any index below 0 or at or past the count gives null instead of throwing. With a null
        // array, every index gives null.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        T item = items[index];
        // A CharSequence element is returned as it is, which keeps any styled text.
        if (item instanceof CharSequence) {
            return (CharSequence) item;
        }
        // A null element becomes the text "null".
        return String.valueOf(item);
    }
}
