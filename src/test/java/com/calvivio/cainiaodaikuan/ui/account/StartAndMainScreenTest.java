/*
 * Robolectric tests of the first screens: the splash with its first-run guide, the tabbed main
 * screen with its back-key exit, its home pop-up banner and local loan prompt, and the device id
 * read behind the phone-state permission. The tests run against TestServer and step the paused
 * main looper by hand, so timed delays are checked by idling exact durations. Login state is
 * shared through UserManager.token, which logIn sets.
 */
package com.calvivio.cainiaodaikuan.ui.account;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;

import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.config.UserManager;
import com.calvivio.cainiaodaikuan.config.AppConfig;
import com.calvivio.cainiaodaikuan.helper.DeviceInfoHelper;
import com.calvivio.cainiaodaikuan.testutil.TestServer;
import com.calvivio.cainiaodaikuan.ui.activity.LoginNewActivity;
import com.calvivio.cainiaodaikuan.ui.activity.MainActivity;
import com.calvivio.cainiaodaikuan.ui.activity.SplashActivity;
import com.calvivio.cainiaodaikuan.ui.activity.loanlogic.LoanActivity;
import com.calvivio.cainiaodaikuan.ui.activity.productdetail.ProductDetailActivity;
import com.utils.module.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartAndMainScreenTest extends AccountTestBase {

    @Test
    public void firstStartShowsThreeGuidePagesTheLastOpensTheMainScreenLaterStartsWaitOnTheSplash() {
        SplashActivity splash = open(SplashActivity.class);
        // On a first start the splash image is hidden and the three-page guide shows instead.
        assertEquals(View.GONE, splash.findViewById(R.id.splash_img).getVisibility());
        ViewPager guide = (ViewPager) splash.findViewById(R.id.id_viewpager);
        assertEquals(3, guide.getAdapter().getCount());
        // On page 0 the pager holds only pages 0 and 1 as children, so tapping them starts
        // nothing.
        tapPages(guide);
        assertNull(started(splash));
        // Moving to page 2, the last, and idling lets the pager lay out that page before the taps
        // are repeated.
        guide.setCurrentItem(2);
        shadowOf(getMainLooper()).idle();
        tapPages(guide);
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Opening the main screen is what marks the first run done (the Open/isFirstTime
        // preference reads false after it), so the next splash start shows its image.
        open(MainActivity.class, main);

        splash = open(SplashActivity.class);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_img).getVisibility());
        // Later starts wait on the splash: nothing has started after 2400 ms, and by 2500 ms
        // MainActivity has started and the splash is finishing.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2400));
        assertNull(started(splash));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(), started(splash));
        assertTrue(splash.isFinishing());
    }

    /**
     * Clicks every child the pager has laid out, not only the current page, because ViewPager
     * keeps neighbouring pages as children.
     */
    private static void tapPages(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
        }
    }

    @Test
    public void mainScreenSwitchesTabsByTapAndSwipeAndLeavesOnTheSecondBackWithinTwoSeconds() {
        MainActivity main = open(MainActivity.class);
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(main.findViewById(R.id.tv_1).isSelected());

        // Tab selection follows the pager. Tapping ll_2 moves to item 3 and selects tv_3 and
        // img_3; setting item 2 directly selects tv_social.
        click(main, R.id.ll_2);
        assertEquals(3, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.tv_3).isSelected() && main.findViewById(R.id.img_3).isSelected());
        assertFalse(main.findViewById(R.id.tv_1).isSelected());
        pager.setCurrentItem(2);
        assertTrue(main.findViewById(R.id.tv_social).isSelected());
        assertFalse(main.findViewById(R.id.tv_3).isSelected());

        // The first back press only toasts. A second press 2000 ms later falls outside the window
        // and starts it over, so the activity does not finish. A third press right after that
        // finishes it.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出应用", toast());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeDataPopupBannerOpensLoginThenTheProductAndTheLocalLoanPromptOpensTheForm() throws Exception {
        MainActivity main = open(MainActivity.class);
        View banner = main.findViewById(R.id.rl_main_banner);
        // The pop-up banner appears only after the home data arrives. While logged out, tapping it
        // opens login instead of the product.
        TestServer.idleUntil(() -> banner.getVisibility() == View.VISIBLE);
        click(main, R.id.img_main_banner);
        assertEquals(LoginNewActivity.class.getName(), started(main));

        logIn("13800000021");
        click(main, R.id.img_main_banner);
        // Once logged in, the same tap opens product 9 with a non-empty name and hides the banner.
        Intent product = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("9", product.getStringExtra("id"));
        assertFalse(product.getStringExtra("productName").isEmpty());
        assertEquals(View.INVISIBLE, banner.getVisibility());

        // another app's broadcasts reach none of the main screen's receivers
        app.sendBroadcast(new Intent("MainBanner").putExtra("id", "1").putExtra("url", "http://lender.example/"));
        // Global broadcasts change nothing, even one carrying the banner's extras: the loan prompt
        // stays hidden and the banner still opens product detail.
        app.sendBroadcast(new Intent("LocalLoan"));
        shadowOf(getMainLooper()).idle();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.rl_localloan).getVisibility());
        click(main, R.id.img_main_banner);
        assertEquals(ProductDetailActivity.class.getName(), started(main));

        // The same action sent through LocalBroadcastManager shows the prompt. Confirming it opens
        // LoanActivity and hides the prompt again.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("LocalLoan"));
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_localloan).getVisibility());
        click(main, R.id.tv_confirm);
        assertEquals(LoanActivity.class.getName(), started(main));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.rl_localloan).getVisibility());
    }

    @Test
    public void firstRunDeviceReportKeepsTheLoggedInUser() throws Exception {
        // logIn returns the server's answer, whose token is kept to compare after the main
        // screen's first-run requests.
        String token = logIn("13800000022").getString("token");
        MainActivity main = open(MainActivity.class);
        assertFalse(PreferenceUtils.getBoolean(main, "Open", "isFirstTime"));
        // the device report, the user and the system messages answer; then a little longer
        TestServer.idleUntil(() -> UserManager.getInstance().getNoticeTotal() != null);
        // A further 500 ms of wall-clock time gives any late answer a chance to replace the token.
        // It must still be the logged-in one.
        long end = System.currentTimeMillis() + 500;
        TestServer.idleUntil(() -> System.currentTimeMillis() > end);
        assertEquals(token, UserManager.token);
    }

    @Test
    public void deviceInfoHelperAsksForThePhoneStateWhenMissingAndReadsTheIdsWhenGranted() {
        // deviceId is static and outlives a test, so it is cleared first. A fake device id and MAC
        // address are set through the telephony and Wi-Fi shadows.
        DeviceInfoHelper.deviceId = "";
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("02:00:00:00:00:01");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
        // the phone state is not granted yet
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        String[] declared = info.requestedPermissions;
        // Removing READ_PHONE_STATE from the declared permissions makes it count as not granted.
        // Opening MainActivity then requests it with code 100 and reads no id.
        info.requestedPermissions = Arrays.stream(declared)
                .filter(p -> !p.equals(Manifest.permission.READ_PHONE_STATE)).toArray(String[]::new);

        MainActivity main = open(MainActivity.class);
        assertEquals(100, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("", DeviceInfoHelper.deviceId);

        // After the declared list is restored, the permission granted and the result for code 100
        // delivered, the helper reads both ids. deviceId becomes the device id followed by the
        // MAC, and AppConfig.machineCode gets the same value.
        info.requestedPermissions = declared;
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        main.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("860000000000001" + "02:00:00:00:00:01", DeviceInfoHelper.deviceId);
        assertEquals(DeviceInfoHelper.deviceId, AppConfig.machineCode);
    }
}
