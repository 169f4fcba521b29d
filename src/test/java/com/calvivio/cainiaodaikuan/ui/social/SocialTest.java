/*
 * Base for the community tests, run under Robolectric. Before each test it starts a fresh API
 * server, signs up 小明 and stores him in UserManager, so token and me hold the logged-in user.
 * After each test it stops the server. The seeding helpers call the server directly, passing
 * whichever account's token they are given, so a test can act as 小明 or as another account it signs
 * up.
 */
package com.calvivio.cainiaodaikuan.ui.social;

import static com.calvivio.cainiaodaikuan.testutil.TestServer.post;

import android.content.Context;

import com.calvivio.cainiaodaikuan.config.UserManager;
import com.calvivio.cainiaodaikuan.testutil.TestServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/** Shared by the community tests: the stub server, a signed-up user with a nickname, seeding. */
@RunWith(RobolectricTestRunner.class)
public abstract class SocialTest {
    /**
     * Fresh for every test, and stopped in stopServer.
     */
    protected ApiServer server;
    /**
     * 小明's token, read from UserManager after the user is stored, so it is the one the app itself
     * sends.
     */
    protected String token;
    /**
     * 小明 as the server returns him after completeInfo; tests compare reply authors against its id.
     */
    protected JSONObject me;

    @Before
    public void signUp() throws Exception {
        server = TestServer.start();
        // UserManager is reached through getInstance, a single shared instance, so it is restored
        // against this test's application before the new user is stored.
        UserManager.getInstance().restoreUser(RuntimeEnvironment.getApplication());
        me = signUp("13700000001", "小明");
        UserManager.getInstance().updateUser(me);
        token = UserManager.token;
    }

    @After
    public void stopServer() throws Exception {
        TestServer.stop(server);
    }

    /** An account through the captcha and SMS steps, with a nickname: the user as the server gives it. */
    protected JSONObject signUp(String phone, String nickname) throws Exception {
        // The password is fixed; only the phone number tells accounts apart, so each account in a
        // test needs its own number.
        String t = TestServer.register(server, phone, "secret1").getString("token");
        return post("user/completeInfo", "token", t, "nickname", nickname);
    }

    /** A post in the loan category; its id. */
    protected String publish(String token, String title) throws Exception {
        // Every seeded post gets the same body text and category "2" with empty content; only the
        // title varies.
        return post("user/publishTopic", "token", token, "title", title, "text", "十个字以上的帖子正文内容",
                "category", "2", "content", "").getString("id");
    }

    /** A reply in the thread of topicId to the post or reply answered; its id. */
    protected String reply(String token, String topicId, String answered, String text, String content) throws Exception {
        // The answered id goes in as replyUserId and parentReplyId stays empty; content is either
        // empty or a JSON text holding images.
        return post("user/reply", "token", token, "text", text, "topicId", topicId, "replyUserId", answered,
                "parentReplyId", "", "content", content).getString("id");
    }

    /** A picture file as the photo picker gives it: a small PNG in one colour. */
    protected String picture(Context context, String colour) throws Exception {
        // The file is named after the colour, so asking twice for one colour overwrites the same
        // file.
        File file = new File(context.getCacheDir(), colour + ".png");
        Files.write(file.toPath(), TestServer.get(server.baseUrl() + "img/8x8/" + colour + ".png"));
        return file.getPath();
    }

    /**
     * Delegates to TestServer.idleUntil, the one waiting point all tests use.
     */
    protected static void await(BooleanSupplier done) {
        TestServer.idleUntil(done);
    }
}
