// Replacement for the lock pattern library's LockPatternView (not served): a square 3x3 grid; a drag over the cells
// builds the cell list, the listener hears the start and the completed pattern, the view shows the display mode it is
// given and can clear itself after a delay.
package com.star.lockpattern.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LockPatternView extends View {

    public enum DisplayMode {
        DEFAULT, NORMAL, ERROR
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternComplete(List<Cell> pattern);
    }

    public static class Cell {
        private final int row;
        private final int column;

        Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /** 0 to 8, row by row. */
        public int getIndex() {
            return row * 3 + column;
        }
    }

    private final Cell[][] cells = new Cell[3][3];
    private final List<Cell> pattern = new ArrayList<>();
    private DisplayMode mode = DisplayMode.DEFAULT;
    private OnPatternListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float touchX;
    private float touchY;
    private boolean drawing;

    private final Runnable clearPatternRunnable = new Runnable() {
        @Override
        public void run() {
            setPattern(DisplayMode.DEFAULT);
        }
    };

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                cells[r][c] = new Cell(r, c);
            }
        }
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    /** DEFAULT clears the drawn cells; the other modes redraw them in their colour. */
    public void setPattern(DisplayMode mode) {
        this.mode = mode;
        if (mode == DisplayMode.DEFAULT) {
            pattern.clear();
        }
        invalidate();
    }

    public void clearPatternDelayed(long delayMillis) {
        removeCallbacks(clearPatternRunnable);
        postDelayed(clearPatternRunnable, delayMillis);
    }

    public void cancelClearPattern() {
        removeCallbacks(clearPatternRunnable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        if (size == 0) {
            size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        }
        setMeasuredDimension(size, size);
    }

    private float cellSize() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(Cell cell) {
        return (cell.column + 0.5f) * cellSize();
    }

    private float centerY(Cell cell) {
        return (cell.row + 0.5f) * cellSize();
    }

    private Cell hit(float x, float y) {
        float size = cellSize();
        if (size <= 0 || x < 0 || y < 0 || x >= size * 3 || y >= size * 3) {
            return null;
        }
        Cell cell = cells[(int) (y / size)][(int) (x / size)];
        float dx = x - centerX(cell);
        float dy = y - centerY(cell);
        float radius = size / 3f;
        return dx * dx + dy * dy <= radius * radius ? cell : null;
    }

    private void addCell(Cell cell) {
        if (cell != null && !pattern.contains(cell)) {
            if (pattern.isEmpty() && listener != null) {
                listener.onPatternStart();
            }
            pattern.add(cell);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cancelClearPattern();
                mode = DisplayMode.NORMAL;
                pattern.clear();
                drawing = true;
                addCell(hit(touchX, touchY));
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        addCell(hit(event.getHistoricalX(i), event.getHistoricalY(i)));
                    }
                    addCell(hit(touchX, touchY));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    addCell(hit(touchX, touchY));
                    drawing = false;
                    if (!pattern.isEmpty() && listener != null) {
                        listener.onPatternComplete(new ArrayList<>(pattern));
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                pattern.clear();
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = cellSize();
        int onColor = mode == DisplayMode.ERROR ? Color.rgb(0xE5, 0x39, 0x35) : Color.rgb(0x1E, 0x88, 0xE5);
        paint.setStrokeWidth(size / 20f);
        paint.setColor(onColor);
        for (int i = 1; i < pattern.size(); i++) {
            Cell a = pattern.get(i - 1);
            Cell b = pattern.get(i);
            canvas.drawLine(centerX(a), centerY(a), centerX(b), centerY(b), paint);
        }
        if (drawing && !pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, paint);
        }
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                Cell cell = cells[r][c];
                boolean on = pattern.contains(cell);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(on ? onColor : Color.rgb(0xB0, 0xBE, 0xC5));
                canvas.drawCircle(centerX(cell), centerY(cell), on ? size / 4f : size / 8f, paint);
            }
        }
    }
}
