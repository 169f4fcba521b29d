/*
 * Static helpers shared by the app's Robolectric tests. start() clears the static
 * LocalBroadcastManager, launches the stub ApiServer on a free port and points ApiPaths.BASE at
 * it. stop() waits for the OkHttp client inside ApiRequester to finish its calls before shutting
 * the server. post, get and register talk to the server directly over HttpURLConnection, outside
 * the app, to set up accounts and data. Every wait goes through idleUntil, which keeps draining
 * the paused main looper because the app's callbacks land there; tap, pick and Reply build on it.
 */
package com.calvivio.cainiaodaikuan.testutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.calvivio.cainiaodaikuan.net.ApiPaths;
import com.calvivio.cainiaodaikuan.net.ApiRequester;
import com.project.netmodule.callback.NetCallback;
import com.squareup.okhttp.Dispatcher;
import com.squareup.okhttp.OkHttpClient;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/**
 * Shared test helper: the stub API server in-process on a free port, requests to it as the app
 * sends them, an account registered on it, waiting on the paused Robolectric main looper until a
 * background request's callback has arrived, and a finger tap and a pick as the user makes them.
 */
public final class TestServer {

    private TestServer() {
    }

    /** Starts a fresh stub server on a free port and points ApiPaths.BASE at it; stop() it after the test. */
    public static ApiServer start() throws Exception {
        // the app's in-process broadcasts go through a static manager that would outlive the
        // previous test's application and still hold its screens' receivers
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        // With the static field null, the next getInstance builds a fresh manager for the current
        // application.
        broadcasts.set(null, null);
        // Port 0 picks a free port; baseUrl() carries the chosen one.
        ApiServer server = ApiServer.start(0);
        // ApiPaths.BASE is static, so every request the app builds from here on goes to this
        // server until a test changes it again.
        ApiPaths.BASE = server.baseUrl();
        return server;
    }

    /**
     * Lets the app's requests still under way answer within the test that made them, then stops
     * the server: a late answer would reach the next test's screens (MainActivity logs out on a
     * failed one).
     */
    public static void stop(ApiServer server) throws Exception {
        // The app's OkHttpClient is held in a static field of ApiRequester, read by reflection
        // with get(null).
        Field client = ApiRequester.class.getDeclaredField("client");
        client.setAccessible(true);
        Dispatcher calls = ((OkHttpClient) client.get(null)).getDispatcher();
        // Both conditions are needed: a call can finish on OkHttp's threads while its callback is
        // still queued on the main looper, and running that callback may start another call.
        idleUntil(() -> calls.getRunningCallCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
        server.stop();
    }

    /** Posts form fields (name, value, ...) to ApiPaths.BASE + path as the app does; the data of the answer (code 0 asserted). */
    public static JSONObject post(String path, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        // Fields come in name/value pairs, so an odd count throws ArrayIndexOutOfBoundsException;
        // only values are URL-encoded. Example: post("p", "a", "x y") sends a=x+y.
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection http = (HttpURLConnection) new URL(ApiPaths.BASE + path).openConnection();
        // setDoOutput makes HttpURLConnection send a POST whose body is the form written below.
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws IOException for an HTTP error status, so such an answer fails the
        // test before the code is checked.
        try (InputStream in = http.getInputStream()) {
            JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // The message carries the path and the whole answer so that a refused setup call shows
            // the server's reason.
            assertEquals(path + ": " + answer, 0, answer.getInt("code"));
            return answer.getJSONObject("data");
        }
    }

    /** The bytes served at this URL. */
    public static byte[] get(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Registers the phone through the server's captcha and SMS steps; the user as the server gives it, token included. */
    public static JSONObject register(ApiServer server, String phone, String password) throws Exception {
        get(ApiPaths.BASE + "captcha/" + phone);
        // The captcha's token is the phone itself; the GET above fetches that phone's captcha
        // before its code is read back from the server.
        post("user/sendSMSForRegister", "phone", phone, "captchaToken", phone, "captchaCode", server.captchaCode(phone));
        return post("user/register", "phone", phone, "smsCode", server.smsCode(phone), "password", password);
    }

    /** A finger tap in the middle of the view, sent through its window as the screen sends it. */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Middle of the view in window coordinates: a view at (100, 200) sized 80 by 40 is tapped
        // at (140, 220).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Dispatching from the root walks the view hierarchy as a real touch does, unlike
        // performClick; the UP comes 50 ms after the DOWN.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A View performs the click for an UP by posting it, so the looper must be idled before
        // the handler has run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Turns the columns of the option picker that is showing to these rows and confirms. */
    public static void pick(int... rows) {
        // Relies on the picker dialog's layout: under the content's first child, index 0 is the
        // button bar whose third child confirms, and index 1 holds one NumberPicker per column in
        // order.
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ViewGroup root = (ViewGroup) content.getChildAt(0);
        for (int i = 0; i < rows.length; i++) {
            ((NumberPicker) ((ViewGroup) root.getChildAt(1)).getChildAt(i)).setValue(rows[i]);
        }
        ((ViewGroup) root.getChildAt(0)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done is true; fails after 30 seconds. */
    public static void idleUntil(BooleanSupplier done) {
        // A wall-clock deadline, since the paused looper's clock does not advance on its own; the
        // 10 ms sleep gives background threads time to post their results.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // Checked after idling so that a callback already queued counts before any sleep.
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("no callback within 30 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure instead of looping on.
                throw new AssertionError(e);
            }
        }
    }

    /** A NetCallback that records the one answer it gets. */
    public static class Reply implements NetCallback {
        /**
         * volatile because record may run on another thread while await polls on the test thread;
         * done is written last, so the other fields are visible once it reads true.
         */
        public volatile boolean done, success, onMainThread;
        public String path, message;
        public JSONObject response;

        @Override
        public void onSuccess(String path, JSONObject response) {
            record(true, path, response, null);
        }

        @Override
        public void onFailure(String path, JSONObject response, String message) {
            record(false, path, response, message);
        }

        private void record(boolean success, String path, JSONObject response, String message) {
            this.success = success;
            this.path = path;
            this.response = response;
            this.message = message;
            // Records whether the answer was delivered on the main looper's thread.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }

        /** Waits (idling the main looper) until the answer has arrived. */
        public Reply await() {
            // The answer reaches the main thread only when its looper is idled, which idleUntil
            // does on every turn.
            idleUntil(() -> done);
            return this;
        }
    }
}
