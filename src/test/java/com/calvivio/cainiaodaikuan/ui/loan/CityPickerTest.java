/*
 * Exercises the city picker from the citylist module. The letter index strip scrolls the city
 * list, and the chosen city flows back through activity results to the loan form's work-city row.
 * The search screen passes its choice back through the picker to whoever opened it. Each activity
 * is built with Robolectric from the intent the previous screen recorded, and results are
 * delivered by hand with receiveResult, since nothing launches these activities.
 */
package com.calvivio.cainiaodaikuan.ui.loan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvivio.cainiaodaikuan.ui.activity.loanlogic.LoanActivity;
import com.fenrevio.citylist.R;
import com.fenrevio.citylist.hccitylist.ChooseCityActivity;
import com.fenrevio.citylist.hccitylist.SelectedCityActivity;
import com.fenrevio.citylist.hccitylist.data.CityDataLoader;
import com.calvivio.cainiaodaikuan.testutil.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class CityPickerTest extends LoanTestBase {

    @Test
    public void letterIndexScrollsToTheLetterAndTheChosenCityReturnsToTheForm() {
        LoanActivity form = LoanApplicationTest.open();
        click(form, com.calvivio.cainiaodaikuan.R.id.ll_workcity);
        Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
        // The picker is built from the form's recorded request, so its result can later be handed
        // back to that request.
        ChooseCityActivity picker = Robolectric.buildActivity(ChooseCityActivity.class, request).setup().get();
        ListView list = picker.findViewById(R.id.lv_city);
        View index = picker.findViewById(R.id.touchview);
        for (String letter : new String[]{"B", "S", "Z"}) {
            // The strip is split into 23 equal bands, one per character of the index string, and y
            // is the middle of the letter's band. For "B" (index 2) on a strip 460 high, y = 2.5 ×
            // 460 / 23 = 50.
            float y = ("#ABCDEFGHJKLMNPQRSTWXYZ".indexOf(letter) + 0.5f) * index.getHeight() / 23;
            long now = SystemClock.uptimeMillis();
            index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
            // While the finger is down, the centre overlay shows the touched letter.
            assertEquals(letter, ((TextView) picker.findViewById(R.id.tv_center)).getText().toString());
            index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
            // The scroll to the letter happens only once the looper runs.
            idle();
            // the list shows the letter's heading first (position 0 is the hot-city header)
            assertEquals(letter, CityDataLoader.getInstance().getCities().get(list.getFirstVisiblePosition() - 1));
        }
        // The list runs one position ahead of getCities() because of the header. Child 1 is list
        // position first + 1, which holds getCities().get(first), the city expected back on the
        // form.
        int first = list.getFirstVisiblePosition();
        String city = CityDataLoader.getInstance().getCities().get(first);
        list.performItemClick(list.getChildAt(1), first + 1, 0);
        ShadowActivity shadow = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The picker's recorded result is passed to the form as if the system had returned it.
        shadowOf(form).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
        idle();
        assertEquals(city, ((TextView) form.findViewById(com.calvivio.cainiaodaikuan.R.id.tv_workcity)).getText().toString());
    }

    @Test
    public void searchFindsCitiesAndPassesTheChoiceBack() throws Exception {
        // Built without an intent, since only the picker-to-search link is tested here.
        ChooseCityActivity picker = Robolectric.buildActivity(ChooseCityActivity.class).setup().get();
        click(picker, R.id.input_search_query);
        Intent request = shadowOf(picker).getNextStartedActivityForResult().intent;
        SelectedCityActivity search = Robolectric.buildActivity(SelectedCityActivity.class, request).setup().get();
        ((EditText) search.findViewById(R.id.input_search_query)).setText("州");
        ListView results = search.findViewById(R.id.lv_search);
        // Searching "州" should find many cities; the wait ends once the list is visible with more
        // than 20 rows.
        TestServer.idleUntil(() -> results.getVisibility() == View.VISIBLE && results.getCount() > 20);
        int row = -1;
        // Builds each row's view through the adapter and keeps the index of the first row reading
        // "杭州". The loop stops once row is no longer -1.
        for (int i = 0; i < results.getCount() && row < 0; i++) {
            row = "杭州".equals(((TextView) results.getAdapter().getView(i, null, results)
                    .findViewById(R.id.cityName)).getText().toString()) ? i : -1;
        }
        // a tap while the next search runs picks the row on screen
        ((EditText) search.findViewById(R.id.input_search_query)).setText("北");
        // searchTask is private, so reflection reads it; blocking on get() makes the second search
        // finish before the tap.
        Field task = SelectedCityActivity.class.getDeclaredField("searchTask");
        task.setAccessible(true);
        ((AsyncTask<?, ?, ?>) task.get(search)).get();
        // The tap uses the row index from the first results, and the expected city is still the
        // one found there.
        results.performItemClick(null, row, 0);
        // The search screen answers with code 911, which the picker turns into RESULT_OK with a
        // "city" extra.
        assertEquals(911, shadowOf(search).getResultCode());
        shadowOf(picker).receiveResult(request, 911, shadowOf(search).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("杭州", shadowOf(picker).getResultIntent().getStringExtra("city"));
    }
}
