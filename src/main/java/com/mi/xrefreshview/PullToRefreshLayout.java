/*
 * Moves its first child by half the finger's travel, kept in pullDistance, and onLayout places a
 * header bar above that child and a footer bar below it. A drag starts only when the content can't
 * scroll any further in that direction. Releasing past barHeight sets REFRESHING or LOADING and
 * calls the listener. The listener must then call refreshFinish or loadMoreFinish; these set the
 * result text and post hideRunnable, which resets state and offset after RESULT_SHOW_MS. Until
 * that reset, further moves pass to the children.
 */
package com.mi.xrefreshview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Layout around one content view: pulled down past the header height and released it asks its
 * listener to refresh, pulled up past the footer height it asks it to load more. refreshFinish and
 * loadMoreFinish show the result and put the content back.
 */
public class PullToRefreshLayout extends RelativeLayout {

    /**
     * Any other result, such as 1, shows the failure text; NO_MORE has its own text only in
     * loadMoreFinish.
     */
    public static final int SUCCEED = 0;
    public static final int NO_MORE = 2;

    /**
     * Only IDLE and PULLING accept drags; REFRESHING and LOADING hold the offset at one bar height
     * until hideRunnable runs.
     */
    private static final int IDLE = 0;
    private static final int PULLING = 1;
    private static final int REFRESHING = 2;
    private static final int LOADING = 3;
    private static final long RESULT_SHOW_MS = 500;

    public interface OnPullListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    private OnPullListener onPullListener;
    private boolean pullDownEnable = true;
    private boolean pullUpEnable = true;
    private int state = IDLE;
    /** Content offset: positive pulled down, negative pulled up. */
    private float pullDistance;
    private float lastY;
    private int barHeight;
    private View content;
    private TextView header;
    private TextView footer;

    /**
     * Clearing the state and offset, then requesting a layout, puts the content back at 0 and lets
     * drags start again.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            state = IDLE;
            pullDistance = 0;
            requestLayout();
        }
    };

    public PullToRefreshLayout(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // 60 dp in pixels is both the height of the bars and the release threshold; at density 2.0
        // it is 120.
        barHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        header = makeBar(context);
        footer = makeBar(context);
    }

    private TextView makeBar(Context context) {
        TextView bar = new TextView(context);
        bar.setGravity(Gravity.CENTER);
        bar.setTextColor(Color.DKGRAY);
        return bar;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The content is read before the bars are added, so it must be the first inflated child.
        content = getChildAt(0);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight));
    }

    public void setOnPullListener(OnPullListener listener) {
        onPullListener = listener;
    }

    public void setPullDownEnable(boolean enable) {
        pullDownEnable = enable;
    }

    public void setPullUpEnable(boolean enable) {
        pullUpEnable = enable;
    }

    public void refreshFinish(int result) {
        header.setText(result == SUCCEED ? "刷新成功" : "刷新失败");
        finish();
    }

    public void loadMoreFinish(int result) {
        footer.setText(result == SUCCEED ? "加载成功" : result == NO_MORE ? "没有更多了" : "加载失败");
        finish();
    }

    private void finish() {
        // Removing the pending callback first leaves only one reset, timed from the latest call.
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, RESULT_SHOW_MS);
    }

    private boolean canPullDown() {
        return content != null && !content.canScrollVertically(-1);
    }

    private boolean canPullUp() {
        return content != null && !content.canScrollVertically(1);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (content == null || !isEnabled()) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                // lastY is updated before the state check, so a drag that begins after a refresh
                // ends starts from the current finger position.
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                if (state != IDLE && state != PULLING) break;
                // A drag already in progress keeps its direction. A new drag needs the move to
                // point that way, that side enabled and the content at that edge. For example, at
                // 0 with the content at its top, a first move of dy +8 gives pullDistance 4.
                boolean down = pullDistance > 0 || (pullDistance == 0 && dy > 0 && pullDownEnable && canPullDown());
                boolean up = pullDistance < 0 || (pullDistance == 0 && dy < 0 && pullUpEnable && canPullUp());
                if (!down && !up) break;
                pullDistance += dy / 2;
                // Clamping stops one gesture from crossing from down to up: at 3 with dy -10, 3 -
                // 5 = -2 becomes 0, and the state returns to IDLE.
                if (down) pullDistance = Math.max(0, pullDistance);
                if (up) pullDistance = Math.min(0, pullDistance);
                if (state == IDLE) {
                    // On the first step of a drag, the children get a copied ACTION_CANCEL that
                    // ends their own touch handling; later moves return true and never reach them.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                state = pullDistance == 0 ? IDLE : PULLING;
                boolean past = Math.abs(pullDistance) >= barHeight;
                header.setText(past ? "释放立即刷新" : "下拉刷新");
                footer.setText(past ? "释放立即加载" : "上拉加载更多");
                requestLayout();
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == PULLING) {
                    // The offset snaps to one bar height so the bar stays fully shown while the
                    // listener works; shorter pulls spring back to 0.
                    if (pullDistance >= barHeight) {
                        state = REFRESHING;
                        pullDistance = barHeight;
                        header.setText("正在刷新...");
                        if (onPullListener != null) onPullListener.onRefresh(this);
                    } else if (pullDistance <= -barHeight) {
                        state = LOADING;
                        pullDistance = -barHeight;
                        footer.setText("正在加载...");
                        if (onPullListener != null) onPullListener.onLoadMore(this);
                    } else {
                        state = IDLE;
                        pullDistance = 0;
                    }
                    requestLayout();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (content == null) {
            super.onLayout(changed, l, t, r, b);
            return;
        }
        int offset = (int) pullDistance;
        int width = r - l;
        int height = content.getMeasuredHeight();
        // The header sits just above the content's top and the footer directly under its bottom,
        // so at offset 0 the header is above the layout's top edge.
        header.layout(0, offset - barHeight, width, offset);
        content.layout(0, offset, width, offset + height);
        footer.layout(0, offset + height, width, offset + height + barHeight);
        // Other children are placed at the top-left at their measured size, without applying
        // RelativeLayout rules.
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) {
                child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
            }
        }
    }
}
