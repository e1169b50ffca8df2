/*
 * Draws a 3 x 3 pattern grid sized to the view minus its padding and turns touches into an ordered
 * list of cells. A touch down clears the old pattern. Every sampled move point adds the cell whose
 * inner circle it hits, if that cell is not already in the list. Lifting the finger sends a copy
 * of the list to the listener. onDraw reads the same list, the display mode and the last touch
 * point, so each touch event ends with invalidate.
 */
package com.android.gesture.auth.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3 x 3 unlock-pattern grid. A drag links the cells it passes (each once); lifting the finger
 * reports the pattern to the listener.
 */
public class LockPatternView extends View {

    /**
     * One grid cell. Cells are shared instances, so lists of cells compare with equals.
     */
    public static final class Cell {
        public final int row;
        public final int column;
        /**
         * Nine shared instances are built once; of() hands them out, so a row or column outside
         * 0..2 throws ArrayIndexOutOfBoundsException.
         */
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 3; c++) {
                    CELLS[r][c] = new Cell(r, c);
                }
            }
        }

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            return CELLS[row][column];
        }

        @Override
        public String toString() {
            return "(row=" + row + ",clmn=" + column + ")";
        }
    }

    /**
     * Only Wrong changes how the grid looks (red instead of blue); Correct and Animate draw the
     * same.
     */
    public enum DisplayMode {
        Correct, Animate, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternDetected(List<Cell> pattern);
    }

    private final ArrayList<Cell> pattern = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private float lastX;
    private float lastY;
    private boolean inProgress;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode mode) {
        this.displayMode = mode;
        invalidate();
    }

    /**
     * Also resets the mode to Correct, so a Wrong colouring never carries over into the next
     * drawing.
     */
    public void clearPattern() {
        pattern.clear();
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    /**
     * For example, a width of 300 with no padding gives cells 100 wide, and centerX(1) is then
     * 150.
     */
    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + cellWidth() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellHeight() * (row + 0.5f);
    }

    /**
     * The cell whose inner circle (radius a third of the cell) holds the point, or null.
     */
    private Cell hitCell(float x, float y) {
        // With 100 x 100 cells the radius is about 33.3, so a point in the gap between circles
        // hits nothing. A straight drag from cell 0 to cell 2 adds cell 1 only if a sampled point
        // lands inside its circle.
        float radius = Math.min(cellWidth(), cellHeight()) / 3f;
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                float dx = x - centerX(c);
                float dy = y - centerY(r);
                if (dx * dx + dy * dy <= radius * radius) {
                    return Cell.of(r, c);
                }
            }
        }
        return null;
    }

    private void addCell(float x, float y) {
        Cell cell = hitCell(x, y);
        // The contains check keeps each cell to one entry, so recrossing a cell does not extend
        // the pattern.
        if (cell != null && !pattern.contains(cell)) {
            pattern.add(cell);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the event unconsumed, so a disabled view ignores the whole
        // gesture.
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                inProgress = true;
                if (listener != null) {
                    listener.onPatternStart();
                }
                addCell(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Batched historical samples are checked before the current point, so a fast drag
                // still adds the cells it crossed between events, in order.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addCell(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addCell(x, y);
                break;
            case MotionEvent.ACTION_UP:
                addCell(x, y);
                inProgress = false;
                // A tap that hit no circle reports nothing. The copy passed on stays intact when
                // the next touch down clears the live list.
                if (!pattern.isEmpty() && listener != null) {
                    listener.onPatternDetected(new ArrayList<>(pattern));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                inProgress = false;
                clearPattern();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                break;
            default:
                // Other actions return early, so lastX, lastY and the drawing stay unchanged.
                return false;
        }
        // Kept for onDraw's trailing line from the last cell to the finger.
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(cellWidth(), cellHeight()) / 3f;
        int color = displayMode == DisplayMode.Wrong ? Color.RED : Color.rgb(0x3F, 0x8E, 0xF3);
        // The stroke width scales with the cells: a radius of 33.3 gives a line about 5.6 wide.
        paint.setStrokeWidth(radius / 6f);
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                boolean on = pattern.contains(Cell.of(r, c));
                paint.setStyle(on ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
                paint.setColor(on ? color : Color.GRAY);
                // Selected cells are drawn filled at half radius in the mode colour; the rest are
                // grey outlines at full radius.
                canvas.drawCircle(centerX(c), centerY(r), on ? radius / 2f : radius, paint);
            }
        }
        paint.setColor(color);
        // Joins consecutive cells in drawing order; a one-cell pattern draws no line.
        for (int i = 1; i < pattern.size(); i++) {
            Cell a = pattern.get(i - 1);
            Cell b = pattern.get(i);
            canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), paint);
        }
        // The trailing line appears only while a finger is down. Touch up and cancel clear
        // inProgress first, so it disappears on the redraw that follows.
        if (inProgress && !pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), lastX, lastY, paint);
        }
    }
}
