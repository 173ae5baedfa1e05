/*
 * Shrinks a TextView's font until its text fits inside the view's padded width. On every draw,
 * onDraw calls fitText with the current text and width. fitText copies the view's paint, measures
 * the text, lowers the size one pixel at a time until the text fits, and then applies that size in
 * pixels.
 */
package com.brilador.app.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that auto fits text into the width of the view.
 */
public class AutoFitTextView extends TextView {

    private Paint paint;
    private float textSize;

    public AutoFitTextView(Context context) {
        super(context);
    }

    public AutoFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns early for null text or a non-positive width, so nothing is measured when the view
     * has no size. The first measurement uses getTextBounds, which gives the drawn pixel bounds.
     * The loop uses measureText, which gives the advance width, so the two can differ slightly at
     * the same size.
     */
    private void fitText(String text, int width) {
        if (text == null || width <= 0) {
            return;
        }
        paint = new Paint();
        // Trial sizes go on this copy, so the view's own paint keeps its size until the final
        // setTextSize.
        paint.set(this.getPaint());


        int targetWidth = getWidth() - getPaddingLeft() - getPaddingRight();


        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        int textWidth = bounds.width();
        textSize = this.getTextSize();

        // shrink the text size step by step until the measured text width fits
        while (textWidth > targetWidth) {
            textSize -= 1.0f;
            paint.setTextSize(textSize);
            textWidth = (int) Math.ceil(paint.measureText(text));
        }

        // COMPLEX_UNIT_PX applies the computed pixel value as is. The one-argument setTextSize
        // would read it as sp and scale it.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.fitText(this.getText().toString(), this.getWidth());
    }

}
