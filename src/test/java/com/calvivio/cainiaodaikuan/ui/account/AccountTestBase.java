/*
 * Base class for the account-screen tests. Before each test it starts the stub server through
 * TestServer and resets the user state held by UserManager. After each test TestServer.stop waits
 * out pending calls before shutting the server. Subclasses open screens with Robolectric, type and
 * click by view id, and read toasts and started activities. They log in through logIn, which
 * registers on the server and hands the user to UserManager.
 */
package com.calvivio.cainiaodaikuan.ui.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.calvivio.cainiaodaikuan.config.UserManager;
import com.calvivio.cainiaodaikuan.testutil.TestServer;
import com.utils.module.PreferenceUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

/** The account screens' tests: a fresh stub server and a logged-out user for each test. */
public abstract class AccountTestBase {

    protected ApiServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
        // no one logged in: an empty saved user
        PreferenceUtils.putString(app, "UserData", "json", "{}");
        UserManager.getInstance().restoreUser(app);
        // nor an earlier test's system messages' count, which restoreUser keeps
        UserManager.getInstance().setNoticeTotal(null);
    }

    @After
    public void stopServer() throws Exception {
        // TestServer.stop rather than server.stop, so answers still owed to this test's screens
        // arrive before the server goes.
        TestServer.stop(server);
    }

    protected static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent());
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setClass fills in the component, so callers may pass an Intent with only extras; setup()
        // takes the screen through create, start and resume.
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    protected static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** The class name of the screen this one started last (null when none). */
    protected static String started(Activity screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns, so each call reports the next
        // activity started since the last check.
        return next == null ? null : next.getComponent().getClassName();
    }

    /** A private field of the screen: what the user sees drawn (a captcha's key) or waits on. */
    protected static Object field(Object screen, String name) throws Exception {
        java.lang.reflect.Field field = screen.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(screen);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the main looper until a toast with this text has been shown. */
    protected static void awaitToast(String text) {
        // Compares with the newest toast only, so a toast that is replaced before a check is not
        // seen.
        TestServer.idleUntil(() -> text.equals(toast()));
    }

    /** Registers and logs the app in with that user, as the login screen does. */
    protected JSONObject logIn(String phone) throws Exception {
        JSONObject user = TestServer.register(server, phone, "secret1");
        // updateUser gets the user exactly as register returned it, token included.
        UserManager.getInstance().updateUser(user);
        return user;
    }
}
