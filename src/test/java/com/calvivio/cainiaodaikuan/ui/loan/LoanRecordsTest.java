/*
 * Drives the loan history screen against the stub server. An order and a loan record are created
 * over the API for a new user, and each list must then show its row. An order row opens its detail
 * screen with a running countdown, and a record row opens a web page. Rating the order marks only
 * the order list's row as rated.
 */
package com.calvivio.cainiaodaikuan.ui.loan;

import static com.calvivio.cainiaodaikuan.testutil.TestServer.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.config.UserManager;
import com.calvivio.cainiaodaikuan.testutil.TestServer;
import com.calvivio.cainiaodaikuan.ui.activity.CommentActivity;
import com.calvivio.cainiaodaikuan.ui.activity.LoanDetailActivity;
import com.calvivio.cainiaodaikuan.ui.activity.LoanHistoryAllActivity;
import com.calvivio.cainiaodaikuan.ui.activity.webactivity.WebviewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoanRecordsTest extends LoanTestBase {

    /**
     * Reads the text of a TextView inside a list row; the cast fails if the id names another kind
     * of view.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void recordsOpenTheirDetailWithCountdownAndAreRatedOnce() throws Exception {
        signUp("13900000011");
        post("user/addOrder", "token", UserManager.token, "type", "1", "name", "王五", "loanAmount", "6000",
                "loanPeriod", "6");
        post("user/addLoanRecord", "token", UserManager.token, "loan_platform_id", "1");
        LoanHistoryAllActivity history = Robolectric.buildActivity(LoanHistoryAllActivity.class).setup().get();
        ListView orders = history.findViewById(R.id.lv_recomment_mainfg);
        ListView records = history.findViewById(R.id.lv_recomment_third);
        // Both lists load asynchronously, so the looper runs until each holds the one row created
        // above. ll_noinfo is then invisible, because there is data to show.
        TestServer.idleUntil(() -> orders.getCount() == 1 && records.getCount() == 1);
        assertEquals(View.INVISIBLE, history.findViewById(R.id.ll_noinfo).getVisibility());

        // The adapter is asked for a fresh row with no view to recycle, which gives the row as
        // bound from the order without laying the list out.
        View order = orders.getAdapter().getView(0, null, orders);
        assertTrue(text(order, R.id.tv_needs).endsWith("审核中"));
        order.findViewById(R.id.ll_content).performClick();
        Intent detail = shadowOf(history).getNextStartedActivity();
        assertEquals(LoanDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the whole order as a JSON string extra, so the name posted
        // above must come back inside it.
        assertEquals("王五", new JSONObject(detail.getStringExtra("json")).getString("name"));
        ActivityController<LoanDetailActivity> detailScreen = Robolectric.buildActivity(LoanDetailActivity.class, detail).setup();
        LoanDetailActivity shown = detailScreen.get();
        assertEquals("贷款金额 : 6000", text(shown.findViewById(R.id.root), R.id.tv_money));
        // The countdown fills its hour field asynchronously; once it reads 23, its panel must be
        // visible.
        TestServer.idleUntil(() -> "23".equals(text(shown.findViewById(R.id.root), R.id.tv_hour)));
        assertEquals(View.VISIBLE, shown.findViewById(R.id.ll_timecount).getVisibility());
        detailScreen.pause();

        View record = records.getAdapter().getView(0, null, records);
        record.findViewById(R.id.ll_content).performClick();
        assertEquals(WebviewActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());

        // rating the app's own product: CommentActivity answers isLocal 1 for the orders list
        order.findViewById(R.id.ll_comment).performClick();
        Intent rate = shadowOf(history).getNextStartedActivityForResult().intent;
        assertEquals(CommentActivity.class.getName(), rate.getComponent().getClassName());
        assertEquals(0, rate.getIntExtra("itemPosition", -1));
        // The rating screen's answer is delivered straight to the history screen. isLocal 1 with
        // itemPosition 0 names the first order, and the next two assertions show that the record
        // list's row at the same position stays unrated.
        shadowOf(history).receiveResult(rate, 991, new Intent().putExtra("isLocal", 1).putExtra("itemPosition", 0));
        assertEquals("已评价", text(orders.getAdapter().getView(0, null, orders), R.id.tv_comment));
        assertEquals("未评价", text(records.getAdapter().getView(0, null, records), R.id.tv_comment));
    }
}
