/*
 * Splits the height into one row per entry of the fixed letter list and draws each letter centred
 * in its row. A touch maps the finger's y to a row index. DOWN starts a selection and always
 * reports, MOVE reports only when the row changes, and UP or CANCEL ends the selection. selected
 * holds the last reported row, or -1 between gestures.
 */
package com.fenrevio.citylist.hccitylist.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The letter index beside the city list: the letters stand in equal rows from top to bottom, and
 * a touch reports the index of the row under the finger while it moves.
 */
public class TouchView extends View {

    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "J", "K", "L", "M", "N",
            "P", "Q", "R", "S", "T", "W", "X", "Y", "Z"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSelectedPositionListener listener;
    private int selected = -1;

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF666666);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float rowHeight = (float) getHeight() / LETTERS.length;
        // Letters take at most 80% of a row and never exceed 12 sp, so a tall view does not scale
        // them up.
        paint.setTextSize(Math.min(rowHeight * 0.8f, 12 * getResources().getDisplayMetrics().scaledDensity));
        for (int i = 0; i < LETTERS.length; i++) {
            // The baseline is the row's bottom less half the space the text leaves free, e.g. rows
            // of 30 px with 24 px text put the first letter at 30 - 3 = 27.
            canvas.drawText(LETTERS[i], getWidth() / 2f, rowHeight * (i + 1) - (rowHeight - paint.getTextSize()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            // Without a listener the touch is not consumed and goes on to the parent.
            return false;
        }
        // e.g. a view 690 px tall touched at y 100: 100 * 23 / 690 = 3.33, so index 3, "C". The
        // value is not clamped, so a finger dragged well past either end gives an index below 0 or
        // above 22.
        int position = (int) (event.getY() * LETTERS.length / getHeight());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                listener.onSelectionStarted();
                selected = position;
                listener.onPositionSelected(position);
                break;
            case MotionEvent.ACTION_MOVE:
                if (position != selected) {
                    selected = position;
                    listener.onPositionSelected(position);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                selected = -1;
                listener.onSelectionEnded();
                break;
        }
        return true;
    }

    public void setOnSelectedPositionListener(OnSelectedPositionListener listener) {
        this.listener = listener;
    }

    public interface OnSelectedPositionListener {
        void onSelectionStarted();

        void onPositionSelected(int position);

        void onSelectionEnded();
    }
}
