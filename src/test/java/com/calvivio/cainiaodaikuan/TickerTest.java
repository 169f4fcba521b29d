/*
 * Checks that the text carousel, once given its texts and a switcher, keeps changing the
 * switcher's text on a timer and reports the index of the text shown when the switcher is clicked.
 * The switcher subclass records each text set and clicks right away, so every click is tied to the
 * text just shown. Texts must be set before attachSwitcher.
 */
package com.calvivio.cainiaodaikuan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.SpannableString;
import android.widget.TextSwitcher;

import com.calvivio.cainiaodaikuan.ui.ticker.TextCarousel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TickerTest {

    @Test
    public void tickerCyclesThroughTheTextsAndReportsTheOneShown() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> shown = new ArrayList<>();
        final List<Integer> clicked = new ArrayList<>();
        // Records each text the carousel puts on screen, and taps it at once.
        final TextSwitcher switcher = new TextSwitcher(activity) {
            @Override
            public void setText(CharSequence text) {
                super.setText(text);
                shown.add(text.toString());
                // Clicking inside setText makes the reported position belong to the text that was
                // just set.
                performClick();
            }
        };
        activity.setContentView(switcher);
        TextCarousel carousel = new TextCarousel(activity);
        ArrayList<SpannableString> texts = new ArrayList<>();
        texts.add(new SpannableString("first"));
        texts.add(new SpannableString("second"));
        carousel.setTexts(texts);
        carousel.attachSwitcher(switcher, new TextCarousel.OnTextClickListener() {
            @Override
            public void onItemClick(int position) {
                clicked.add(position);
            }
        });

        // A real timer ticks at once and then every 3 s: wait for two ticks.
        for (int i = 0; i < 100 && shown.size() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The first text shown is "second", index 1, so the carousel advances before it shows, and
        // the next tick wraps back to index 0.
        assertEquals(Arrays.asList("second", "first"), shown);
        // The clicked positions 1 and 0 match the order of the shown texts.
        assertEquals(Arrays.asList(1, 0), clicked);
    }
}
