package com.calvivio.cainiaodaikuan.helper;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.project.netmodule.callback.NetCallback;
import com.qiniu.android.c.h;
import com.qiniu.android.c.k;
import com.utils.module.StringUtils;
import com.calvivio.cainiaodaikuan.config.UserManager;
import com.calvivio.cainiaodaikuan.net.ApiPaths;
import com.calvivio.cainiaodaikuan.net.ApiRequester;

import org.json.JSONObject;

/**
 * Flow: requestToken() fetches the token, onSuccess() stores the token, name and url, and the
 * upload result then reaches the callback. init() and setImageView() must come first, because
 * requestToken() uses netRequest and calls failedImageTippingTv.toString().
 */
public class ImageUploader implements NetCallback {

    private ApiRequester netRequest;
    private String uploadToken;
    private String fileName;
    private String fileUrl;

    private UploadCallback callback;
    private TextView failedImageTippingTv;
    private boolean cancelled;
    private boolean uploadSuccess;

    private String filePath;
    private String tokenOverride;

    private k uploadManager;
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
     * The imageView argument is not stored. Only the callback is kept.
     */
    public void setCallback(ImageView imageView, UploadCallback callback) {
        this.callback = callback;
    }

    public void setImageView(TextView failedImageTippingTv) {
        this.failedImageTippingTv = failedImageTippingTv;
    }

    /**
     * A null or empty argument leaves any earlier override in place.
     */
    public void requestToken(String tokenOverride) {
        if (!StringUtils.isEmpty(tokenOverride)) {
            this.tokenOverride = tokenOverride;
        }
        Log.e("failedImgL", failedImageTippingTv.toString());
        Log.e("failedImgL", "-----------------------------------");
        netRequest.fetchUserData(ApiPaths.communityUploadToken, UserManager.token);
    }

    /**
     * 调用七牛云
     */
    private void uploadFile(String filePath, String fileName, String uploadToken) {
        Log.e("feafeafea", "path " + filePath + "  key  " + fileName + "  img  " + uploadToken);
        uploadManager.a(filePath, fileName, uploadToken, new h() {
            @Override
            public void a(String key, com.qiniu.android.b.h info, JSONObject res) {
                // After cancel(), results are dropped: no callback runs and uploadSuccess keeps
                // its last value.
                if (!cancelled) {
                    // A non-empty info.e takes the failure branch.
                    if (!StringUtils.isEmpty(info.e)) {
                        uploadSuccess = false;
                        callback.showPlaceholder(failedImageTippingTv);
                        failedImageTippingTv.setVisibility(View.VISIBLE);
                        Log.e("failedImgT", failedImageTippingTv.toString());
                    } else {
                        uploadSuccess = true;
                        failedImageTippingTv.setVisibility(View.GONE);
                        // Wraps url and name in double quotes. For example, url "u/" and name
                        // "a.jpg" give the tag "u/a.jpg" including the quote marks.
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
        // The response must contain a "data" object, because optJSONObject gives null without it
        // and the next line would then throw. Missing keys inside it come back from optString as
        // "".
        JSONObject jci = data.optJSONObject("data");
        uploadToken = jci.optString("uploadToken");
        fileName = jci.optString("fileName");
        fileUrl = jci.optString("url");
        // An override saved by requestToken() replaces the token the server returned.
        if (!StringUtils.isEmpty(tokenOverride)) {
            uploadToken = tokenOverride;
        }
        uploadWithToken(filePath);
    }

    @Override
    public void onFailure(String message, JSONObject json, String url) {
        // A failed token request reports through showFailure and leaves uploadSuccess unchanged.
        callback.showFailure(failedImageTippingTv);
    }

    public boolean isUploadSuccess() {
        return uploadSuccess;
    }


    /**
     * Clears the override, so later onSuccess calls use the token issued by the server.
     */
    public void refreshToken() {
        netRequest.fetchUserData(ApiPaths.communityUploadToken, UserManager.token);
        tokenOverride = "";
    }

    /**
     * Nothing resets this flag, so a cancelled uploader never reports a result again.
     */
    public void cancel() {
        cancelled = true;
    }

    public void initUploadManager() {
        uploadManager = new k();
    }

    public String getImageTag() {
        return imageTag;
    }
}
