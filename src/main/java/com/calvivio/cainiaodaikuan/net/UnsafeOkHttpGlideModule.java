/*
 * Glide module that registers OkHttpUrlLoader. With it in place, every GlideUrl image load runs
 * through the OkHttp client from UnsafeOkHttpClient instead of Glide's default network stack.
 */
package com.calvivio.cainiaodaikuan.net;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;

import java.io.InputStream;

/**
 * Glide中加载https图片,使用OKHttp并忽略证书错误
 */
public class UnsafeOkHttpGlideModule implements com.bumptech.glide.module.GlideModule {


    @Override
    public void applyOptions(Context context, GlideBuilder builder) {

    }

    @Override
    public void registerComponents(Context context, com.bumptech.glide.Glide glide) {
        // 注册加载器，支持对https链接的加载
        glide.register(com.bumptech.glide.load.model.GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory());
    }
}
