/*
 * A plain View whose constructors only forward to the platform ones and whose onDraw adds nothing
 * to the default drawing.
 */
package com.brilador.app.View;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class DisplayView extends View{

    public DisplayView(Context context) {
        super(context);
    }

    public DisplayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DisplayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This form needs API level 21, as the matching View constructor does.
     */
    public DisplayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

}
