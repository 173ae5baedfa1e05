package com.brilador.app.View;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Custom Horizontal ViewPager.
 */
public class HorizontalInnerViewPager extends ViewPager {

    private GestureDetector gestureDetector;
    /**
     * Position at ACTION_DOWN. MOVE deltas are measured from here, not from the previous event.
     */
    PointF downPoint = new PointF();
    PointF movePoint = new PointF();

    public HorizontalInnerViewPager(Context context) {
        super(context);
        gestureDetector = new GestureDetector(
                context, new ScrollGestureListener());
    }

    public HorizontalInnerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(
                context, new ScrollGestureListener());
    }

    /**
     * Reports a scroll as handled only when it is more horizontal than vertical. For example,
     * distanceX 12 and distanceY 5 return true.
     */
    private class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return Math.abs(distanceX) > Math.abs(distanceY);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepts only when the detector reports the event handled, which ScrollGestureListener
        // does for mostly horizontal scrolls. The pager still sees every event, so it has the down
        // position and pointer when it takes the drag over.
        super.onInterceptTouchEvent(ev);
        return gestureDetector.onTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        movePoint.x = ev.getX();
        movePoint.y = ev.getY();
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downPoint.x = ev.getX();
            downPoint.y = ev.getY();

            // Claims the gesture from the parent on every down; the MOVE branch may give it back.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float moveX = (movePoint.x - downPoint.x);
            float moveY = (movePoint.y - downPoint.y);
            // Ties go to the parent: equal deltas, including no movement yet, let the parent
            // intercept.
            if (Math.abs(moveX) > Math.abs(moveY)) {
                // user tends to move horizontally, disallow parent's interception
                getParent().requestDisallowInterceptTouchEvent(true);
            } else {
                // user tends to move vertically, allow parent's interception
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return super.onTouchEvent(ev);
    }
}
