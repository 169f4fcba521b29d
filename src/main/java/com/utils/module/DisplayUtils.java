/*
 * The width comes from the context's resource display metrics, so it follows the current
 * orientation.
 */
package com.utils.module;

import android.content.Context;

public class DisplayUtils {

    /**
     * The screen width in pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
