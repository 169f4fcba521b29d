/*
 * Checks that the auto-scrolling banner pager wraps around: three banners are built into five
 * pages, the pager starts on the last real banner, and auto scroll is driven frame by frame. The
 * test passes only if the pager first lands on the trailing copy at page 4 and then ends on page
 * 1, the first real banner.
 */
package com.calvivio.cainiaodaikuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galrarel.AutoScrollViewPager;
import com.galrarel.PageViewAdapter;
import com.galrarel.ViewInitializer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerPagerTest {

    @Test
    public void autoScrollGoesFromLastPageThroughItsCopyBackToTheFirst() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The activity only supplies a context for the pager and adapter and a window to attach
        // the pager to.
        AutoScrollViewPager pager = new AutoScrollViewPager(activity);
        PageViewAdapter adapter = new PageViewAdapter(activity);
        // Three banners make five pages: copy of 2, 0, 1, 2, copy of 0.
        adapter.populateViews(3, android.R.layout.simple_list_item_1, new ViewInitializer() {
            @Override
            public void initView(View view, int position) {
                ((TextView) view).setText("banner " + position);
            }
        });
        pager.setAdapter(adapter);
        activity.setContentView(pager);
        // A fixed 320 by 100 px size gives each page a real width, so a smooth scroll between
        // pages has a pixel distance to cover.
        pager.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 320, 100);
        // Page 3 holds the last real banner, so the next automatic step should reach the copy at
        // page 4.
        pager.setCurrentItem(3, false);

        pager.startAutoScroll();
        boolean sawCopy = false;
        // Each step lets the timer tick and plays one animation frame of the scroll.
        for (int i = 0; i < 500 && !(sawCopy && pager.getCurrentItem() == 1); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
            // The |= keeps sawCopy true after the pager leaves page 4.
            sawCopy |= pager.getCurrentItem() == 4;
        }
        assertTrue(sawCopy);
        assertEquals(1, pager.getCurrentItem());
    }
}
