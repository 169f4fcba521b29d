package com.calvivio.cainiaodaikuan.testutil;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calvivio.cainiaodaikuan.net.ApiPaths;
import com.project.netmodule.callback.NetCallback;

import org.json.JSONObject;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/**
 * Shared test helper: the stub API server in-process on a free port, and waiting on the paused
 * Robolectric main looper until a background request's callback has arrived.
 */
public final class TestServer {

    private TestServer() {
    }

    /** Starts a fresh stub server on a free port and points ApiPaths.BASE at it; stop() it after the test. */
    public static ApiServer start() throws IOException {
        ApiServer server = ApiServer.start(0);
        ApiPaths.BASE = server.baseUrl();
        return server;
    }

    /** Runs the main looper until done is true; fails after 10 seconds. */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("no callback within 10 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A NetCallback that records the one answer it gets. */
    public static class Reply implements NetCallback {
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
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }

        /** Waits (idling the main looper) until the answer has arrived. */
        public Reply await() {
            idleUntil(() -> done);
            return this;
        }
    }
}
