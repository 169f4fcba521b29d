/*
 * Plugs OkHttp into Glide as the loader that turns a GlideUrl into an InputStream. Glide asks the
 * nested Factory for a loader. The loader then creates a new OkHttpStreamFetcher for each request,
 * and all of them share one OkHttpClient.
 */
package com.calvivio.cainiaodaikuan.net;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.squareup.okhttp.OkHttpClient;

import java.io.InputStream;

/**
 * 重写Loader加载
 */
public class OkHttpUrlLoader implements ModelLoader<GlideUrl, InputStream> {
    private final OkHttpClient client;

    public OkHttpUrlLoader(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int width, int height) {
        // The width and height are ignored; the full response is always fetched.
        return new OkHttpStreamFetcher(this.client, model);
    }

    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        /**
         * The client is created lazily, at most once per process. Because the field is volatile,
         * the double-checked lock in defaultClient() publishes a fully built client to other
         * threads.
         */
        private static volatile OkHttpClient client = null;
        private OkHttpClient internalClient;

        /**
         * The no-argument constructor shares the process-wide client from
         * UnsafeOkHttpClient.create().
         */
        public Factory() {
            this(defaultClient());
        }

        private static OkHttpClient defaultClient() {
            if (client == null) {
                synchronized (Factory.class) {
                    if (client == null) {
                        client = UnsafeOkHttpClient.create();
                    }
                }
            }

            return client;
        }

        public Factory(OkHttpClient client) {
            this.internalClient = client;
        }

        @Override
        public void teardown() {
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(Context context, com.bumptech.glide.load.model.GenericLoaderFactory factories) {
            // Every loader built from this factory reuses the same internalClient.
            return new OkHttpUrlLoader(this.internalClient);
        }
    }
}
