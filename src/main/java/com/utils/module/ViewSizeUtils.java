/*
 * Sizes a view's height from the screen width, so it keeps the same aspect ratio on every device.
 */
package com.utils.module;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class ViewSizeUtils {

    /**
     * Sets the view's height to the screen width times height / width, e.g. 240:750 on a 1080 px
     * wide screen gives 345 px. The view must already have layout params.
     */
    public static void setHeightByRatio(View view, Context context, float height, float width) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The product is truncated, so 345.6 becomes 345; a width of 0 makes the float Infinity,
        // which the cast turns into Integer.MAX_VALUE.
        params.height = (int) (DisplayUtils.getScreenWidth(context) * height / width);
        // Setting the params back is what requests a new layout; changing the height field alone
        // does not.
        view.setLayoutParams(params);
    }
}
