/*
 * Supplies a wheel with a run of consecutive integers, where index 0 is minValue and the last
 * index is maxValue.
 */
package com.brilador.app.account.authentication.address.widget.adapters;

import android.content.Context;

/**
 * Wheel items for the numbers from min to max, in an optional format, followed by a label.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    private int minValue;
    private int maxValue;
    private String format;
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

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public int getItemsCount() {
        // Both ends are counted, so 1 to 12 gives 12 items.
        return maxValue - minValue + 1;
    }

    @Override
    public CharSequence getItemText(int index) {
        int value = minValue + index;
        // format, when set, is a String.format pattern for one int. For example, min 1, format
        // "%02d" and label "月" make index 0 read "01月".
        return (format != null ? String.format(format, value) : Integer.toString(value)) + label;
    }
}
