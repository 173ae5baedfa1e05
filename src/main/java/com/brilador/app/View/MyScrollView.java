/*
 * A pull-to-refresh scroll view that takes over a touch gesture once the finger has moved
 * vertically further than the system touch slop, so child views stop receiving it. A down event
 * records the raw start point, and each move compares its raw Y with it. init must run from every
 * constructor, because onInterceptTouchEvent relies on the slop and the gesture detector it sets.
 */
package com.brilador.app.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.mi.xrefreshview.PullableScrollView;

/**
 * 纵向移动超过触摸阈值时拦截触摸事件
 */
public class MyScrollView extends PullableScrollView {
    private int downX;
    private int downY;
    private int touchSlop = 0;
    private GestureDetector gestureDetector;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getRawX();
                downY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int moveY = (int) ev.getRawY();
                // E.g. with a slop of 16 px, a finger going from y 300 to 320 (20 px) is taken
                // over, whatever its sideways movement.
                if (Math.abs(moveY - downY) > touchSlop) {
                    return true;
                }
        }
        // Below the slop, interception needs both the parent's decision and the detector reporting
        // a mostly vertical scroll.
        return super.onInterceptTouchEvent(ev) && gestureDetector.onTouchEvent(ev);
    }


    public MyScrollView(Context context) {
        super(context);
        init(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gestureDetector = new GestureDetector(context, new ScrollGestureListener());
    }

    class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {

        // 纵向滑动距离大于横向滑动距离时返回 true
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return Math.abs(distanceY) > Math.abs(distanceX);
        }
    }
}
