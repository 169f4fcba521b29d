/*
 * Adding 0.5 before truncating rounds, e.g. 10 dp at density 2.625 is 26.25, plus 0.5 is 26.75, so
 * 26 px.
 */
package com.utils.module.toast;

import android.content.Context;

public class DensityUtils {

    /**
     * Converts dp to whole pixels, rounded to the nearest.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
