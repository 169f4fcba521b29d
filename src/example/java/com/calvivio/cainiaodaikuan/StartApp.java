/*
 * Runs one scripted pass through the app and saves what it shows: start() brings up the stub
 * server, walks from the splash guide to the main screen and its tabs, and calls shot() after each
 * step. ApiPaths.BASE is set before any activity is built, so every request those screens send
 * goes to the stub server. shot() draws the screen and writes the PNG files into dir, and the
 * finally block stops the server whatever happens.
 */
package com.calvivio.cainiaodaikuan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.calvivio.cainiaodaikuan.net.ApiPaths;
import com.calvivio.cainiaodaikuan.ui.activity.MainActivity;
import com.calvivio.cainiaodaikuan.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import apiserver.ApiServer;

/**
 * The start (README): does the host's part of starting the app under Robolectric. It starts the
 * stub API server, points ApiPaths.BASE at it, launches SplashActivity as the launcher does, lets
 * the splash (on a first start, its guide) pass into MainActivity and saves a screenshot of each
 * screen it opens, and of the main screen's four tabs, under target/start/ (or -Dstart.dir).
 * An example, not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * A relative path resolves against the working directory of the test run.
     */
    private final File dir = new File(System.getProperty("start.dir", "target/start"));

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start(0);
        ApiPaths.BASE = server.baseUrl();
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
            shot(splash, "1-splash-guide");
            ViewPager guide = (ViewPager) splash.findViewById(R.id.id_viewpager);
            // The last index is count - 1; with three guide pages this selects item 2.
            guide.setCurrentItem(guide.getAdapter().getCount() - 1);
            shot(splash, "2-splash-guide-last");
            // the last guide page opens the main screen when tapped
            for (int i = 0; i < guide.getChildCount(); i++) {
                // Every attached page gets a click, because the order of a ViewPager's children
                // need not follow page position and the code never looks up which child holds the
                // last page.
                guide.getChildAt(i).performClick();
            }
            // Robolectric records the started Intent instead of launching it, so the main screen
            // is built here by hand from that same Intent.
            Intent next = shadowOf(splash).getNextStartedActivity();
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            shot(main, "3-main");
            // a popup banner from the home data covers the tabs until it is closed
            main.findViewById(R.id.img_cancel_main_banner).performClick();
            // The order of this array fixes the file names, so ll_0 is saved as 4-main-tab1 and
            // ll_2 as 4-main-tab4.
            int[] tabs = {R.id.ll_0, R.id.ll_1, R.id.ll_social, R.id.ll_2};
            for (int i = 0; i < tabs.length; i++) {
                main.findViewById(tabs[i]).performClick();
                shot(main, "4-main-tab" + (i + 1));
            }
            System.out.println("Screenshots in " + dir.getAbsolutePath());
        } finally {
            // This runs even when a step above throws, so no stub server is left running.
            server.stop();
        }
    }

    /**
     * Lets requests and pictures arrive for two seconds, drawing meanwhile (scrolls and fades move
     * on as the screen is drawn), then saves the last drawing as a PNG.
     */
    private void shot(Activity screen, String name) throws Exception {
        View root = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's size at the time of the call, so the window must
        // already be laid out; a width or height of zero makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            // idleFor moves the main looper's clock 50 ms ahead and runs the tasks and animation
            // frames that fall due. The real sleep below gives background threads, such as network
            // replies and image loads, time to post their results; this allows at most about 40
            // rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            root.draw(new Canvas(bitmap));
            Thread.sleep(50);
        }
        // mkdirs does nothing when the folder already exists, so it can run before each
        // screenshot.
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
