package com.mi.xrefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports scroll position changes to a listener.
 */
public class ObservableScrollView extends ScrollView {

    /**
     * Holds at most one listener; it is null until set, and setting another replaces the previous
     * one.
     */
    private OnObservableScrollViewListener scrollListener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Interface definition for a callback to be invoked when view has scrolled.
     */
    public interface OnObservableScrollViewListener {
        /**
         * l and t are the new horizontal and vertical scroll offsets, and oldl and oldt are the
         * previous ones, as passed to View.onScrollChanged.
         */
        void onScrolled(int l, int t, int oldl, int oldt);
    }

    /**
     * Set the listener called when scrolling event occurs
     */
    public void setOnObservableScrollViewListener(OnObservableScrollViewListener listener) {
        this.scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // ScrollView's own handling runs first. The listener is then told about every change, or
        // none is reported while it is null.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrolled(l, t, oldl, oldt);
        }
    }
}
