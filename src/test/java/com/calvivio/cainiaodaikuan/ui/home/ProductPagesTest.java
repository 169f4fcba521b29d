/*
 * Robolectric tests of the product detail, lender web page, comment and rating screens, run
 * against TestServer. Each test builds its activity from an intent carrying the extras the app
 * passes, waits for server data with await, and reads results back through post(), as record()
 * does for the user's loan records. Picker choices go through pick(index), and web callbacks are
 * driven through the WebView shadow's clients.
 */
package com.calvivio.cainiaodaikuan.ui.home;

import static com.calvivio.cainiaodaikuan.testutil.TestServer.pick;
import static com.calvivio.cainiaodaikuan.testutil.TestServer.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.config.UserManager;
import com.calvivio.cainiaodaikuan.testutil.TestServer;
import com.calvivio.cainiaodaikuan.ui.activity.CommentActivity;
import com.calvivio.cainiaodaikuan.ui.activity.LoginNewActivity;
import com.calvivio.cainiaodaikuan.ui.activity.RecommentActivity;
import com.calvivio.cainiaodaikuan.ui.activity.productdetail.ProductDetailActivity;
import com.calvivio.cainiaodaikuan.ui.activity.webactivity.WebviewActivity;
import com.calvivio.cainiaodaikuan.ui.activity.webactivity.WebviewHuanQiuActivity;
import com.example.hc.rating.Star;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;

import me.iwf.photopicker.PhotoPickerActivity;

public class ProductPagesTest extends ScreenTest {
    /**
     * Application context used to build intents, grant permissions and reach the cache dir.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * The user's first loan record, or null when there is none; the lender tests await it to see
     * an application recorded.
     */
    private JSONObject record() throws Exception {
        return post("user/getLoanRecords", "token", token).getJSONArray("records").optJSONObject(0);
    }

    @Test
    public void productDetailShowsItsDataTabsAndEstimateAndAppliesOnItsLenderPageOrAfterLogin() throws Exception {
        // Seeds one comment so the detail page has a review to list.
        post("user/addLoanPlatformComment", "token", token, "productName", "闪电借", "score", "40",
                "content", "到账很快", "labels", "放款快");
        Intent intent = new Intent(app, ProductDetailActivity.class).putExtra("id", "1")
                .putExtra("productName", "闪电借").putExtra("eventName", "产品点击");
        ProductDetailActivity page = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        // The title joins product name and subtitle with a middle dot; this product shows a daily
        // rate of 0.05%.
        await(() -> text(page, R.id.tv_product).equals("闪电借·极速到账"));
        assertEquals("日利率", text(page, R.id.tv_persent));
        assertEquals("0.05%", text(page, R.id.tv_persent_title));

        // Row 1 of each picker chooses 1000 and 14 days, so the estimate is 1000 + 1000 × 0.0005 ×
        // 14 = 1007.00.
        page.findViewById(R.id.rl_set_get_money_area).performClick();
        pick(1);
        page.findViewById(R.id.rl_set_pay_cycle).performClick();
        pick(1);
        assertEquals("1007.00", text(page, R.id.tv_pay_per_month)); // 1000 for 14 days at 0.05% a day

        RecyclerView list = page.findViewById(R.id.recylerv);
        // Clicks the comments tab and scrolls to the end on every check until there are 3 items. A
        // single scroll could happen before the comments arrive.
        await(() -> {
            page.findViewById(R.id.tv_comment_top).performClick();
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return list.getAdapter().getItemCount() == 3;
        });
        settle();
        View more = page.findViewById(R.id.ll_getmore);
        // With comments loaded, the more link shows and rl_left stays GONE. The link opens
        // RecommentActivity for this product.
        assertEquals(View.VISIBLE, more.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.rl_left).getVisibility());
        more.performClick();
        Intent comments = nextStarted();
        assertEquals(RecommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("闪电借", comments.getStringExtra("productName"));

        // With no token, apply opens login with a toast instead of the lender page.
        UserManager.token = "";
        page.findViewById(R.id.tv_start).performClick();
        assertEquals(LoginNewActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());

        UserManager.token = token;
        int before = events();
        // Once logged in, apply opens WebviewActivity on the lender page with amount 1000, term 14
        // and the js hook. It also finishes the detail page and adds one tracked event.
        page.findViewById(R.id.tv_start).performClick();
        Intent lender = nextStarted();
        assertEquals(WebviewActivity.class.getName(), lender.getComponent().getClassName());
        assertEquals(server.baseUrl() + "lender/1.html", lender.getStringExtra("webUrl"));
        assertEquals("1000", lender.getStringExtra("loanLimit"));
        assertEquals("14", lender.getStringExtra("loanTerm"));
        assertEquals("fillApp()", lender.getStringExtra("jsCode"));
        assertTrue(page.isFinishing());
        awaitEvents(before + 1);
    }

    @Test
    public void lenderPageGetsTheAppParametersRecordsTheApplicationAndPicksAPhoto() throws Exception {
        Intent intent = new Intent(app, WebviewActivity.class).putExtra("id", "1")
                .putExtra("webUrl", server.baseUrl() + "lender/1.html").putExtra("webTitle", "闪电借·极速到账")
                .putExtra("jsCode", "fillApp()").putExtra("loanLimit", "1000").putExtra("loanTerm", "14");
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.webview);
        // On start the page evaluates a script holding cn_AppParam with the user's token and
        // platform id. It then loads the jsCode extra as a javascript: URL.
        String params = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(params, params.contains("cn_AppParam") && params.contains("\"token\":\"" + token + "\"")
                && params.contains("\"loan_platform_id\":\"1\""));
        assertEquals("javascript:fillApp()", shadowOf(web).getLastLoadedUrl());

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "loanapp://apply?loan_limit=2000&loan_term=21"));
        awaitServer(() -> record() != null);
        assertEquals("2000", record().getString("loanLimit"));
        assertEquals("2", record().getString("type"));

        // With storage granted, the file chooser opens PhotoPickerActivity for a result. Returning
        // one path in SELECTED_PHOTOS hands one Uri to the page's callback.
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        Uri[][] chosen = new Uri[1][];
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> chosen[0] = uris, null);
        ShadowActivity.IntentForResult picker = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(PhotoPickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The picked file must exist with real image data, so a 200×100 PNG is written into the
        // cache dir.
        File photo = new File(app.getCacheDir(), "id.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Collections.singletonList(photo.getPath()))));
        assertEquals(1, chosen[0].length);

        // a page that asks for the location gets it only when the user allows it
        Boolean[] located = new Boolean[1];
        // The geolocation callback runs only after the dialog is answered; here the negative
        // button denies it.
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://lender.example",
                (origin, allow, retain) -> located[0] = allow);
        assertEquals(null, located[0]);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals(false, located[0]);

        // The back arrow asks for confirmation; tv_nologout leaves. After that the latest record
        // carries the intent's amount 1000 and term 14.
        page.findViewById(R.id.img_public_left).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_nologout).performClick();
        awaitServer(() -> record().getString("loanLimit").equals("1000"));
        assertEquals("14", record().getString("loanTerm"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void onADeviceBeforeKitKatTheLenderPageReloadsOnceForItsParameters() {
        Intent intent = new Intent(app, WebviewActivity.class).putExtra("id", "1")
                .putExtra("webUrl", server.baseUrl() + "lender/1.html").putExtra("jsCode", "fillApp()");
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.webview);
        // SDK_INT is a static field changed by reflection and restored in finally, so later tests
        // see the real level even if a call throws.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 18);
        try {
            // Three page-finished calls at SDK 18 must cause exactly one reload, not one per load.
            for (int i = 0; i < 3; i++) {
                shadowOf(web).getWebViewClient().onPageFinished(web, server.baseUrl() + "lender/1.html");
            }
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void aYearlyRateProductsEstimateCountsItsTermInYears() {
        Intent intent = new Intent(app, ProductDetailActivity.class).putExtra("id", "4").putExtra("productName", "信用宝");
        ProductDetailActivity page = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        await(() -> text(page, R.id.tv_product).equals("信用宝·凭信用借钱"));
        assertEquals("年利率", text(page, R.id.tv_persent));
        assertEquals("1-2年", text(page, R.id.tv_times_title));
        // Amount row 3 and term row 0 choose 30000 over 1 year, so (30000 + 30000 × 12%) ÷ 12 =
        // 33600 ÷ 12 = 2800.00.
        page.findViewById(R.id.rl_set_get_money_area).performClick();
        pick(3);
        page.findViewById(R.id.rl_set_pay_cycle).performClick();
        pick(0);
        assertEquals("2800.00", text(page, R.id.tv_pay_per_month)); // 30000 and 12% of it over 1 year's 12 months
    }

    @Test
    public void aProductWithoutTermsOffersNoBlankTermToPick() throws Exception {
        // The server's product JSON, with its term list blanked, goes in as bannerJson. The term
        // picker then has nothing to offer, and the estimate stays ---.
        JSONObject product = post("user/getLoanPlatformById", "id", "1").put("loanPeriodScopeGrads", "");
        Intent intent = new Intent(app, ProductDetailActivity.class).putExtra("id", "1")
                .putExtra("productName", "闪电借").putExtra("bannerJson", product.toString());
        ProductDetailActivity page = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        page.findViewById(R.id.rl_set_get_money_area).performClick();
        pick(1);
        page.findViewById(R.id.rl_set_pay_cycle).performClick();
        pick(0);
        assertEquals("请选择", text(page, R.id.tv_pay_cycle)); // nothing to pick
        assertEquals("---", text(page, R.id.tv_pay_per_month));
    }

    @Test
    public void theBlackCardIsAppliedForOnItsOwnLenderScreen() throws Exception {
        // Product 13 applies through WebviewHuanQiuActivity rather than WebviewActivity.
        Intent intent = new Intent(app, ProductDetailActivity.class).putExtra("id", "13").putExtra("productName", "环球黑卡");
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        await(() -> text(detail, R.id.tv_product).equals("环球黑卡·信用卡分期"));
        detail.findViewById(R.id.tv_start).performClick();
        Intent lender = nextStarted();
        assertEquals(WebviewHuanQiuActivity.class.getName(), lender.getComponent().getClassName());
        WebviewHuanQiuActivity page = Robolectric.buildActivity(WebviewHuanQiuActivity.class, lender).setup().get();
        WebView web = page.findViewById(R.id.webview);
        // the apply link as the served page's script builds it from the chosen amount and term
        String html = new String(TestServer.get(lender.getStringExtra("webUrl")), StandardCharsets.UTF_8);
        // (?s) lets .* span line breaks, so the replacement leaves only the captured location.href
        // target; the amount and term are then appended.
        String link = html.replaceAll("(?s).*location\\.href='([^']*)'.*", "$1") + "10000&loan_term=6";
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        awaitServer(() -> record() != null);
        assertEquals("13", record().getString("loanPlatformId"));
        assertEquals("10000", record().getString("loanLimit"));

        Boolean[] located = new Boolean[1];
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://lender.example",
                (origin, allow, retain) -> located[0] = allow);
        assertEquals(null, located[0]);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(true, located[0]);
        // keys other than back keep their own work
        assertFalse(page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // A non-back key must neither finish the page nor bring up the leave dialog that holds
        // tv_nologout.
        assertFalse(page.isFinishing() || ShadowDialog.getLatestDialog().findViewById(R.id.tv_nologout) != null);
    }

    @Test
    public void ratingIsRefusedWithoutStarsAndSentWithStarsTagAndText() throws Exception {
        Intent intent = new Intent(app, CommentActivity.class).putExtra("productName", "闪电借").putExtra("itemPosition", 2);
        CommentActivity page = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        RecyclerView good = page.findViewById(R.id.recylervgood);
        // Six tag chips must be laid out before the first one is tapped. Submitting without stars
        // is refused with a toast.
        await(() -> good.getChildCount() == 6);
        ((EditText) page.findViewById(R.id.content_edit)).setText("到账很快");
        good.getChildAt(0).performClick();
        page.findViewById(R.id.tv_submit).performClick();
        assertEquals("请为产品评分", ShadowToast.getTextOfLatestToast());

        Star star = page.findViewById(R.id.star);
        // A touch at 70% of the star bar's width is sent as 40 star points.
        star.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, star.getWidth() * 0.7f, 1, 0));
        page.findViewById(R.id.tv_submit).performClick();
        await(page::isFinishing);
        // The page finishes with result code 991 and returns the itemPosition extra it was given,
        // 2.
        assertEquals(991, shadowOf(page).getResultCode());
        assertEquals(2, shadowOf(page).getResultIntent().getIntExtra("itemPosition", -1));
        JSONObject comment = post("user/getLoanPlatformComments", "productName", "闪电借").getJSONArray("records").getJSONObject(0);
        assertEquals(40, comment.getInt("starPoints"));
        // The first tag chip's label is sent as labels, along with the typed text.
        assertEquals("放款快", comment.getString("labels"));
        assertEquals("到账很快", comment.getString("content"));
    }

    @Test
    public void aHalfStarMarkIsSentWithItsHalf() throws Exception {
        Intent intent = new Intent(app, CommentActivity.class).putExtra("productName", "闪电借");
        CommentActivity page = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        RecyclerView good = page.findViewById(R.id.recylervgood);
        await(() -> good.getChildCount() == 6);
        ((EditText) page.findViewById(R.id.content_edit)).setText("还可以");
        good.getChildAt(0).performClick();
        ((Star) page.findViewById(R.id.star)).setMark(3.5f);
        page.findViewById(R.id.tv_submit).performClick();
        await(page::isFinishing);
        JSONObject comment = post("user/getLoanPlatformComments", "productName", "闪电借").getJSONArray("records").getJSONObject(0);
        assertEquals(35, comment.getInt("starPoints"));
    }
}
