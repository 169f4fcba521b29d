/*
 * Base for the home and loan screen tests. Before each test it starts a stub ApiServer through
 * TestServer, registers a user, and stores the returned token in UserManager.token; after each
 * test it stops the server. The waiting helpers run the main looper in small time slices while a
 * condition is polled, so the app's callbacks, layout and frames happen between checks. The event
 * helpers count the click events the server has recorded, leaving out the probes used to read that
 * count.
 */
package com.calvivio.cainiaodaikuan.ui.home;

import static com.calvivio.cainiaodaikuan.testutil.TestServer.post;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calvivio.cainiaodaikuan.config.UserManager;
import com.calvivio.cainiaodaikuan.testutil.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/** Shared by the home and product screen tests: the stub server, a signed-up user, waiting on the screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    protected ApiServer server;
    protected String token;
    /**
     * The number of probe posts made in this test. The server counts each probe as an event, so
     * this total is subtracted from its count.
     */
    private int probes;

    @Before
    public void signUp() throws Exception {
        server = TestServer.start();
        token = TestServer.register(server, "13900000001", "secret1").getString("token");
        UserManager.token = token;
    }

    @After
    public void stopServer() throws Exception {
        TestServer.stop(server);
    }

    /** How many click events the app has sent to the server (the probes that count them left out). */
    protected int events() throws Exception {
        // Each call posts one more probe, and the pre-increment subtracts that probe too. For
        // example, with 3 app events, the first call gets count 4 and probes 1, giving 3.
        return post("user/addEvent", "action", "probe").getInt("count") - ++probes;
    }

    /** Waits until the app has sent this many click events, and checks that it sent no more. */
    protected void awaitEvents(int count) throws Exception {
        // After the wait, a second read catches any extra events sent in the meantime, so sending
        // too many clicks also fails.
        awaitServer(() -> events() >= count);
        assertEquals(count, events());
    }

    /** Waits (running the app's main looper) until the server's state passes the check. */
    protected static void awaitServer(Callable<Boolean> check) {
        await(() -> {
            try {
                return check.call();
            } catch (Exception e) {
                // BooleanSupplier cannot throw checked exceptions, so server errors are rethrown
                // as test failures.
                throw new AssertionError(e);
            }
        });
    }

    /** Runs what the main looper has for the next 100 ms, layout and drawing included. */
    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the main looper, frames included, until done is true; fails after 30 seconds. */
    protected static void await(BooleanSupplier done) {
        TestServer.idleUntil(() -> {
            // Polls the condition after every 20 ms slice of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return done.getAsBoolean();
        });
    }

    /** Scrolls the list to its end; the text of its last row, the load-more footer once it shows ("" before). */
    protected static String end(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        View last = list.getLayoutManager().findViewByPosition(list.getAdapter().getItemCount() - 1);
        // Any last row that is not a TextView counts as no footer, giving "".
        return last instanceof TextView ? ((TextView) last).getText().toString() : "";
    }

    protected static Intent nextStarted() {
        // Settling first lets click handlers posted to the looper start their activity before the
        // intent is read.
        settle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
