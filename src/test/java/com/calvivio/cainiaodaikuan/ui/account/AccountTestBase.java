package com.calvivio.cainiaodaikuan.ui.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.calvivio.cainiaodaikuan.config.UserManager;
import com.calvivio.cainiaodaikuan.net.ApiPaths;
import com.calvivio.cainiaodaikuan.testutil.TestServer;
import com.utils.module.PreferenceUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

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
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent());
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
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
        TestServer.idleUntil(() -> text.equals(toast()));
    }

    /** Registers through the server's captcha and SMS steps; returns the user as the server gives it. */
    protected JSONObject register(String phone, String password) throws Exception {
        get(ApiPaths.BASE + "captcha/k" + phone);
        post("user/sendSMSForRegister", "phone", phone, "captchaToken", "k" + phone,
                "captchaCode", server.captchaCode("k" + phone));
        return post("user/register", "phone", phone, "password", password, "smsCode", server.smsCode(phone));
    }

    /** Registers and logs the app in with that user, as the login screen does. */
    protected JSONObject logIn(String phone) throws Exception {
        JSONObject user = register(phone, "secret1");
        UserManager.getInstance().updateUser(user);
        return user;
    }

    /** A request as the app sends it; fails unless the server accepts it. Returns data. */
    protected static JSONObject post(String path, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(ApiPaths.BASE + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        JSONObject answer = new JSONObject(new String(read(c), "UTF-8"));
        assertEquals(answer.toString(), 0, answer.getInt("code"));
        return answer.getJSONObject("data");
    }

    protected static byte[] get(String url) throws Exception {
        return read((HttpURLConnection) new URL(url).openConnection());
    }

    private static byte[] read(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }
}
