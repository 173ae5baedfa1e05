/*
 * Feeds a WheelView from a fixed array, one item per element.
 */
package com.brilador.app.account.authentication.address.widget.adapters;

import android.content.Context;

/**
 * Wheel items from an array.
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    private T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        // A null array gives an empty wheel.
        return items == null ? 0 : items.length;
    }

    @Override
    public CharSequence getItemText(int index) {
        // Each item goes through String.valueOf, so a null element shows as the text "null".
        return String.valueOf(items[index]);
    }
}
