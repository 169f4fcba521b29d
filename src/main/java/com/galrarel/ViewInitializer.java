/*
 * Callback that fills each page view PageViewAdapter.populateViews inflates, given the page index
 * it shows.
 */
package com.galrarel;

import android.view.View;

public interface ViewInitializer {
	public void initView(View view, int position);
}
