// Replacement for the lock pattern library's LockPatternIndicator (not served): a small 3x3 grid showing the cells of
// a chosen pattern.
package com.star.lockpattern.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LockPatternIndicator extends View {

    private final List<Integer> chosen = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockPatternIndicator(Context context) {
        this(context, null);
    }

    public LockPatternIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicator(List<LockPatternView.Cell> pattern) {
        chosen.clear();
        for (LockPatternView.Cell cell : pattern) {
            chosen.add(cell.getIndex());
        }
        invalidate();
    }

    public void clearIndicator() {
        chosen.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight()) / 3f;
        for (int i = 0; i < 9; i++) {
            boolean on = chosen.contains(i);
            paint.setColor(on ? Color.rgb(0x1E, 0x88, 0xE5) : Color.rgb(0xB0, 0xBE, 0xC5));
            canvas.drawCircle((i % 3 + 0.5f) * size, (i / 3 + 0.5f) * size, on ? size / 3f : size / 5f, paint);
        }
    }
}
