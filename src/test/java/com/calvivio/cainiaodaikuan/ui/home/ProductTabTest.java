/*
 * Drives the main screen's product tab and a category's product list against the stub server from
 * ScreenTest. The tests check filtering, sorting, paging, the load-more footer's retry, and that
 * opening a product both starts the detail screen and records exactly one click event.
 * openProductTab brings the tab to a known first state: the first page of six products, a header
 * counting thirteen in all, and five options in the second filter grid. productTab finds the tab's
 * view through its LoanChooseFragment, so every test reads the same views. Each step that triggers
 * network or layout work is followed by await or settle, so the main looper runs before anything
 * is checked.
 */
package com.calvivio.cainiaodaikuan.ui.home;

import static com.calvivio.cainiaodaikuan.testutil.TestServer.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.bean.ProduceBean;
import com.calvivio.cainiaodaikuan.net.ApiPaths;
import com.calvivio.cainiaodaikuan.ui.activity.LoabWebItemActivity;
import com.calvivio.cainiaodaikuan.ui.activity.MainActivity;
import com.calvivio.cainiaodaikuan.ui.activity.productdetail.ProductDetailActivity;
import com.calvivio.cainiaodaikuan.ui.fragment.LoanChooseFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ProductTabTest extends ScreenTest {

    /**
     * Returns the view of the first LoanChooseFragment attached to the activity. It fails the test
     * instead of returning null, so callers can use the view directly.
     */
    static View productTab(MainActivity main) {
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof LoanChooseFragment) {
                return tab.getView();
            }
        }
        throw new AssertionError("no product tab");
    }

    /**
     * Opens a filter row and lets the looper run so its option grid has child views to click. It
     * then clicks the option at that index, passing the index as both position and id.
     */
    private static void choose(View tab, int row, int grid, int option) {
        tab.findViewById(row).performClick();
        settle();
        GridView options = tab.findViewById(grid);
        options.performItemClick(options.getChildAt(option), option, option);
    }

    /**
     * Data items are cast to ProduceBean, so this only works on adapters holding that type.
     */
    private static String name(BaseQuickAdapter products, int i) {
        return ((ProduceBean) products.getData().get(i)).getProductName();
    }

    /** The main screen swiped to the product tab, the home pop-up closed, the first page and the filters come. */
    private static MainActivity openProductTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1, false); // swiped to the tab
        await(() -> main.findViewById(R.id.rl_main_banner).isShown()); // the home pop-up covers the tabs
        main.findViewById(R.id.img_cancel_main_banner).performClick();
        View tab = productTab(main);
        // The header count and the five options in the second grid together show that both the
        // first page and the filter options have arrived.
        await(() -> ((TextView) tab.findViewById(R.id.tv)).getText().toString().startsWith("共有13个")
                && ((GridView) tab.findViewById(R.id.gv_second)).getCount() == 5);
        return main;
    }

    @Test
    public void productTabFiltersSortsPagesOpensAProductAndShowsNoneWhenNoneFit() throws Exception {
        MainActivity main = openProductTab();
        View tab = productTab(main);
        TextView header = tab.findViewById(R.id.tv);
        RecyclerView list = tab.findViewById(R.id.id_recyclerview);
        BaseQuickAdapter products = (BaseQuickAdapter) list.getAdapter();
        assertEquals(6, products.getData().size());

        await(() -> { // to the end of the list: pages 2 and 3 come, then the footer says there is no page 4
            // Each poll scrolls to the current last row, which triggers the next page. With pages
            // of 6, 6 and 1, the count reaches 13, and then the footer reports that no page 4
            // exists.
            list.scrollToPosition(products.getItemCount() - 1);
            View end = list.getLayoutManager().findViewByPosition(products.getItemCount() - 1);
            return products.getData().size() == 13 && end instanceof TextView
                    && ((TextView) end).getText().toString().equals("没有更多了");
        });

        // The sort icon opens a popup window, and the sort choice is clicked inside that popup's
        // content view.
        tab.findViewById(R.id.img_sort).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_sort_moneyh).performClick();
        // Re-sorting replaces the 13 loaded items with a fresh first page of 6, headed by the
        // expected product.
        await(() -> products.getData().size() == 6 && name(products, 0).equals("车主贷"));

        // Reading the count before the tap lets awaitEvents check that exactly one click event
        // follows it.
        int before = events();
        list.scrollToPosition(0);
        settle();
        // The detail is expected to carry the name of data item 0, so adapter position 1 holds the
        // first product and one row sits ahead of the data.
        tap(list.findViewHolderForAdapterPosition(1).itemView);
        Intent detail = nextStarted();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("车主贷", detail.getStringExtra("productName"));
        awaitEvents(before + 1);

        // Option 4 in each filter narrows the count from 13 to 8 after the first choice, and to 0
        // after the second.
        choose(tab, R.id.first, R.id.gv_first, 4);
        await(() -> header.getText().toString().startsWith("共有8个"));
        choose(tab, R.id.second, R.id.gv_second, 4);
        await(() -> products.getData().isEmpty());
        // With nothing left, the header shows zeros and each filter row shows the text of its
        // chosen option.
        assertEquals("共有0个借贷产品 , 已为您精准推荐0个", header.getText().toString());
        assertEquals("10000以上", ((TextView) tab.findViewById(R.id.tv_first)).getText().toString());
        assertEquals("新品上线", ((TextView) tab.findViewById(R.id.tv_second)).getText().toString());
    }

    @Test
    public void aFailedNextPageIsAskedAgainFromTheFooterAndNoPageIsSkipped() {
        RecyclerView list = productTab(openProductTab()).findViewById(R.id.id_recyclerview);
        BaseQuickAdapter products = (BaseQuickAdapter) list.getAdapter();
        ApiPaths.BASE = "http://127.0.0.1:1/"; // no network for the next page
        // end() scrolls to the footer on each poll, which asks for page 2 from the unreachable
        // base until the footer shows the failure text.
        await(() -> end(list).equals("加载失败，点击重试"));

        // The server's base must be back before the retry tap, or the repeated request would fail
        // again.
        ApiPaths.BASE = server.baseUrl();
        // Tapping the footer row repeats the failed request for the same page, so 6 + 6 products
        // are expected.
        tap(list.getLayoutManager().findViewByPosition(products.getItemCount() - 1));
        await(() -> products.getData().size() > 6);
        assertEquals(12, products.getData().size()); // page 2, not page 3
    }

    @Test
    public void categoryOpensTheProductsOfItsPartAndAProductTapIsTracked() throws Exception {
        // A fresh main activity on its first tab; the home pop-up is not closed here.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView categories = main.findViewById(R.id.gv_identify_mainfg);
        // The category grid fills with five entries once the server answers.
        await(() -> categories.getChildCount() == 5);
        categories.getChildAt(0).performClick();
        Intent part = nextStarted();
        assertEquals("小额急借", part.getStringExtra("title"));

        // Robolectric records the started intent but does not launch the activity, so it is built
        // here from that same intent.
        LoabWebItemActivity page = Robolectric.buildActivity(LoabWebItemActivity.class, part).setup().get();
        RecyclerView list = page.findViewById(R.id.id_recyclerview);
        BaseQuickAdapter products = (BaseQuickAdapter) list.getAdapter();
        await(() -> products.getData().size() == 5 && list.getChildCount() > 0);
        assertEquals("小额急借", ((TextView) page.findViewById(R.id.tv_public_title)).getText().toString());
        // The empty view stays hidden once data has loaded.
        assertTrue(page.findViewById(R.id.empty_view).getVisibility() != View.VISIBLE);

        int before = events();
        // Unlike the product tab, the first child here is data item 0, as the name check after the
        // tap expects.
        tap(list.getChildAt(0));
        Intent detail = nextStarted();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(name(products, 0), detail.getStringExtra("productName"));
        awaitEvents(before + 1);
    }
}
