/*
 * A ViewPager subclass with no behavior of its own: both constructors pass their arguments
 * straight to ViewPager.
 */
package com.brilador.app.View;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Custom ViewPager.
 */
public class CustomerViewPager extends ViewPager {

    public CustomerViewPager(Context context) {
        super(context);
    }

    public CustomerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
