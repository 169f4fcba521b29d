/*
 * Drives the product comments screen, RecommentActivity, against comments written to the stub
 * server, and checks the picture viewer PicActivity. sevenCommentsSixShown registers seven users
 * who each comment on one product, so the first page shows six and the next page holds the
 * seventh. The tests scroll to load that page, pull to refresh back to six, and then stop the
 * server or change the base URL to reach the empty view and the footer's retry. pull calls the
 * SwipeRefreshLayout listener directly instead of making a gesture.
 */
package com.calvivio.cainiaodaikuan.ui.account;

import static com.calvivio.cainiaodaikuan.testutil.TestServer.post;
import static com.calvivio.cainiaodaikuan.testutil.TestServer.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.adapter.CommentAdapter;
import com.calvivio.cainiaodaikuan.net.ApiPaths;
import com.calvivio.cainiaodaikuan.testutil.TestServer;
import com.calvivio.cainiaodaikuan.ui.activity.PicActivity;
import com.calvivio.cainiaodaikuan.ui.activity.RecommentActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommentsAndPicturesTest extends AccountTestBase {

    /** Seven users rate 信用宝; its comments screen once the first page (six) is listed. */
    private RecommentActivity sevenCommentsSixShown() throws Exception {
        // Phones 13800000070 to 13800000076 keep the seven registrations distinct; seven is one
        // more than the first page of six that the waits rely on.
        for (int i = 0; i < 7; i++) {
            post("user/addLoanPlatformComment", "token", register(server, "1380000007" + i, "secret1").getString("token"),
                    "productName", "信用宝", "score", "40", "content", "放款很快" + i, "labels", "放款快,利息低");
        }
        RecommentActivity screen = open(RecommentActivity.class, new Intent().putExtra("productName", "信用宝"));
        CommentAdapter comments = (CommentAdapter) ((RecyclerView) screen.findViewById(R.id.recylerv)).getAdapter();
        // Waits on the adapter's data rather than its views, since the first page arrives through
        // a network callback.
        TestServer.idleUntil(() -> comments.getData().size() == 6);
        return screen;
    }

    @Test
    public void productCommentsPageOnScrollRefreshOnPullAndTellOfAFailedLoad() throws Exception {
        RecommentActivity screen = sevenCommentsSixShown();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recylerv);
        CommentAdapter comments = (CommentAdapter) list.getAdapter();

        // Scrolling far past the end brings the last row into view, which is what asks for the
        // next page.
        list.scrollBy(0, 10000);
        TestServer.idleUntil(() -> comments.getData().size() == 7);
        list.scrollBy(0, -10000);

        pull(screen.findViewById(R.id.swipe_container));
        // A refresh starts again from the first page, so the seventh comment drops out and six
        // remain.
        TestServer.idleUntil(() -> comments.getData().size() == 6);

        // With the server stopped the refresh fails, and the screen shows its empty view with the
        // failure text.
        server.stop();
        pull(screen.findViewById(R.id.swipe_container));
        TestServer.idleUntil(() -> screen.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals("加载失败,请检查网络状态!", ((TextView) screen.findViewById(R.id.tv_empty)).getText().toString());
    }

    @Test
    public void aFailedNextPageOfCommentsIsAskedAgainFromTheFooter() throws Exception {
        RecommentActivity screen = sevenCommentsSixShown();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recylerv);
        CommentAdapter comments = (CommentAdapter) list.getAdapter();

        // Set only for the next page's request; restored below so that the retry reaches the real
        // path.
        ApiPaths.BASE = server.baseUrl() + "down/"; // the server refuses the next page
        list.scrollBy(0, 10000);
        // The footer is the last adapter item, found through the layout manager once laid out; its
        // text turns to the retry prompt when the page fails.
        TestServer.idleUntil(() -> ((TextView) list.getLayoutManager().findViewByPosition(comments.getItemCount() - 1))
                .getText().toString().equals("加载失败，点击重试"));
        ApiPaths.BASE = server.baseUrl();
        // A real tap on the footer through its window, since the retry answers a click on that
        // row.
        TestServer.tap(list.getLayoutManager().findViewByPosition(comments.getItemCount() - 1));
        TestServer.idleUntil(() -> comments.getData().size() == 7);
    }

    /** A pull: the listener that the spinner calls when the finger lets go far enough down. */
    private static void pull(View refresh) throws Exception {
        ((SwipeRefreshLayout.OnRefreshListener) field(refresh, "mListener")).onRefresh();
    }

    @Test
    public void pictureViewerStartsAtTheTappedPictureCountsSwipesAndClosesOnTap() {
        String urls = new JSONArray().put(ApiPaths.BASE + "img/40x40/FF0000.png")
                .put(ApiPaths.BASE + "img/40x40/00FF00.png").put(ApiPaths.BASE + "img/40x40/0000FF.png").toString();
        // current is zero-based: 1 opens on the second of three pictures, shown as 2/3.
        PicActivity pictures = open(PicActivity.class, new Intent().putExtra("arr", urls).putExtra("current", 1));
        ViewPager pager = (ViewPager) pictures.findViewById(R.id.id_viewpager);
        TextView count = (TextView) pictures.findViewById(R.id.tv_count);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", count.getText().toString());
        // The counter changes at once on setCurrentItem, with no looper idling needed.
        pager.setCurrentItem(2);
        assertEquals("3/3", count.getText().toString());
        click(pictures, R.id.rl_public_left);
        assertTrue(pictures.isFinishing());
    }
}
