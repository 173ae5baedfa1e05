/*
 * Builds a centred vertical loading panel: a custom spinner of twelve lines above a white label.
 * The spinner schedules its own redraw 100 ms after each frame and advances one step per frame, so
 * it keeps animating without an outside timer.
 */
package com.brilador.app.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilador.app.R;

public class LoadingView extends LinearLayout {

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        setBackgroundResource(R.drawable.loadingsp);

        SpinnerView spinner = new SpinnerView(getContext());
        // The spinner gets a square size from NetworkUtils.dpToPx, and that size reaches
        // onSizeChanged, which supplies the rotation centre for drawing.
        ViewGroup.LayoutParams spinnerParams = new ViewGroup.LayoutParams(NetworkUtils.dpToPx(context, 65.0F), NetworkUtils.dpToPx(context, 65.0F));
        spinner.setLayoutParams(spinnerParams);
        addView(spinner);

        TextView text = new TextView(getContext());
        text.setText("加载中");
        LayoutParams textParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, so this 10 is not scaled by screen density.
        textParams.setMargins(0, 10, 0, 0);
        text.setLayoutParams(textParams);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(0xFFFFFFFF);
        addView(text);
    }

    class SpinnerView extends View {
        private int tick = 0;
        private int lineCount = 12;
        Paint paint = new Paint();
        private int viewWidth;
        private int viewHeight;

        public SpinnerView(Context context) {
            super(context);

            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0f, getResources().getDisplayMetrics()));
            paint.setColor(0xffffffff);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // Wraps the step counter back to 0 after 11, so it cycles through the twelve line
            // positions.
            if (tick >= lineCount) {
                tick = 0;
            }

            int alphaStep = 255 / lineCount;
            for (int i = 0; i < lineCount; i++) {
                int alpha;

                if (tick - i > 0) {
                    alpha = (tick - i) * alphaStep;
                } else {
                    alpha = 255 - 255 / lineCount * (i - tick);
                }

                paint.setColor(Color.argb(alpha, 255, 255, 255));
                canvas.drawLine(viewWidth / 2, 0, viewWidth / 2, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()), paint);
                // Rotating 30 degrees about the centre twelve times turns the canvas a full
                // circle, placing each line at the next clock position.
                canvas.rotate(360 / lineCount, viewWidth / 2, viewHeight / 2);
            }

            tick++;
            // Queues the next frame 100 ms later, so one revolution of the bright line takes 1.2
            // seconds.
            postInvalidateDelayed(100);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);

            // Stored because onDraw needs the centre; both are 0 until the first layout.
            viewWidth = getWidth();
            viewHeight = getHeight();
        }
    }
}
