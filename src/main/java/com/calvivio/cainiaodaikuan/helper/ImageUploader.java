/*
 * Uploads one local image through the Qiniu SDK after fetching an upload token from the app
 * server, with the SDK's upload host redirected to the app's API base. The token reply supplies a
 * token, a file key and a URL prefix. The completion handler joins the prefix and key into a
 * quoted image tag, reports success or failure to UploadCallback and toggles the failure TextView.
 * cancel() suppresses the handler's work, and a non-empty tokenOverride replaces the server's
 * token.
 */
package com.calvivio.cainiaodaikuan.helper;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.project.netmodule.callback.NetCallback;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.utils.module.StringUtils;
import com.calvivio.cainiaodaikuan.config.UserManager;
import com.calvivio.cainiaodaikuan.net.ApiPaths;
import com.calvivio.cainiaodaikuan.net.ApiRequester;

import org.json.JSONObject;

import java.net.URI;

/**
 * Flow: requestToken() fetches the token, onSuccess() stores the token, name and url, and the
 * upload result then reaches the callback. init() and setFailedTipView() must come first, because
 * requestToken() uses netRequest and calls failedImageTippingTv.toString().
 */
public class ImageUploader implements NetCallback {

    private ApiRequester netRequest;
    private String uploadToken;
    private String fileName;
    private String fileUrl;

    private UploadCallback callback;
    private TextView failedImageTippingTv;
    /**
     * Nothing in this class sets it back to false, so after cancel() every later completion on
     * this object is ignored as well.
     */
    private boolean cancelled;
    private boolean uploadSuccess;

    private String filePath;
    /**
     * When non-empty, it replaces the server's token in onSuccess(). refreshToken() empties it.
     */
    private String tokenOverride;

    private UploadManager uploadManager;
    private String imageTag;

    public ImageUploader() {

        initUploadManager();
    }

    public interface UploadCallback {
        void showPlaceholder(TextView failedImageTippingTv);

        void showImage(TextView failedImageTippingTv, String imageTag);

        void showFailure(TextView failedImageTippingTv);
    }

    public void init(Activity context, String filePath) {
        netRequest = new ApiRequester(this, context);
        this.filePath = filePath;
    }

    /**
     * Must run before a token reply or upload result arrives, because onFailure() and the
     * completion handler call callback without a null check.
     */
    public void setCallback(ImageView imageView, UploadCallback callback) {
        this.callback = callback;
    }

    public void setFailedTipView(TextView failedImageTippingTv) {
        this.failedImageTippingTv = failedImageTippingTv;
    }

    public void requestToken(String tokenOverride) {
        // A null or empty argument leaves any earlier override in place; it does not clear it.
        if (!StringUtils.isEmpty(tokenOverride)) {
            this.tokenOverride = tokenOverride;
        }
        Log.e("failedImgL", failedImageTippingTv.toString());
        Log.e("failedImgL", "-----------------------------------");
        netRequest.requestWithToken(ApiPaths.GET_COMMUNITY_UPLOAD_TOKEN, UserManager.token);
    }

    /**
     * 调用七牛云
     */
    private void uploadFile(String filePath, String fileName, String uploadToken) {
        Log.e("feafeafea", "path " + filePath + "  key  " + fileName + "  img  " + uploadToken);
        // The trailing null is the SDK's upload-options argument, so default options apply.
        uploadManager.put(filePath, fileName, uploadToken, new UpCompletionHandler() {
            @Override
            public void complete(String key, com.qiniu.android.http.ResponseInfo info, JSONObject res) {
                if (!cancelled) {
                    // A non-empty info.error takes the failure branch.
                    if (!StringUtils.isEmpty(info.error)) {
                        uploadSuccess = false;
                        callback.showPlaceholder(failedImageTippingTv);
                        failedImageTippingTv.setVisibility(View.VISIBLE);
                        Log.e("failedImgT", failedImageTippingTv.toString());
                    } else {
                        uploadSuccess = true;
                        failedImageTippingTv.setVisibility(View.GONE);
                        // With url "p/" and fileName "a.jpg", the tag is "\"p/a.jpg\"", with the
                        // quote characters included.
                        imageTag = "\"" + fileUrl + ImageUploader.this.fileName + "\"";
                        callback.showImage(failedImageTippingTv, imageTag);
                    }
                }
            }
        }, null);
    }

    /**
     * 七牛云上传开始
     */
    private void uploadWithToken(String filePath) {
        Log.e("failedImgT", failedImageTippingTv.toString());
        uploadFile(filePath, fileName, uploadToken);
    }

    @Override
    public void onSuccess(String url, JSONObject data) {
        JSONObject result = data.optJSONObject("data");
        // optString yields "" for a missing key, so a reply without "url" produces a tag built
        // from the file name alone.
        uploadToken = result.optString("uploadToken");
        fileName = result.optString("fileName");
        fileUrl = result.optString("url");
        // The override wins over the token just received from the server.
        if (!StringUtils.isEmpty(tokenOverride)) {
            uploadToken = tokenOverride;
        }
        uploadWithToken(filePath);
    }

    @Override
    public void onFailure(String path, JSONObject json, String message) {
        callback.showFailure(failedImageTippingTv);
    }

    /**
     * false until a completion arrives without error. A later failed upload sets it back to false.
     */
    public boolean isUploadSuccess() {
        return uploadSuccess;
    }


    public void refreshToken() {
        netRequest.requestWithToken(ApiPaths.GET_COMMUNITY_UPLOAD_TOKEN, UserManager.token);
        // Clears the override so onSuccess() calls that run after this line keep the server's
        // token.
        tokenOverride = "";
    }

    public void cancel() {
        cancelled = true;
    }

    public void initUploadManager() {
        // Called by the constructor so that uploadFile() always has a manager to use. Calling it
        // again replaces the manager with a fresh one.
        uploadManager = new UploadManager(uploadConfiguration());
    }

    /**
     * Points the SDK at the host and port of ApiPaths.BASE, whose server takes the uploads, and
     * lets the system resolve that host.
     */
    public static Configuration uploadConfiguration() {
        URI base = URI.create(ApiPaths.BASE);
        ServiceAddress up = new ServiceAddress(base.getScheme() + "://" + base.getAuthority());
        // Passing the same address twice makes the primary and backup upload hosts identical.
        return new Configuration.Builder().zone(new Zone(up, up)).dns(null).build();
    }

    public String getImageTag() {
        return imageTag;
    }
}
