/*
 * Each test gets its own stub ApiServer, started before the shared state is reset. After the test
 * the server is stopped first, then the loan form singleton, both AppConfig switches and the token
 * are cleared again, so state left by one test never reaches the next.
 */
package com.calvivio.cainiaodaikuan.ui.loan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.calvivio.cainiaodaikuan.bean.UserLocalLoanBean;
import com.calvivio.cainiaodaikuan.config.AppConfig;
import com.calvivio.cainiaodaikuan.config.UserManager;
import com.calvivio.cainiaodaikuan.testutil.TestServer;

import org.junit.After;
import org.junit.Before;

import apiserver.ApiServer;

/** The loan screens' tests: a fresh stub server and an empty form each, and the steps they share. */
abstract class LoanTestBase {

    ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = TestServer.start();
        reset();
    }

    /** Other tests see the form, the switches and the session as they were. */
    @After
    public void stopServer() throws Exception {
        TestServer.stop(server);
        reset();
    }

    static void reset() {
        UserLocalLoanBean.getInstance().clear();
        AppConfig.mainSwitch = 0;
        AppConfig.studentLoanSwitch = 0;
        UserManager.token = "";
    }

    /**
     * Runs every task already queued on the main looper, so work posted by a click has taken
     * effect before the next assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Unlike click, this does not idle the looper, so any work posted in reaction to the new text
     * waits until the next idle.
     */
    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Registers a phone and signs the app in as it (UserManager.token and mobileNo). */
    void signUp(String phone) throws Exception {
        // Registers with a fixed password and keeps the token from the server's answer as the
        // session.
        UserManager.token = TestServer.register(server, phone, "secret1").getString("token");
        UserManager.mobileNo = phone;
    }
}
