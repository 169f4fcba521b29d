package com.galrarel;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A {@link android.widget.Scroller} that allows specifying a duration factor
 */
public class FactorScroller extends Scroller {

    private double durationFactor = 1;

    public FactorScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    /**
     * Set the factor by which the duration will change
     */
    public void setDurationFactor(double scale) {
        durationFactor = scale;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The requested duration is scaled and truncated to an int. Example: 250 ms × 1.5 gives
        // 375 ms. A factor below 1 makes the scroll faster.
        super.startScroll(startX, startY, dx, dy, (int) (duration * durationFactor));
    }

}
