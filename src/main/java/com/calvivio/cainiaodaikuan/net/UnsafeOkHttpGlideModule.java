package com.calvivio.cainiaodaikuan.net;

import android.content.Context;

import com.bumptech.glide.f_2;

import java.io.InputStream;

/**
 * Glide中加载https图片,使用OKHttp并忽略证书错误
 */
public class UnsafeOkHttpGlideModule implements com.bumptech.glide.e.a_2 {


    @Override
    public void a(Context context, f_2 glide) {

    }

    @Override
    public void a(Context context, com.bumptech.glide.e_2 registry) {
        // 注册加载器，支持对https链接的加载
        registry.a(com.bumptech.glide.load.c.d_2.class, InputStream.class, new OkHttpUrlLoader.Factory());
    }
}
