/*
 * Wraps PageViewAdapter so that the home and community banners can call it under their own names.
 * Each method passes its arguments straight on, unchanged and in the same order, to the inherited
 * method that does the work.
 */
package com.calvivio.cainiaodaikuan.adapter;

import android.content.Context;
import android.widget.LinearLayout;

import com.galrarel.PageViewAdapter;
import com.galrarel.ViewInitializer;

/**
 * The banner pages and their indicator dots for an AutoScrollViewPager, under the names the home
 * and community tabs use.
 */
public class BannerAdapter extends PageViewAdapter {

    public BannerAdapter(Context context) {
        super(context);
    }

    /**
     * size is passed on untouched to setupIndicators.
     */
    public void initIndicator(LinearLayout container, int layoutRes, int count, int selectedRes, int unselectedRes, int size) {
        setupIndicators(container, layoutRes, count, selectedRes, unselectedRes, size);
    }

    public void setPages(int count, int layoutRes, ViewInitializer initializer) {
        populateViews(count, layoutRes, initializer);
    }
}
