package com.calvivio.cainiaodaikuan.net;

import android.content.Context;

import com.bumptech.glide.load.a.c_2;
import com.bumptech.glide.load.c.d_2;
import com.bumptech.glide.load.c.l;
import com.bumptech.glide.load.c.m;
import com.c.a.u;

import java.io.InputStream;

/**
 * 重写Loader加载
 */
public class OkHttpUrlLoader implements l<d_2, InputStream> {
    private final u client;

    public OkHttpUrlLoader(u client) {
        this.client = client;
    }

    @Override
    public c_2<InputStream> a(d_2 model, int width, int height) {
        return new OkHttpStreamFetcher(this.client, model);
    }

    public static class Factory implements m<d_2, InputStream> {
        private static volatile u client = null;
        private u internalClient;

        public Factory() {
            this(defaultClient());
        }

        private static u defaultClient() {
            if (client == null) {
                synchronized (Factory.class) {
                    if (client == null) {
                        client = UnsafeOkHttpClient.create();
                    }
                }
            }

            return client;
        }

        public Factory(u client) {
            this.internalClient = client;
        }

        @Override
        public void a() {
        }

        @Override
        public l<d_2, InputStream> a(Context context, com.bumptech.glide.load.c.c_2 factories) {
            return new OkHttpUrlLoader(this.internalClient);
        }
    }
}
