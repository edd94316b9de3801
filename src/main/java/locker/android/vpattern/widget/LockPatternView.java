package locker.android.vpattern.widget;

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
 * A 3x3 pattern view: touching down and moving adds each cell under the finger once, lifting
 * reports the drawn cells to the listener. Each cell is drawn by drawCell, which subclasses
 * override.
 */
public class LockPatternView extends View {

    /**
     * Cells are centred in a square grid; squareWidth is one eighth of a cell, so a tile of
     * 2 x 3.4 squareWidth still fits inside its cell.
     */
    private static final float SQUARE_FRACTION = 1f / 8;
    private static final float DOT_RADIUS = 0.5f;

    private final List<Cell> pattern = new ArrayList<>();
    private final boolean[] selected = new boolean[9];
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;
    private boolean inStealthMode;
    private boolean inProgress;
    private float touchX;
    private float touchY;

    public LockPatternView(Context context) {
        super(context);
        initPaints();
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        dotPaint.setColor(Color.WHITE);
        pathPaint.setColor(Color.WHITE);
        pathPaint.setAlpha(160);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    /**
     * In stealth mode neither the path nor the highlight of the drawn cells is shown.
     */
    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    public List<Cell> getPattern() {
        return new ArrayList<>(pattern);
    }

    public void clearPattern() {
        pattern.clear();
        for (int i = 0; i < selected.length; i++) {
            selected[i] = false;
        }
        inProgress = false;
        invalidate();
    }

    private float cellSize() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int column) {
        return (getWidth() - 3 * cellSize()) / 2 + (column + 0.5f) * cellSize();
    }

    private float centerY(int row) {
        return (getHeight() - 3 * cellSize()) / 2 + (row + 0.5f) * cellSize();
    }

    /**
     * A touch hits a cell within 0.4 of a cell size from its centre, so the gap between cells
     * can be crossed without picking up a neighbour.
     */
    private void addCellAt(float x, float y) {
        float hitRadius = cellSize() * 0.4f;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                int position = row * 3 + column;
                if (!selected[position] && Math.abs(x - centerX(column)) < hitRadius
                        && Math.abs(y - centerY(row)) < hitRadius) {
                    selected[position] = true;
                    pattern.add(new Cell(row, column));
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                inProgress = true;
                addCellAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addCellAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
                inProgress = false;
                // A lift that hit no cell reports nothing; the listener gets its own copy.
                if (!pattern.isEmpty() && listener != null) {
                    listener.onPatternDetected(getPattern());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float squareWidth = cellSize() * SQUARE_FRACTION;
        for (int position = 0; position < 9; position++) {
            drawCell(canvas, centerX(position % 3), centerY(position / 3), squareWidth,
                    !inStealthMode && selected[position], DOT_RADIUS, position);
        }
        if (inStealthMode || pattern.isEmpty()) {
            return;
        }
        pathPaint.setStrokeWidth(squareWidth * 0.5f);
        for (int i = 1; i < pattern.size(); i++) {
            Cell from = pattern.get(i - 1);
            Cell to = pattern.get(i);
            canvas.drawLine(centerX(from.column), centerY(from.row), centerX(to.column), centerY(to.row), pathPaint);
        }
        if (inProgress) {
            Cell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, pathPaint);
        }
    }

    /**
     * Draws one cell's dot, radius * squareWidth wide; a highlighted dot is drawn twice as large.
     */
    protected void drawCell(Canvas canvas, float centerX, float centerY, float squareWidth, boolean isHighlight, float radius, int position) {
        canvas.drawCircle(centerX, centerY, radius * squareWidth * (isHighlight ? 2 : 1), dotPaint);
    }

    public static class Cell {
        public final int row;
        public final int column;

        Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }
    }

    public interface OnPatternListener {
        void onPatternDetected(List<Cell> pattern);
    }
}
