/*
 * Draws a 2 dp bar along the bottom edge, one tab wide, after the children so it sits on top of
 * them. Every tab counts as an equal share of the width. updateScrollOffset stores the page and
 * its scroll fraction and asks for a redraw.
 */
package com.calvivio.cainiaodaikuan.view.indicater;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.calvivio.cainiaodaikuan.R;

/**
 * A row of tabs (its children, one per ViewPager page) with a line under the current one. The
 * line follows the pager's scroll through updateScrollOffset.
 */
public class ViewPagerIndicator extends LinearLayout {

    private final Paint paint = new Paint();
    private final float lineHeight;
    private int position;
    private float offset;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setColor(getResources().getColor(R.color.indicator_line));
        lineHeight = 2 * getResources().getDisplayMetrics().density;
    }

    public void updateScrollOffset(int position, float offset) {
        this.position = position;
        this.offset = offset;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // With no children there is no tab width to divide by, so only the tabs' own drawing
        // happens.
        if (getChildCount() == 0) {
            return;
        }
        float tabWidth = (float) getWidth() / getChildCount();
        // e.g. 4 tabs over 1080 px are 270 px each; position 1 at offset 0.5 starts the bar at 405
        // px and ends it at 675 px.
        float left = (position + offset) * tabWidth;
        canvas.drawRect(left, getHeight() - lineHeight, left + tabWidth, getHeight(), paint);
    }
}
