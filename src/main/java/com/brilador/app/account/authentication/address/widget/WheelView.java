/*
 * Draws a vertical list of text items from an adapter, with the current item in a grey band at the
 * centre, and moves through the items by dragging. Each touch move adds to dragOffset. Every full
 * itemHeight of drag steps currentItem by one through setCurrentItem, which wraps or clamps the
 * index and tells the listeners only when it really changes. onDraw shifts all rows by the
 * leftover drag, and lifting the finger clears it, so the rows snap back into place.
 */
package com.brilador.app.account.authentication.address.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brilador.app.account.authentication.address.widget.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel: shows visibleItems rows around the current item, which sits in the middle band; a drag
 * of one row height moves the current item by one and tells the changing listeners.
 */
public class WheelView extends View {

    private AbstractWheelTextAdapter viewAdapter;
    /**
     * Index into the adapter. setCurrentItem keeps it within 0..count-1, and it resets to 0 when a
     * new adapter has too few items.
     */
    private int currentItem = 0;
    private int visibleItems = 5;
    private boolean cyclic = false;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 40dp in pixels, for example 120 px at density 3. It is both the row height and the drag
     * distance for one step.
     */
    private final int itemHeight;
    private float lastY;
    /**
     * Pixels dragged since the last step. After a move is handled it always lies strictly between
     * -itemHeight and itemHeight.
     */
    private float dragOffset;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        itemHeight = (int) (40 * density);
        paint.setTextSize(16 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        viewAdapter = adapter;
        // The old index is dropped only when the new adapter cannot hold it, and listeners are not
        // told of this reset.
        if (currentItem >= itemsCount()) {
            currentItem = 0;
        }
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public void setCyclic(boolean isCyclic) {
        cyclic = isCyclic;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = itemsCount();
        // With no items there is nothing to select, so the call does nothing.
        if (count == 0) {
            return;
        }
        if (cyclic) {
            // Wraps negative indexes too. With 5 items, -1 becomes ((-1 % 5) + 5) % 5 = 4, and 7
            // becomes 2.
            index = ((index % count) + count) % count;
        } else {
            // A non-cyclic wheel clamps, so dragging past an end stays on the first or last item
            // and notifies no one.
            index = Math.max(0, Math.min(count - 1, index));
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    private int itemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Requests visibleItems rows, for example 5 × 40dp, unless the parent's height spec fixes
        // or limits the height.
        int height = resolveSize(itemHeight * visibleItems, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragOffset = 0;
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                // Dragging down by a row brings the item above into the band, so the index goes
                // down. For example, with 80 px rows a 170 px move steps twice and leaves 10 px.
                while (dragOffset >= itemHeight) {
                    dragOffset -= itemHeight;
                    setCurrentItem(currentItem - 1);
                }
                while (dragOffset <= -itemHeight) {
                    dragOffset += itemHeight;
                    setCurrentItem(currentItem + 1);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragOffset = 0;
                invalidate();
                break;
        }
        // Consumes every event while enabled, so the move and up events keep arriving.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = itemsCount();
        float middle = getHeight() / 2f;
        paint.setColor(Color.rgb(0xEE, 0xEE, 0xEE));
        canvas.drawRect(0, middle - itemHeight / 2f, getWidth(), middle + itemHeight / 2f, paint);
        if (count == 0) {
            return;
        }
        // Draws one extra row on each side of visibleItems/2, so rows sliding in during a drag are
        // already drawn. With 5 visible items, i runs from -3 to 3.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            // The baseline is the centre plus i rows plus the drag, shifted by half of ascent plus
            // descent so the text sits vertically centred on that line.
            float y = middle + i * itemHeight + dragOffset - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(viewAdapter.getItemText(index).toString(), getWidth() / 2f, y, paint);
        }
    }
}
