/*
 * Measures itself as five squares of the view's height separated by 4 dp gaps, and paints each
 * star as a circle: first in the empty colour, then in the full colour clipped to the star's
 * filled share of its width. setMark only redraws. The listener hears only marks that come from
 * touches, and only when the touched star differs from the current mark.
 */
package com.example.hc.rating;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of five stars showing a mark from 0 to 5. A fractional mark fills part of a star. When
 * touchable, a touch sets a whole mark from 1 to 5 and reports each change.
 */
public class Star extends View {

    private static final int COUNT = 5;
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fullPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float gap;
    private float mark;
    private boolean touchable = true;
    private OnStarChangeListener listener;

    public Star(Context context, AttributeSet attrs) {
        super(context, attrs);
        emptyPaint.setColor(0xFFDDDDDD);
        fullPaint.setColor(0xFFFFA726);
        gap = 4 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An exact height is used as the star size; any other measure mode gives 20 dp.
        int size = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : (int) (20 * getResources().getDisplayMetrics().density);
        // e.g. size 60 px and gap 12 px give 5 * 60 + 4 * 12 = 348 px, which resolveSize may
        // shrink to what the parent allows.
        setMeasuredDimension(resolveSize((int) (COUNT * size + (COUNT - 1) * gap), widthMeasureSpec), size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = getHeight();
        for (int i = 0; i < COUNT; i++) {
            float left = i * (size + gap);
            canvas.drawCircle(left + size / 2, size / 2, size / 2, emptyPaint);
            // Fraction of star i to fill; e.g. a mark of 3.4 fills stars 0 to 2 fully, star 3 to
            // 0.4 and star 4 not at all, and a mark above 5 simply draws all five full.
            float fill = Math.max(0, Math.min(1, mark - i));
            if (fill > 0) {
                canvas.save();
                canvas.clipRect(left, 0, left + size * fill, size);
                canvas.drawCircle(left + size / 2, size / 2, size / 2, fullPaint);
                canvas.restore();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable) {
            // Returning false leaves the touch to the parent.
            return false;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // e.g. height 60 px and gap 12 px: x 150 gives 150 / 72 = 2.08, truncated to 2, so
            // mark 3; the clamp holds touches past either end at 1 or 5.
            float touched = Math.max(1, Math.min(COUNT, (int) (event.getX() / (getHeight() + gap)) + 1));
            if (touched != mark) {
                setMark(touched);
                if (listener != null) {
                    listener.onStarChange(mark);
                }
            }
        }
        // Consuming the DOWN is what brings the MOVE events that let a drag change the mark.
        return true;
    }

    public float getMark() {
        return mark;
    }

    public void setMark(float mark) {
        this.mark = mark;
        invalidate();
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void setStarChangeLister(OnStarChangeListener listener) {
        this.listener = listener;
    }

    public interface OnStarChangeListener {
        void onStarChange(Float mark);
    }
}
