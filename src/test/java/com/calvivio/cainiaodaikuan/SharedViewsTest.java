/*
 * Exercises views shared by several screens against a Robolectric activity: the SMS countdown
 * timer driven by simulated main-looper time, the reply box's emoji filter and its reset flag, the
 * letter index's mapping from touch height to row, and the banner adapter's page copies with the
 * indicator dot that follows them. Each test builds its own views. The two helpers at the end send
 * a touch at a given height and read which drawable resource a dot was created from.
 */
package com.calvivio.cainiaodaikuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvivio.cainiaodaikuan.adapter.BannerAdapter;
import com.calvivio.cainiaodaikuan.view.et.ContainsEmojiEditText;
import com.calvivio.cainiaodaikuan.view.textview.CountdownTimerView;
import com.fenrevio.citylist.hccitylist.view.TouchView;
import com.galrarel.AutoScrollViewPager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedViewsTest {

    /**
     * JUnit creates a new instance for each test method, so every test gets a fresh activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void smsCountdownCountsDownThenEnablesTheLabelAgain() {
        final TextView label = new TextView(activity);
        // The same timer as the register and forgot-password screens.
        new CountdownTimerView(60000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                label.setText(millisUntilFinished / 1000 + "秒后可再发");
                label.setClickable(false);
            }

            @Override
            public void onFinish() {
                label.setText("获取验证码");
                label.setClickable(true);
            }
        }.startTimer();

        // After 30 s of simulated time the last tick reports 30000 ms left, and 30000 / 1000 gives
        // 30.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("30秒后可再发", label.getText().toString());
        assertFalse(label.isClickable());
        // 30 s plus 31 s passes the 60 s total, so onFinish has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("获取验证码", label.getText().toString());
        assertTrue(label.isClickable());
    }

    @Test
    public void replyBoxDropsTypedEmojiButKeepsTheTextTheAppSets() {
        // U+1F600 lies outside the Basic Multilingual Plane, so the string holds two UTF-16 chars.
        String grin = new String(Character.toChars(0x1F600));
        ContainsEmojiEditText edit = new ContainsEmojiEditText(activity);

        // Text appended to the buffer goes through the filter, which drops both the surrogate-pair
        // emoji and U+2600 and keeps the Chinese character and the letters.
        edit.getText().append("好" + grin + "ok\u2600");
        assertEquals("好ok", edit.getText().toString());

        // The reply prefix holds a nickname, which may carry emoji.
        edit.setIsResetText(true);
        edit.setText("回复 小明" + grin + " : ");
        // Text appended after the reset setText is filtered again, so the flag lets through only
        // the text the app sets.
        edit.getText().append("谢谢" + grin);
        assertEquals("回复 小明" + grin + " : 谢谢", edit.getText().toString());
    }

    @Test
    public void letterIndexReportsTheRowUnderTheFinger() {
        // The view is built with null attributes, as from code rather than XML.
        TouchView index = new TouchView(activity, null);
        // 23 letters in 460 px: 20 px a row.
        index.layout(0, 0, 40, 460);
        final List<String> events = new ArrayList<>();
        index.setOnSelectedPositionListener(new TouchView.OnSelectedPositionListener() {
            @Override
            public void onSelectionStarted() {
                events.add("start");
            }

            @Override
            public void onPositionSelected(int position) {
                events.add("" + position);
            }

            @Override
            public void onSelectionEnded() {
                events.add("end");
            }
        });

        // At y = 5 the row is 5 / 20 = 0, reported right after "start".
        touch(index, MotionEvent.ACTION_DOWN, 5);
        // At y = 15 the row is still 0, and no second "0" appears, so a position is reported only
        // when the row changes.
        touch(index, MotionEvent.ACTION_MOVE, 15);
        // At y = 230 the row is 230 / 20 = 11.5, cut down to 11.
        touch(index, MotionEvent.ACTION_MOVE, 230);
        // At y = 459 the row is 22.95, cut down to 22, the last of the 23 rows.
        touch(index, MotionEvent.ACTION_MOVE, 459);
        // The up event adds only "end", with no position.
        touch(index, MotionEvent.ACTION_UP, 459);
        assertEquals(Arrays.asList("start", "0", "11", "22", "end"), events);
    }

    @Test
    public void bannerBuildsCopiesAtBothEndsAndItsDotFollowsTheWrap() {
        AutoScrollViewPager pager = new AutoScrollViewPager(activity);
        LinearLayout dots = new LinearLayout(activity);
        BannerAdapter adapter = new BannerAdapter(activity);
        final List<Integer> built = new ArrayList<>();
        // The calls of the home and community tabs, with three banners.
        adapter.initIndicator(dots, R.layout.single_circleimg, 3, R.mipmap.vp_choose, R.mipmap.vp_unchoose, 10);
        // The lambda records the banner index each page is built with, in build order.
        adapter.setPages(3, R.layout.vp_item_banner_mainfg, (view, position) -> built.add(position));
        pager.setAdapter(adapter);
        activity.setContentView(pager);
        pager.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 320, 100);
        // The data change is announced after layout so the pager builds its pages at the measured
        // size.
        adapter.notifyDataSetChanged();
        pager.setCurrentItem(1);
        // Five pages are built, and their banner indexes 2, 0, 1, 2, 0 put a copy of the last
        // banner first and a copy of the first banner last.
        assertEquals(Arrays.asList(2, 0, 1, 2, 0), built);
        // There is one dot per real banner, not one per page.
        assertEquals(3, dots.getChildCount());

        // Page 3 shows banner 2, so the third dot is the chosen one.
        pager.setCurrentItem(3, false);
        assertEquals(R.mipmap.vp_choose, dotRes(dots, 2));
        // The copy of the first banner turns into the first banner.
        pager.setCurrentItem(4, false);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.mipmap.vp_choose, dotRes(dots, 0));
        assertEquals(R.mipmap.vp_unchoose, dotRes(dots, 2));
    }

    private static void touch(View view, int action, float y) {
        // The arguments of obtain are down time, event time, action, x, y and meta state; x = 20
        // is the middle of the 40 px wide view.
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, 20, y, 0));
    }

    private static int dotRes(LinearLayout dots, int index) {
        // getCreatedFromResId gives the resource id the dot's background drawable was loaded from.
        return shadowOf(dots.getChildAt(index).getBackground()).getCreatedFromResId();
    }
}
