package com.calvivio.cainiaodaikuan.ui.loan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.calvivio.cainiaodaikuan.bean.UserLocalLoanBean;
import com.calvivio.cainiaodaikuan.config.AppConfig;
import com.calvivio.cainiaodaikuan.config.UserManager;
import com.calvivio.cainiaodaikuan.testutil.TestServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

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
    public void stopServer() {
        server.stop();
        reset();
    }

    static void reset() {
        UserLocalLoanBean.getInstance().clear();
        AppConfig.retryCount = 0;
        AppConfig.pageSize = 0;
        UserManager.token = "";
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Sets the columns of the picker dialog that is showing and confirms. */
    static void pick(int... rows) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> views = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), views);
        int column = 0;
        View confirm = null;
        for (View view : views) {
            if (view instanceof NumberPicker && column < rows.length) {
                ((NumberPicker) view).setValue(rows[column++]);
            } else if (view instanceof TextView && "确定".equals(((TextView) view).getText().toString())) {
                confirm = view;
            }
        }
        confirm.performClick();
        idle();
    }

    static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** One request to the stub server as the app sends it; the answer's data (code 0 asserted). */
    JSONObject call(String path, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = http.getInputStream()) {
            JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertEquals(path + ": " + answer, 0, answer.getInt("code"));
            return answer.getJSONObject("data");
        }
    }

    /** Registers a phone and signs the app in as it (UserManager.token and mobileNo). */
    void signUp(String phone) throws Exception {
        new URL(server.baseUrl() + "captcha/" + phone).openStream().close();
        call("user/sendSMSForRegister", "phone", phone, "captchaToken", phone, "captchaCode", server.captchaCode(phone));
        UserManager.token = call("user/register", "phone", phone, "smsCode", server.smsCode(phone),
                "password", "secret1").getString("token");
        UserManager.mobileNo = phone;
    }
}
