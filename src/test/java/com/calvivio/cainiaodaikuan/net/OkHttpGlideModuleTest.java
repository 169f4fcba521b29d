package com.calvivio.cainiaodaikuan.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.calvivio.cainiaodaikuan.testutil.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class OkHttpGlideModuleTest {

    private GlideDrawable loaded;
    private Exception failed;

    @Test
    public void glideLoadsTheAppsImagesThroughItsOkHttpModule() throws Exception {
        ApiServer server = TestServer.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // the manifest's meta-data registers the module for every URL Glide fetches
            assertTrue(Glide.buildStreamModelLoader(GlideUrl.class, activity) instanceof OkHttpUrlLoader);

            Glide.with(activity).load(ApiPaths.BASE + "img/20x10/3366CC.png").into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                    loaded = resource;
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    failed = e == null ? new Exception("load failed") : e;
                }
            });
            TestServer.idleUntil(() -> loaded != null || failed != null);

            assertEquals(null, failed);
            assertEquals(20, loaded.getIntrinsicWidth());
            assertEquals(10, loaded.getIntrinsicHeight());
        } finally {
            server.stop();
        }
    }
}
