/*
 * Checks the app's image networking on the JVM under Robolectric. The first test starts the stub
 * API server, confirms Glide resolves GlideUrl loading to OkHttpUrlLoader, then loads a PNG from
 * the server through a SimpleTarget and runs the main looper until either callback fires. The
 * second test serves TLS with a freshly generated self-signed localhost certificate and shows that
 * the client from UnsafeOkHttpClient.create() fails the handshake against it. It then drives that
 * client's hostname verifier with a fake SSLSession holding the same certificate. The two tests
 * share only the loaded and failed fields, which only the first one writes.
 */
package com.calvivio.cainiaodaikuan.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.calvivio.cainiaodaikuan.testutil.TestServer;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.cert.Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class OkHttpGlideModuleTest {

    /**
     * Written by Glide's callbacks on the main looper and polled by idleUntil; whichever becomes
     * non-null first ends the wait.
     */
    private GlideDrawable loaded;
    private Exception failed;

    @Test
    public void glideLoadsTheAppsImagesThroughItsOkHttpModule() throws Exception {
        ApiServer server = TestServer.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // the manifest's meta-data registers the module for every URL Glide fetches
            assertTrue(Glide.buildStreamModelLoader(GlideUrl.class, activity) instanceof OkHttpUrlLoader);

            // The 20x10 in the path is the size the asserts below expect from the loaded drawable.
            Glide.with(activity).load(ApiPaths.BASE + "img/20x10/3366CC.png").into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                    loaded = resource;
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    // A null exception is replaced so that failed still becomes non-null and the
                    // wait ends at once instead of timing out after 30 seconds.
                    failed = e == null ? new Exception("load failed") : e;
                }
            });
            // Glide delivers its result through the paused main looper, so the looper has to be
            // run while waiting; sleeping alone would never see the callback.
            TestServer.idleUntil(() -> loaded != null || failed != null);

            // Checked before the size so that a failed load reports its exception rather than a
            // NullPointerException on loaded.
            assertEquals(null, failed);
            assertEquals(20, loaded.getIntrinsicWidth());
            assertEquals(10, loaded.getIntrinsicHeight());
        } finally {
            server.stop();
        }
    }

    @Test
    public void theImageClientRefusesAnUntrustedCertificateAndOneForAnotherHost() throws Exception {
        // a certificate for localhost that no authority signed
        File store = File.createTempFile("localhost", ".p12");
        // createTempFile leaves an empty file, and keytool does not accept an existing empty
        // keystore; deleting it lets keytool create the store at that path.
        store.delete();
        // Runs the JDK's own keytool to make an RSA key pair named for localhost in name and SAN;
        // inheritIO puts its output in the test log, and a non-zero exit fails the test.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "site", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost",
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "secret", "-keypass", "secret")
                .inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, "secret".toCharArray());
        }
        // The key managers make the server present the generated certificate; the null trust
        // managers and random leave the JSSE defaults in place.
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "secret".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        // Port 0 lets the system choose a free port, read back through getAddress().getPort() for
        // the request URL.
        HttpsServer site = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.setHttpsConfigurator(new HttpsConfigurator(tls));
        site.createContext("/", exchange -> {
            // Length -1 sends the 200 with no body; the request never gets this far if the
            // handshake fails.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        site.start();
        OkHttpClient client = UnsafeOkHttpClient.create();
        try {
            // The host is localhost, the name in the certificate, so only the missing signing
            // authority can make this call fail.
            client.newCall(new Request.Builder().url("https://localhost:" + site.getAddress().getPort() + "/").build()).execute();
            fail("the self-signed certificate was accepted");
        } catch (IOException refused) {
            // the handshake fails
        } finally {
            // Runs on both outcomes so the server thread and the temporary keystore do not outlive
            // the test.
            site.stop(0);
            store.delete();
        }

        Certificate certificate = keys.getCertificate("site");
        // A dynamic proxy stands in for the session: getPeerCertificates returns the generated
        // certificate and every other method returns null.
        SSLSession session = (SSLSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{SSLSession.class},
                (proxy, method, args) -> method.getName().equals("getPeerCertificates") ? new Certificate[]{certificate} : null);
        // The certificate names localhost, so the verifier must accept that host and refuse any
        // other name for the same session.
        assertTrue(client.getHostnameVerifier().verify("localhost", session));
        assertFalse(client.getHostnameVerifier().verify("lender.example", session));
    }
}
