package com.calvivio.cainiaodaikuan.net;

import com.bumptech.glide.g_2;
import com.bumptech.glide.i.b_2;
import com.bumptech.glide.load.a.c_2;
import com.bumptech.glide.load.c.d_2;
import com.c.a.u;
import com.c.a.w;
import com.c.a.y;
import com.c.a.z;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * 获取网络数据(流)
 */
public class OkHttpStreamFetcher implements c_2 {
    private final u client;
    private final d_2 model;
    private InputStream stream;
    private z responseBody;

    public OkHttpStreamFetcher(u client, d_2 model) {
        this.client = client;
        this.model = model;
    }

    @Override
    public Object a(g_2 priority) throws IOException {
        return this.loadStream(priority);
    }

    public InputStream loadStream(g_2 priority) throws IOException {
        w.a_2 requestBuilder = (new w.a_2()).a(this.model.b());

        for (Map.Entry<String, String> headerEntry : this.model.c().entrySet()) {
            requestBuilder.b(headerEntry.getKey(), headerEntry.getValue());
        }

        w request = requestBuilder.a();
        y response = this.client.a(request).a();
        this.responseBody = response.g();
        if (response.d()) {
            long contentLength = this.responseBody.b();
            this.stream = b_2.a(this.responseBody.c(), contentLength);
            return this.stream;
        } else {
            throw new IOException("Request failed with code: " + response.c());
        }
    }

    @Override
    public void a() {
        try {
            if (this.stream != null) {
                this.stream.close();
            }
        } catch (IOException e) {
            // 关闭失败时忽略
        }

        if (this.responseBody != null) {
            try {
                this.responseBody.close();
            } catch (IOException e) {
                // 关闭失败时忽略
            }
        }

    }

    @Override
    public void c() {
    }

    @Override
    public String b() {
        return this.model.d();
    }
}
