/*
 * Lets the user set a profile picture and open the nickname screen. Setup shows the stored
 * nickname, or the mobile number, and the icon, then asks the server for an upload key and token.
 * A picked photo is compressed with Luban while its size is above 400. It is then shown in the
 * header and uploaded with the Qiniu UploadManager under that key. A clean upload sends the key to
 * COMPLETE_INFO, and that success triggers a GET_INFO fetch. The GET_INFO reply refreshes
 * UserManager, clears Glide's caches and closes the loading dialog, which every failure path also
 * closes.
 */
package com.calvivio.cainiaodaikuan.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.utils.module.FileSizeUtils;
import com.utils.module.StringUtils;
import com.utils.module.toast.ToastUtils;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.config.UserManager;
import com.calvivio.cainiaodaikuan.helper.ImageUploader;
import com.calvivio.cainiaodaikuan.net.ApiPaths;
import com.calvivio.cainiaodaikuan.ui.base.BaseActivity;
import com.calvivio.cainiaodaikuan.view.circleimg.CircularImage;

import java.io.File;
import java.util.List;

import widget.dialog.LoadingDialog;
import kr.co.namee.permissiongen.PermissionGen;
import me.iwf.photopicker.PhotoPicker;
import org.json.JSONException;
import org.json.JSONObject;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 完善账号信息
 */
public class SupplementNewActivity extends BaseActivity {

    /**
     * The upload key and token are filled in only when the upload-token response arrives (see
     * onSuccess). Until then both stay null.
     */
    private TextView usernameText;
    private CircularImage headerImage;
    private UserManager userInfo;
    private UploadManager uploadManager;
    private String fileName;
    private String uploadToken;
    private LoadingDialog loadingDialog;
    @Override
    protected int getLayoutId() {
        return R.layout.ac_supplementnew;
    }

    @Override
    protected void initParams() {
        userInfo = UserManager.getInstance();
        // One UploadManager is built per activity and reused for every upload made from this
        // screen.
        uploadManager = new UploadManager(ImageUploader.uploadConfiguration());
    }

    @Override
    protected void initListener() {
        titleView.setText("完善账号信息");
        headerImage = (CircularImage) findViewById(R.id.img_header);
        findViewById(R.id.ll_img).setOnClickListener(this);
        findViewById(R.id.ll_username).setOnClickListener(this);
        usernameText = (TextView) findViewById(R.id.tv_username);
        // With no nickname the mobile number fills the field and the hint stays; once a nickname
        // exists the hint is blanked.
        if (StringUtils.isEmpty(userInfo.getNickname())) {
            usernameText.setText(userInfo.mobileNo);
        } else {
            usernameText.setText(userInfo.getNickname());
            usernameText.setHint("");
        }
        Glide.with(context).load(userInfo.getIcon()).placeholder(R.mipmap.default_head).centerCrop()
                .into(headerImage);
        // Requested at setup, so the key and token are normally stored before the user picks a
        // photo; the reply is handled in the first branch of onSuccess.
        requestHelper.requestWithToken(ApiPaths.GET_UPLOAD_ICON_TOKEN, UserManager.token);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("提交中...");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initExtra() {

    }

    public void pickPhoto() {
        PhotoPicker.builder()
                .start(activity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other resultCode, such as a cancelled pick, does nothing, so the dialog is not
        // shown.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                //选择照片或预览照片后返回
                case 233:
                case 666:
                    if (data != null) {
                        // Only the first selected path is used. The dialog shown here is dismissed
                        // when the compression or the upload fails, when the userInfo response
                        // arrives, or when any request fails.
                        List<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                        Log.d("photos", photos.get(0) + "," + Uri.parse(photos.get(0)));
                        loadingDialog.show();
                        handleSelectedImage(photos.get(0));
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_img:
                pickPhoto();
                break;
            case R.id.ll_username:
                // Renaming is allowed only while the nickname is empty; once one is set, the row
                // only shows a toast.
                if (StringUtils.isEmpty(userInfo.getNickname())) {
                    Intent intent = new Intent(context, ChangeUserNameActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtils.showToast(activity, "用户名只允许修改一次");
                }
                break;
            case R.id.img_public_left:
                finish();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Hands permission results to PermissionGen so it can dispatch them for this activity.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs on return from ChangeUserNameActivity, so a nickname set there replaces
        // the mobile number here.
        if (usernameText != null && StringUtils.isEmpty(userInfo.getNickname())) {
            usernameText.setText(userInfo.mobileNo);
        } else {
            usernameText.setText(userInfo.getNickname());
            usernameText.setHint("");
        }
    }

    @Override
    public void onSuccess(String path, JSONObject jo) throws JSONException {
        super.onSuccess(path, jo);
        if (path.equals(ApiPaths.GET_UPLOAD_ICON_TOKEN)) {
            //获得token
            JSONObject data = jo.optJSONObject("data");
            // optString gives an empty string, not null, when a field is missing from data.
            uploadToken = data.optString("uploadToken");
            fileName = data.optString("fileName");
        } else if (path.equals(ApiPaths.GET_INFO)) {
            ToastUtils.showToast(activity, "头像设置成功");
            JSONObject jsonObject = jo.optJSONObject("data");
            UserManager.getInstance().updateUser(jsonObject);
            // clearMemory runs here on the main thread, while Glide needs clearDiskCache off it,
            // hence the separate thread; clearing both lets the header load the new icon instead
            // of a cached one.
            Glide.get(activity).clearMemory();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Glide.get(activity).clearDiskCache();
                }
            }).start();
            loadingDialog.dismiss();
        } else {
            // Any other path, such as the COMPLETE_INFO call made after an upload, leads to a
            // fresh GET_INFO whose reply is handled in the branch above.
            requestHelper.requestWithToken(ApiPaths.GET_INFO, UserManager.token);
        }
    }


    @Override
    public void onFailure(String url, JSONObject jo, String message) throws JSONException {
        super.onFailure(url, jo, message);
        loadingDialog.dismiss();
        // A failed token request closes the dialog silently; other failures show data.msg from the
        // reply, or 提交失败 when jo or its data is absent.
        if (!url.equals(ApiPaths.GET_UPLOAD_ICON_TOKEN)) {
            JSONObject data = null;
            if (jo != null) {
                //有错误信息
                data = jo.optJSONObject("data");
            }
            String msg = (data == null) ? "提交失败" : data.optString("msg");
            ToastUtils.showToast(activity, msg);
        }
    }

    /**
     * 处理选好的图片，大于400K先压缩，然后上传七牛
     */
    private void handleSelectedImage(String path) {
        double imgSize = FileSizeUtils.getFileSize(path, 2);
        // Worked case: a result of 900 is compressed at gear 3 and the output re-enters this
        // method; if it is still above 400 it is compressed again, otherwise it is shown and
        // uploaded.
        if (imgSize > 400) {  //大于400K 去压缩
            Luban.get(this)
                    .load(new File(path))                     //传入要压缩的图片
                    .putGear(3)                        //压缩档位
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(File file) {
                            // 压缩成功后，用压缩后的图片文件重新处理
                            handleSelectedImage(file.getPath());
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A compression failure ends the chain here, so nothing is uploaded.
                            loadingDialog.dismiss();
                            ToastUtils.showToast(activity, "提交失败");
                        }
                    }).launch();
        } else {
            Glide.with(context)
                    .load(path).placeholder(R.mipmap.default_head).centerCrop()
                    .into(headerImage);
            // The key and token come from the token reply; the header already shows the local file
            // before the upload finishes.
            uploadFile(path, fileName, uploadToken);
        }
    }

    /**
     * key is the server-issued fileName and token the upload token.
     */
    private void uploadFile(String path, String key, String token) {
        Log.e("feafeafea","path "+path+"  key  "+key);
        // The final null passes no extra upload options to put.
        uploadManager.put(path, key, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, com.qiniu.android.http.ResponseInfo info, JSONObject res) {
                Log.e("feafeafea", "  key " + key + ",\r\n  info" + info + ",\r\n   res" + res);
                // An upload error closes the dialog without a toast and stops the chain, so
                // COMPLETE_INFO is not called.
                if (!StringUtils.isEmpty(info.error)) {  //上传出错
                    loadingDialog.dismiss();
                    return;
                }
                // Sends the fileName field to COMPLETE_INFO with an empty string beside it; the
                // success of this call reaches the last branch of onSuccess.
                requestHelper.updateUserInfo(ApiPaths.COMPLETE_INFO, UserManager.token, "", fileName);
            }
        }, null);
    }
}
