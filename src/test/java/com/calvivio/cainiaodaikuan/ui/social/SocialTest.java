package com.calvivio.cainiaodaikuan.ui.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.calvivio.cainiaodaikuan.config.UserManager;
import com.calvivio.cainiaodaikuan.testutil.TestServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/** Shared by the community tests: the stub server, a signed-up user with a nickname, seeding, taps. */
@RunWith(RobolectricTestRunner.class)
public abstract class SocialTest {
    protected ApiServer server;
    protected String token;
    protected JSONObject me;

    @Before
    public void signUp() throws Exception {
        server = TestServer.start();
        UserManager.getInstance().restoreUser(RuntimeEnvironment.getApplication());
        me = signUp("13700000001", "小明");
        UserManager.getInstance().updateUser(me);
        token = UserManager.token;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** An account through the captcha and SMS steps, with a nickname: the user as the server gives it. */
    protected JSONObject signUp(String phone, String nickname) throws Exception {
        new URL(server.baseUrl() + "captcha/" + phone).openStream().close();
        post("user/sendSMSForRegister", "phone", phone, "captchaToken", phone, "captchaCode", server.captchaCode(phone));
        String t = post("user/register", "phone", phone, "smsCode", server.smsCode(phone), "password", "secret1")
                .getString("token");
        return post("user/completeInfo", "token", t, "nickname", nickname);
    }

    /** Posts form fields to the server; the data of its (successful) answer. */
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

    /** A post in the loan category; its id. */
    protected String publish(String token, String title) throws Exception {
        return post("user/publishTopic", "token", token, "title", title, "text", "十个字以上的帖子正文内容",
                "category", "2", "content", "").getString("id");
    }

    /** A reply in the thread of topicId to the post or reply answered; its id. */
    protected String reply(String token, String topicId, String answered, String text, String content) throws Exception {
        return post("user/reply", "token", token, "text", text, "topicId", topicId, "replyUserId", answered,
                "parentReplyId", "", "content", content).getString("id");
    }

    /** A picture file as the photo picker gives it: a small PNG in one colour. */
    protected String picture(Context context, String colour) throws Exception {
        File file = new File(context.getCacheDir(), colour + ".png");
        try (InputStream in = new URL(server.baseUrl() + "img/8x8/" + colour + ".png").openStream()) {
            Files.write(file.toPath(), in.readAllBytes());
        }
        return file.getPath();
    }

    protected static void await(BooleanSupplier done) {
        TestServer.idleUntil(done);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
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
        idle();
    }
}
