/*
 * Checks the system message list against the stub server. Depending on the message, a tapped row
 * opens either a web page or a screen of pushed loan products. A last page shorter than six rows
 * ends paging with a toast, and a refusal without data reports a load failure. Rows are tapped
 * with real touch events because the list reacts to touches, not to clicks on row views.
 */
package com.calvivio.cainiaodaikuan.ui.loan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.net.ApiPaths;
import com.calvivio.cainiaodaikuan.testutil.TestServer;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvivio.cainiaodaikuan.ui.activity.SystemNoticeLoanActivity;
import com.calvivio.cainiaodaikuan.ui.activity.SystemNoticeRecyleVActivity;
import com.calvivio.cainiaodaikuan.ui.activity.webactivity.WebviewActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SystemMessagesTest extends LoanTestBase {

    /** Scrolls to the list's row and taps it (the adapter's click listener is a touch listener on the list). */
    static void tap(RecyclerView list, int position) {
        // Scrolling brings the row into the layout, and the 100 ms idle lets the layout pass run.
        // A view holder then exists for the position; otherwise findViewHolderForAdapterPosition
        // returns null for a row that is off screen.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The touch lands 10 px inside the row's top-left corner, in the list's own coordinates,
        // because row positions are relative to the list. The up event follows the down after 50
        // ms, which makes it a short tap.
        float x = row.getLeft() + 10;
        float y = row.getTop() + 10;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void messagesPageOnAndOpenTheirProductsOrTheirPage() {
        SystemNoticeRecyleVActivity activity = Robolectric.buildActivity(SystemNoticeRecyleVActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.id_recyclerview);
        TestServer.idleUntil(() -> list.getChildCount() > 0);
        assertEquals("防骗提醒：放款前收费的都是骗子", ((TextView) list.getChildAt(0).findViewById(R.id.tv_needs)).getText().toString());

        tap(list, 0);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        // Message 0 carries a page link, resolved against the stub server's base URL.
        assertEquals(server.baseUrl() + "app/userlead/demoapp/appAgreementForAndroid.html", page.getStringExtra("webUrl"));

        // Message 2 carries a product group instead, passed on as the string id "2"; the pushed
        // screen then loads that group's products itself.
        tap(list, 2);
        Intent products = shadowOf(activity).getNextStartedActivity();
        assertEquals(SystemNoticeLoanActivity.class.getName(), products.getComponent().getClassName());
        assertEquals("2", products.getStringExtra("id"));
        SystemNoticeLoanActivity pushed = Robolectric.buildActivity(SystemNoticeLoanActivity.class, products).setup().get();
        ListView productList = pushed.findViewById(R.id.lv);
        TestServer.idleUntil(() -> productList.getCount() > 0);
        View first = productList.getAdapter().getView(0, null, productList);
        assertEquals("最高5万元，分24期", ((TextView) first.findViewById(R.id.tv_needs)).getText().toString());
        first.performClick();
        assertEquals(WebviewActivity.class.getName(), shadowOf(pushed).getNextStartedActivity().getComponent().getClassName());

        // the four messages fill less than a page of six: at the list's end it asks for page 2, which is empty
        list.scrollToPosition(4);
        TestServer.idleUntil(() -> "暂无更多数据".equals(ShadowToast.getTextOfLatestToast()));
        // The empty second page leaves the four loaded messages in place.
        assertEquals(4, ((BaseQuickAdapter) list.getAdapter()).getData().size());
    }

    @Test
    public void aRefusalWithoutDataSaysTheLoadFailed() throws Exception {
        SystemNoticeRecyleVActivity activity = Robolectric.buildActivity(SystemNoticeRecyleVActivity.class).setup().get();
        // onFailure is called directly with a body that has a code but no data, and with null as
        // the third argument, so the screen must fall back to its generic failure toast.
        activity.onFailure(ApiPaths.GET_SYSTEM_MESSAGES, new JSONObject("{\"code\":1}"), null);
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
    }
}
