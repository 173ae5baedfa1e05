/*
 * Base class for the wheel adapters. A WheelView asks it only for the item count and, for each
 * index from 0 to count-1, the text to draw.
 */
package com.brilador.app.account.authentication.address.widget.adapters;

import android.content.Context;

/**
 * The items a WheelView shows, as text.
 */
public abstract class AbstractWheelTextAdapter {

    protected Context context;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    public abstract int getItemsCount();

    public abstract CharSequence getItemText(int index);
}
