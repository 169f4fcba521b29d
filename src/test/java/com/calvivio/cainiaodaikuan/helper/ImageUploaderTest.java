/*
 * Runs the reply-picture upload against a local API server: each test registers a user so the
 * static token is set, writes a picture to the cache directory, starts the uploader and waits
 * until one of its three callbacks records an outcome. A real token leads to showImage with the
 * served URL, an override token the uploader cannot use leads to showPlaceholder and shows the
 * failure text, and a missing login fails the token request. tearDown clears the static token and
 * stops the server.
 */
package com.calvivio.cainiaodaikuan.helper;

import static com.calvivio.cainiaodaikuan.testutil.TestServer.get;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvivio.cainiaodaikuan.config.UserManager;
import com.calvivio.cainiaodaikuan.net.ApiPaths;
import com.calvivio.cainiaodaikuan.testutil.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import apiserver.ApiServer;

/** The reply-picture upload as SocialDetailActivity starts it: token from the API, file to Qiniu's endpoint. */
@RunWith(RobolectricTestRunner.class)
public class ImageUploaderTest {

    /**
     * outcome is written by the callbacks and read by idleUntil, which ends the wait; imageTag
     * holds the tag passed to showImage.
     */
    private ApiServer server;
    private Activity activity;
    private TextView failedText;
    private String outcome;
    private String imageTag;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        failedText = new TextView(activity);
        // The login token is stored in the static field, where the uploader's token request reads
        // it.
        UserManager.token = TestServer.register(server, "13800000001", "secret1").getString("token");
    }

    @After
    public void tearDown() {
        // The token is static, so it is cleared to keep it out of the next test.
        UserManager.token = "";
        server.stop();
    }

    @Test
    public void uploadsThePictureAndReportsWhereItIsServed() throws Exception {
        byte[] picture = get(ApiPaths.BASE + "img/8x8/3366CC.png");
        ImageUploader uploader = start(picture, "");

        assertEquals("image", outcome);
        assertTrue(uploader.isUploadSuccess());
        assertEquals(View.GONE, failedText.getVisibility());
        // The tag is the file URL under BASE plus "files/", wrapped in double quotes.
        assertTrue(imageTag, imageTag.matches("\"" + ApiPaths.BASE + "files/.+\""));
        // The bytes downloaded from that URL equal the bytes uploaded.
        assertArrayEquals(picture, get(imageTag.replace("\"", "")));
    }

    @Test
    public void aRefusedUploadShowsThePlaceholderAndTheFailureText() throws Exception {
        // an override replaces the server's token; this one the SDK cannot use
        ImageUploader uploader = start(get(ApiPaths.BASE + "img/8x8/3366CC.png"), "not-a-token");

        assertEquals("placeholder", outcome);
        assertFalse(uploader.isUploadSuccess());
        // The failure text set by setFailedTipView is made visible when the upload fails.
        assertEquals(View.VISIBLE, failedText.getVisibility());
    }

    @Test
    public void withoutALoginTheTokenRequestFails() throws Exception {
        UserManager.token = "";
        // The bytes are never uploaded, because the token request fails first.
        start(new byte[]{1, 2, 3}, "");

        assertEquals("failure", outcome);
    }

    /**
     * Writes the bytes to reply.png in the cache directory, wires the uploader in order (failure
     * view, init with the file path, callback), asks for a token and blocks until a callback has
     * set outcome.
     */
    private ImageUploader start(byte[] picture, String tokenOverride) throws Exception {
        File file = new File(activity.getCacheDir(), "reply.png");
        Files.write(file.toPath(), picture);
        ImageUploader uploader = new ImageUploader();
        uploader.setFailedTipView(failedText);
        uploader.init(activity, file.getPath());
        uploader.setCallback(new ImageView(activity), new ImageUploader.UploadCallback() {
            @Override
            public void showPlaceholder(TextView tv) {
                outcome = "placeholder";
            }

            @Override
            public void showImage(TextView tv, String tag) {
                outcome = "image";
                imageTag = tag;
            }

            @Override
            public void showFailure(TextView tv) {
                outcome = "failure";
            }
        });
        // An empty override keeps the token the server returns.
        uploader.requestToken(tokenOverride);
        TestServer.idleUntil(() -> outcome != null);
        return uploader;
    }
}
