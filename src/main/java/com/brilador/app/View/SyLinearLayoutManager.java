/*
 * A LinearLayoutManager that sizes its RecyclerView to fit every item. onMeasure takes each
 * position's view from the recycler, measures it with margins and hands it back. It then sums the
 * sizes along the orientation and takes the first item's size across it. Automatic measuring is
 * switched off so this onMeasure is used.
 */
package com.brilador.app.View;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 让内部View在RecycleView中能够被完整展示
 */
public class SyLinearLayoutManager extends LinearLayoutManager {

    private static final int MODE_VERTICAL = 1;

    private static final int DEFAULT_SIZE = 100;

    private final int[] childSize = new int[2];
    private int maxSize = DEFAULT_SIZE;
    /**
     * Output buffer reused by measureChild: index 0 is width, index 1 is height, both including
     * margins.
     */
    private int[] measuredSize = new int[2];
    private boolean hasMeasured;

    public SyLinearLayoutManager(Context context) {
        super(context);
    }

    public SyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * Off, so that RecyclerView updates the item count before calling onMeasure below.
     */
    @Override
    public boolean isAutoMeasureEnabled() {
        return false;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int
                          heightSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);
        int totalWidth = 0;
        int totalHeight = 0;
        // Every item's view is fetched and measured on each pass, so the cost grows with the item
        // count.
        for (int i = 0; i < getItemCount(); i++) {
            try {
                measureChild(recycler, i, widthSpec, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), measuredSize);
            }catch (IndexOutOfBoundsException exception){
                exception.printStackTrace();
            }

            // Horizontal: widths add up and the first item's height is used; vertical: heights add
            // up and the first item's width is used. E.g. three vertical items 120, 80 and 100 px
            // high give a height of 300 px.
            if (getOrientation() == HORIZONTAL) {
                totalWidth += measuredSize[0];
                if (i == 0) {
                    totalHeight = measuredSize[1];
                }
            } else {
                totalHeight += measuredSize[1];
                if (i == 0) {
                    totalWidth = measuredSize[0];
                }
            }
        }

        // Only an EXACTLY width is kept as given; otherwise the computed width is used, even
        // beyond an AT_MOST limit.
        int width = widthMode == View.MeasureSpec.EXACTLY ? widthSize : totalWidth;
        int height = totalHeight;

        // Only an EXACTLY width or height replaces the computed one. AT_MOST and UNSPECIFIED keep
        // it without clamping.
        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
                break;
            default:
                break;
        }
        setMeasuredDimension(width, height);
    }

    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int
            heightSpec, int[] measuredDimension) {
        View view = recycler.getViewForPosition(position);
        if (view == null) {
            return;
        }
        RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
        // The width spec goes to the child unchanged, while the height spec follows the child's
        // layout height against the given spec, less the vertical padding.
        view.measure(widthSpec, ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), p.height));
        measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
        measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
        // The view goes back to the recycler so the later layout pass can reuse it.
        recycler.recycleView(view);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
    }
}
