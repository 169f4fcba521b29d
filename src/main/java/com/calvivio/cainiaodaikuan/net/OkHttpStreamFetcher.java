/*
 * Performs one blocking OkHttp GET for a Glide image URL and hands Glide the body as an
 * InputStream. It copies the URL and headers from the GlideUrl into the request. On success it
 * wraps the body stream with its declared length; on a non-2xx status it throws. The stream and
 * body are kept in fields so that cleanup(), which Glide calls after loading, can close them.
 */
package com.calvivio.cainiaodaikuan.net;

import com.bumptech.glide.Priority;
import com.bumptech.glide.util.ContentLengthInputStream;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * 获取网络数据(流)
 */
public class OkHttpStreamFetcher implements DataFetcher {
    private final OkHttpClient client;
    private final GlideUrl model;
    private InputStream stream;
    private ResponseBody responseBody;

    public OkHttpStreamFetcher(OkHttpClient client, GlideUrl model) {
        this.client = client;
        this.model = model;
    }

    @Override
    public Object loadData(Priority priority) throws IOException {
        return this.loadStream(priority);
    }

    public InputStream loadStream(Priority priority) throws IOException {
        Request.Builder requestBuilder = (new Request.Builder()).url(this.model.toStringUrl());

        // Every header carried by the GlideUrl is forwarded. addHeader keeps repeated names
        // instead of replacing them.
        for (Map.Entry<String, String> headerEntry : this.model.getHeaders().entrySet()) {
            requestBuilder.addHeader(headerEntry.getKey(), headerEntry.getValue());
        }

        Request request = requestBuilder.build();
        // execute() runs synchronously on the calling thread and throws IOException on connection
        // failure.
        Response response = this.client.newCall(request).execute();
        // The body is stored before the status check. On the failure path, cleanup() can then
        // still close it, even though no stream was opened.
        this.responseBody = response.body();
        if (response.isSuccessful()) {
            long contentLength = this.responseBody.contentLength();
            // Wrapping the stream with contentLength lets Glide see the size the server declared
            // for the body.
            this.stream = ContentLengthInputStream.obtain(this.responseBody.byteStream(), contentLength);
            return this.stream;
        } else {
            throw new IOException("Request failed with code: " + response.code());
        }
    }

    @Override
    public void cleanup() {
        // The wrapped stream is closed before the body. Each close has its own catch, so a failure
        // on one still lets the other run.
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
    public void cancel() {
    }

    @Override
    public String getId() {
        // Glide uses this key to identify the fetched data. Two GlideUrls with the same cache key
        // count as the same image.
        return this.model.getCacheKey();
    }
}
