package com.calvivio.cainiaodaikuan.ui.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.calvivio.cainiaodaikuan.config.UserManager;
import com.calvivio.cainiaodaikuan.testutil.TestServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/** Shared by the home and product screen tests: the stub server, a signed-up user, taps and picks. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    protected ApiServer server;
    protected String token;
    private int probes;

    @Before
    public void signUp() throws Exception {
        server = TestServer.start();
        get("captcha/k");
        String phone = "13900000001";
        post("user/sendSMSForRegister", "phone", phone, "captchaToken", "k", "captchaCode", server.captchaCode("k"));
        token = post("user/register", "phone", phone, "smsCode", server.smsCode(phone), "password", "secret1")
                .getString("token");
        UserManager.token = token;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected void get(String path) throws Exception {
        new URL(server.baseUrl() + path).openStream().close();
    }

    /** Posts form fields to the server as the app does; the data of its (successful) answer. */
    protected JSONObject post(String path, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        JSONObject answer = new JSONObject(new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        assertEquals(answer.toString(), 0, answer.getInt("code"));
        return answer.getJSONObject("data");
    }

    /** How many click events the app has sent to the server (the probes that count them left out). */
    protected int events() throws Exception {
        return post("user/addEvent", "action", "probe").getInt("count") - ++probes;
    }

    /** Waits until the app has sent this many click events, and checks that it sent no more. */
    protected void awaitEvents(int count) throws Exception {
        awaitServer(() -> events() >= count);
        assertEquals(count, events());
    }

    /** Waits (running the app's main looper) until the server's state passes the check. */
    protected static void awaitServer(Callable<Boolean> check) {
        await(() -> {
            try {
                return check.call();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Runs what the main looper has for the next 100 ms, layout and drawing included. */
    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the main looper, frames included, until done is true; fails after 10 seconds. */
    protected static void await(BooleanSupplier done) {
        TestServer.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return done.getAsBoolean();
        });
    }

    protected static Intent nextStarted() {
        settle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A finger tap in the middle of the view, sent through its window as the screen sends it. */
    protected static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** Turns the open option picker to this row and confirms. */
    protected static void pick(int row) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup root = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ((NumberPicker) ((ViewGroup) root.getChildAt(1)).getChildAt(0)).setValue(row);
        ((ViewGroup) root.getChildAt(0)).getChildAt(2).performClick();
        settle();
    }
}
