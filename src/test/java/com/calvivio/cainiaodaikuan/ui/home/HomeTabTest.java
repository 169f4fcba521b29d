/*
 * Robolectric tests of the home tab inside MainActivity: banners, category grid, ticker, paged
 * product list, update prompt, notice bell, tap tracking, failed page loads and the ticker's timer
 * thread. Tests build MainActivity and then use ScreenTest's await and settle to wait for the
 * server's answers. openHome() is the usual start; it fills main and products, which
 * currentBanner(), ticker() and the tests then read. events() and awaitEvents() count the tracked
 * taps.
 */
package com.calvivio.cainiaodaikuan.ui.home;

import static com.calvivio.cainiaodaikuan.testutil.TestServer.pick;
import static com.calvivio.cainiaodaikuan.testutil.TestServer.post;
import static com.calvivio.cainiaodaikuan.testutil.TestServer.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.config.UserManager;
import com.calvivio.cainiaodaikuan.net.ApiPaths;
import com.calvivio.cainiaodaikuan.ui.activity.LoginNewActivity;
import com.calvivio.cainiaodaikuan.ui.activity.MainActivity;
import com.calvivio.cainiaodaikuan.ui.activity.SystemNoticeRecyleVActivity;
import com.calvivio.cainiaodaikuan.ui.activity.productdetail.ProductDetailActivity;
import com.calvivio.cainiaodaikuan.ui.fragment.HomeFragment;
import com.calvivio.cainiaodaikuan.ui.fragment.SocialFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.utils.module.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

public class HomeTabTest extends ScreenTest {

    /**
     * The activity under test and its product adapter. openHome() sets them, or a test sets main
     * itself before use.
     */
    private MainActivity main;
    private BaseQuickAdapter products;

    /**
     * Waits until the first product page (6 items) and the categories are both in. They come from
     * separate requests, so neither one alone means the tab is ready.
     */
    private void openHome() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        products = (BaseQuickAdapter) ((RecyclerView) main.findViewById(R.id.recylerv)).getAdapter();
        GridView categories = main.findViewById(R.id.gv_identify_mainfg);
        // the banners, categories, ticker and update prompt come from user/index, a request of its own
        await(() -> products.getData().size() == 6 && categories.getCount() > 0);
    }

    /**
     * The banner on screen is the child whose left edge equals the pager's scroll offset. The
     * method throws when no child lines up with it.
     */
    private View currentBanner() {
        ViewPager pager = main.findViewById(R.id.vp_top_mainfg);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no banner on screen");
    }

    /**
     * Waits until the ticker shows a non-empty line and returns that line. Because the ticker
     * advances, a later call may return a different line.
     */
    private String ticker() {
        TextSwitcher ticker = main.findViewById(R.id.textSwitcher1);
        await(() -> ticker.getCurrentView() != null && ((TextView) ticker.getCurrentView()).length() > 0);
        return ((TextView) ticker.getCurrentView()).getText().toString();
    }

    @Test
    public void homeShowsScrollingBannersCategoriesTickerPagedProductsAndTheUpdatePrompt() {
        Application app = RuntimeEnvironment.getApplication();
        // The installed versionCode is set to 0 before opening, so the update prompt shows.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        openHome();

        assertEquals(3, ((ViewGroup) main.findViewById(R.id.ll_top_container)).getChildCount());
        ViewPager pager = main.findViewById(R.id.vp_top_mainfg);
        int page = pager.getCurrentItem();
        // After 2600 ms of idle looper time the banner pager must have moved on by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        assertNotEquals(page, pager.getCurrentItem());
        assertEquals(5, ((GridView) main.findViewById(R.id.gv_identify_mainfg)).getAdapter().getCount());
        assertTrue(ticker(), ticker().matches(".+的.+刚申请的.+元已经放款成功"));

        RecyclerView list = main.findViewById(R.id.recylerv);
        // Scrolling to the last item loads the next page, which takes the list from 6 to 12 items.
        list.scrollToPosition(products.getItemCount() - 1);
        await(() -> products.getData().size() == 12);

        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新版来袭", shadowOf(prompt).getTitle().toString());
        assertTrue(shadowOf(prompt).getMessage().toString().startsWith("1. 新增贷款社区"));
        // Dismissing with the negative button leaves the needsUpdate preference reading false.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(PreferenceUtils.getBoolean(app, "needsUpdate", "1"));
    }

    @Test
    public void amountButtonsAndPickerOpenTheProductTabWithThatAmount() {
        openHome();
        View productTab = ProductTabTest.productTab(main);
        TextView header = productTab.findViewById(R.id.tv);
        // The product tab starts unfiltered, with 13 products and 5 grid entries. The over-5000
        // button switches to item 1 and filters the list to 9 under 5000-10000. Picker row 1 then
        // gives 6 under 2000以下.
        await(() -> header.getText().toString().startsWith("共有13个")
                && ((GridView) productTab.findViewById(R.id.gv_second)).getCount() == 5);

        main.findViewById(R.id.tv_get_money_more5000).performClick();
        await(() -> header.getText().toString().startsWith("共有9个"));
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals("5000-10000", ((TextView) main.findViewById(R.id.tv_first)).getText().toString());

        main.findViewById(R.id.rl_choose).performClick();
        pick(1);
        await(() -> header.getText().toString().startsWith("共有6个"));
        assertEquals("2000以下", ((TextView) main.findViewById(R.id.tv_first)).getText().toString());
    }

    @Test
    public void bellOpensSystemMessagesOrLoginFirstAndItsDotShowsUntilTheyAreRead() {
        // Clears the shared notice state, so the dot reflects only this run's fetch: a known total
        // with nothing read shows the dot.
        UserManager.getInstance().setNoticeTotal(null);
        UserManager.getInstance().setNewNotice(false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        View dot = main.findViewById(R.id.img_notice_round_bg);
        await(() -> UserManager.getInstance().getNoticeTotal() != null); // the system messages' total, none seen yet
        assertEquals(View.VISIBLE, dot.getVisibility());

        // With an empty token the bell opens login; with the test's token it opens the system
        // messages.
        UserManager.token = "";
        main.findViewById(R.id.img_notice).performClick();
        assertEquals(LoginNewActivity.class.getName(), nextStarted().getComponent().getClassName());

        UserManager.token = token;
        main.findViewById(R.id.img_notice).performClick();
        Intent messages = nextStarted();
        assertEquals(SystemNoticeRecyleVActivity.class.getName(), messages.getComponent().getClassName());
        Robolectric.buildActivity(SystemNoticeRecyleVActivity.class, messages).setup();
        // Once the messages screen has opened, pausing and resuming MainActivity refreshes the dot
        // to GONE.
        controller.pause().resume();
        assertEquals(View.GONE, dot.getVisibility());
    }

    @Test
    public void productBannerAndTickerTapsAreTrackedAndOpenTheProduct() throws Exception {
        openHome();
        // Three tracked taps follow (a product row, a banner and the ticker), so the event count
        // must grow by three.
        int before = events();

        ((RecyclerView) main.findViewById(R.id.recylerv)).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent product = nextStarted();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("产品点击", product.getStringExtra("eventName"));

        // the first banner names a product; the pager may have scrolled on to the web-page one
        ((ViewPager) main.findViewById(R.id.vp_top_mainfg)).setCurrentItem(1, false);
        currentBanner().performClick();
        Intent banner = nextStarted();
        assertEquals("banner点击", banner.getStringExtra("eventName"));
        assertTrue(banner.getStringExtra("bannerJson").contains(banner.getStringExtra("productName")));

        String line = ticker();
        // Tapping the ticker opens the product named in the line it showed.
        main.findViewById(R.id.textSwitcher1).performClick();
        assertTrue(line.contains(nextStarted().getStringExtra("productName")));
        awaitEvents(before + 3);
    }

    /** The home tab once its pop-up is closed, as the user finds it. */
    private HomeFragment homeWithoutPopUp() {
        // Waits for the pop-up and closes it with its cancel button, then finds the HomeFragment
        // among MainActivity's fragments.
        openHome();
        await(() -> main.findViewById(R.id.rl_main_banner).isShown());
        main.findViewById(R.id.img_cancel_main_banner).performClick();
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof HomeFragment) {
                return (HomeFragment) tab;
            }
        }
        throw new AssertionError("no home tab");
    }

    @Test
    public void aFailedNextPageKeepsTheListAndItsFooterAsksForItAgain() {
        View home = homeWithoutPopUp().getView();
        RecyclerView list = home.findViewById(R.id.recylerv);
        ApiPaths.BASE = server.baseUrl() + "down/"; // the server refuses the next page
        // The first page stays in the list, so a failed next page must not bring up the empty
        // view.
        await(() -> end(list).equals("加载失败，点击重试"));
        assertNotEquals(View.VISIBLE, home.findViewById(R.id.empty_view).getVisibility());

        // Restoring BASE and tapping the footer, which sits at the last adapter position, retries
        // the load and brings the list to 12 items.
        ApiPaths.BASE = server.baseUrl();
        tap(list.getLayoutManager().findViewByPosition(products.getItemCount() - 1));
        await(() -> products.getData().size() == 12);
    }

    @Test
    public void aHomeAnswerWithoutPopUpsShowsNone() throws Exception {
        HomeFragment home = homeWithoutPopUp();
        // the server's own home answer, with no pop-up in it
        JSONObject answer = new JSONObject().put("code", 0).put("data", post("user/index").put("popup", new JSONArray()));
        // onSuccess is called directly with the server's own user/index data, its popup array
        // emptied and wrapped with code 0.
        home.onSuccess("user/index", answer);
        settle();
        assertFalse(main.findViewById(R.id.rl_main_banner).isShown());
        assertNotEquals(View.VISIBLE, home.getView().findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void theTickersTimerEndsWithTheMainScreen() {
        // Timer threads are recognised by the Timer- name that java.util.Timer gives its thread.
        // Exactly one new timer must appear once the ticker runs.
        Set<Thread> before = timers();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        ticker();
        Set<Thread> started = timers();
        started.removeAll(before);
        assertEquals(1, started.size());
        // the community tab's feed is in before the screen goes, so no answer arrives after it
        await(() -> {
            for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
                if (tab instanceof SocialFragment) {
                    RecyclerView feed = tab.getView().findViewById(R.id.recylerv);
                    return ((BaseQuickAdapter) feed.getAdapter()).getData().size() > 0;
                }
            }
            return false;
        });
        // Destroying the activity must end that timer thread, so the test waits until it is no
        // longer alive.
        controller.pause().stop().destroy();
        await(() -> !started.iterator().next().isAlive());
    }

    /**
     * Snapshot of all live threads named with the Timer- prefix; callers compare two snapshots to
     * find new ones.
     */
    private static Set<Thread> timers() {
        Set<Thread> timers = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-")) {
                timers.add(thread);
            }
        }
        return timers;
    }
}
