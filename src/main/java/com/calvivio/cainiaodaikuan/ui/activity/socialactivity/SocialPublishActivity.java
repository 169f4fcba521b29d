/*
 * Lets a logged-in user compose a community post with a title, body, category and up to four
 * pictures, and sends it to the publish endpoint. Picked photos flow from onActivityResult through
 * compressImage, which shrinks large files one at a time, into addImage, which shows each picture
 * and attaches an ImageUploader. publish checks the form, starts any unfinished uploads and
 * returns; each upload success raises uploadedCount, and once it equals picCount while
 * waitingPublish is set, publish runs again and builds the JSON body. The compressing,
 * waitingPublish and count fields are shared by these steps and by the delete dialog, and the
 * server reply closes the screen on success or resets the image list on failure.
 */
package com.calvivio.cainiaodaikuan.ui.activity.socialactivity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.utils.module.FileSizeUtils;
import com.utils.module.StringUtils;
import com.utils.module.toast.ToastUtils;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.helper.ImageUploader;
import com.calvivio.cainiaodaikuan.net.ApiPaths;
import com.calvivio.cainiaodaikuan.ui.activity.LoginNewActivity;
import com.calvivio.cainiaodaikuan.ui.activity.SupplementNewActivity;
import com.calvivio.cainiaodaikuan.ui.base.BaseActivity;
import com.calvivio.cainiaodaikuan.config.UserManager;
import com.calvivio.cainiaodaikuan.view.dialog.DialogManager;

import java.io.File;
import java.util.ArrayList;

import kr.co.namee.permissiongen.PermissionGen;

import me.iwf.photopicker.PhotoPicker;

import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;
import widget.dialog.LoadingDialog;

public class SocialPublishActivity extends BaseActivity {
    /*标题*/
    private EditText etTitle;
    /*内容*/
    private EditText etContent;
    /*信用卡分类*/
    private View imgCredit;
    /**
     * Selected marker for the loan category; onClick toggles imgCredit and imgLoan so only one is
     * selected at a time.
     */
    private View imgLoan;
    /**
     * Placeholder shown while no picture is present; hidden once the picker returns and shown
     * again when the last picture is deleted.
     */
    private View addTempView;
    private ImageView imgAdd;
    private LoadingDialog publishDialog;
    private LoadingDialog compressDialog;
    private LinearLayout imgContainer;
    /**
     * 0 until a category is tapped, then 2 for loan or 3 for credit; publish refuses while it is
     * 0.
     */
    private int category;
    /**
     * Set by publish once uploads are pending, so a later upload success can re-enter publish;
     * cleared when an upload falls back to the retry state.
     */
    private boolean waitingPublish;
    /**
     * True from the picker result until compressImage reaches the end of the list; while it is
     * set, publish only shows a toast.
     */
    private boolean compressing;
    /**
     * Pictures currently shown, 0 to 4, including those not yet uploaded; it caps addImage at four
     * and sets how many more the picker may return.
     */
    private int picCount;
    /**
     * Successful uploads among the shown pictures; compared with picCount to decide when publish
     * can finish.
     */
    private int uploadedCount;
    private String currentPath;
    /**
     * Built up once into the tail of the post body. With two uploaded images it becomes
     * "images":[A,B]} and publish() prefixes {"text":"...", giving {"text":"...","images":[A,B]}.
     * The trailing "}" marks it as finished, so it is never extended twice; a failed publish
     * resets it.
     */
    private String imagesJson = "\"images\":[";
    /**
     * One uploader per shown picture, in the order they were added, which is also the order of the
     * tags in imagesJson.
     */
    private ArrayList<ImageUploader> uploadImages;

    /**
     * Asks before removing one picture. On delete it drops the view and its uploader and lowers
     * both counters, so uploadedCount == picCount still means every remaining picture is uploaded;
     * with 3 shown and 2 uploaded, deleting an uploaded one leaves 2 and 1.
     */
    private void showDeleteDialog(final ImageUploader image, final View itemView) {
        final DialogManager dialog = DialogManager.getInstance();
        dialog.init(activity);
        dialog.showCustom(R.layout.dialog_delete, new DialogManager.InflateCallback() {
            public void onViewReady(View view) {
                view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                view.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        imgContainer.removeView(itemView);
                        if (uploadImages.contains(image)) uploadImages.remove(image);
                        if (image.isUploadSuccess())
                            uploadedCount--;
                        dialog.dismiss();
                        picCount--;
                        imgAdd.setVisibility(View.INVISIBLE);
                        // With no pictures left the add button stays hidden and the empty
                        // placeholder returns; otherwise the add button reappears, since fewer
                        // than four are now shown.
                        if (picCount == 0) {
                            addTempView.setVisibility(View.VISIBLE);
                            imgAdd.setVisibility(View.INVISIBLE);
                        } else {
                            imgAdd.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });

    }

    /**
     * Shows one picture with its own ImageUploader and wires retry, delete and upload callbacks.
     * Calls made when four are already shown do nothing, so extra picks are dropped.
     */
    private void addImage(String path) {
        imgAdd.setVisibility(View.INVISIBLE);
        if (picCount < 4) {
            // The add button stays hidden once the fourth picture is added.
            picCount++;
            if (picCount == 4) {
                imgAdd.setVisibility(View.INVISIBLE);
            } else {
                imgAdd.setVisibility(View.VISIBLE);
            }
            final ImageUploader uploadImage = new ImageUploader();
            View view = View.inflate(context, R.layout.item_pic, null);
            final TextView tvFailed = (TextView) view.findViewById(R.id.tv_send_failed);
            final View flImg = view.findViewById(R.id.fl_img1);
            ImageView imgPic = (ImageView) view.findViewById(R.id.img_pic);
            // Tapping the failure tip restarts this picture's upload through refreshToken.
            tvFailed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    uploadImage.refreshToken();
                    tvFailed.setText("正在上传");
                    ToastUtils.showToast(context, "开始重新上传~");
                }
            });
            imgContainer.addView(view);
            view.findViewById(R.id.img_cancel1).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    showDeleteDialog(uploadImage, flImg);
                }
            });
            flImg.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                }
            });
            com.bumptech.glide.Glide.with(context).load(path).placeholder(R.mipmap.default_head).centerCrop().into(imgPic);
            Log.e("failedImgT", tvFailed.toString());
            uploadImage.setFailedTipView(tvFailed);
            uploadImage.init(activity, path);
            uploadImage.setCallback(imgPic, new ImageUploader.UploadCallback() {
                // Failure only toasts and closes the publish dialog; waitingPublish keeps its
                // value.
                public void showFailure(TextView view) {
                    ToastUtils.showToast(activity, "网络不稳定，请稍后再试");
                    publishDialog.dismiss();
                }

                // Worked case: 3 pictures, one already uploaded when publish runs; the two new
                // uploads raise uploadedCount to 2 then 3, and at 3 publish runs again and now
                // finds every image uploaded.
                public void showImage(TextView view, String imageTag) {
                    uploadedCount++;
                    if (uploadedCount == picCount && waitingPublish) {
                        publish();
                    }
                }

                // Turns the tip into a retry prompt and clears waitingPublish, so later successes
                // do not publish on their own; the user must tap publish again.
                public void showPlaceholder(TextView view) {
                    tvFailed.setText("再次上传");
                    publishDialog.dismiss();
                    waitingPublish = false;
                }
            });
            uploadImages.add(uploadImage);
        }
    }

    /*压缩图片*/
    private void compressImage(final ArrayList<String> paths, final int position) {
        // Works through paths one position at a time: a large file is compressed and the same
        // position is checked again, a small one is added and the next position follows, so
        // pictures appear in pick order.
        currentPath = paths.get(position);
        // Only files above 400, as measured by FileSizeUtils.getFileSize with type 2, are
        // compressed.
        if (FileSizeUtils.getFileSize(currentPath, 2) > 400) {
            if (compressDialog != null && !compressDialog.isShowing()) compressDialog.show();
            Luban.get(context).load(new File(currentPath)).putGear(3).setCompressListener(new OnCompressListener() {
                @Override
                public void onSuccess(File file) {
                    // The compressed file replaces the entry and the same position is measured
                    // again, so a file is added only once it is at or below the limit.
                    paths.set(position, file.toString());
                    compressImage(paths, position);
                }

                @Override
                public void onError(Throwable e) {
                    // The picture that cannot be compressed is left out; the others go on.
                    ToastUtils.showToast(context, "图片压缩失败");
                    // On the last position compressing is cleared so publish may proceed.
                    if (position < paths.size() - 1) {
                        compressImage(paths, position + 1);
                    } else {
                        compressing = false;
                        if (compressDialog != null && compressDialog.isShowing()) compressDialog.dismiss();
                    }
                }

                @Override
                public void onStart() {
                }
            }).launch();
        } else {
            paths.set(position, currentPath);
            addImage(currentPath);
            if (compressDialog != null && compressDialog.isShowing()) compressDialog.dismiss();
            // The last position ends the run and clears compressing.
            if (position >= paths.size() - 1) {
                compressing = false;
            } else {
                Log.e("positionll", position + "");
                int next;
                if(position+1 >= paths.size()) {
                    next=paths.size()-1;
                }else {
                    next=position+1;
                }
                // An empty path ends the run, leaving any later entries unprocessed.
                if (StringUtils.isEmpty(paths.get(next))) {
                    compressing = false;
                }else{
                    compressImage(paths, next);
                }
            }
        }
    }
    /*发布帖子*/
    private void publish() {
        // Entry point from the publish button and again from the upload callback. It checks, in
        // order, compression in progress, an account status of 4, title length 5 to 20, content
        // length at least 10 and a chosen category, showing one toast for the first failure.
        if (compressing) {
            ToastUtils.showToast(activity, "图片压缩中...");
        } else {
            if (UserManager.getInstance().getStatus() == 4) {
                new AlertDialog.Builder(activity).setTitle("警告")
                        .setMessage("您的账号存在违规行为,暂停发言,发帖功能!详细规则请参考社区置顶贴<社区规范>\n如有疑问请咨询客服!")
                        .setPositiveButton("确定", null).setNegativeButton("取消", null).create().show();
            } else {
                /*标题*/
                String title = etTitle.getText().toString().trim();
                String content = etContent.getText().toString().trim();
                if (StringUtils.isEmpty(title)) {
                    ToastUtils.showToast(activity, "标题不能为空");
                } else if (title.length() < 5) {
                    ToastUtils.showToast(activity, "标题不能少于5个字");
                } else if (title.length() > 20) {
                    ToastUtils.showToast(activity, "标题不能大于20个字");
                    /*内容*/
                } else if (StringUtils.isEmpty(content)) {
                    ToastUtils.showToast(activity, "内容不能为空");
                } else if (content.length() < 10) {
                    ToastUtils.showToast(activity, "内容不能少于10个字");
                } else if (category == 0) {
                    ToastUtils.showToast(activity, "请选择发帖分类");
                } else {
                    boolean allUploaded = true;
                    // The dialog stays up while uploads run; the early return below does not
                    // dismiss it.
                    if (publishDialog != null && !publishDialog.isShowing()) publishDialog.show();
                    if (uploadImages.size() != 0) {
                        for (int i = 0; i < uploadImages.size(); i++) {
                            ImageUploader image = uploadImages.get(i);
                            if (!image.isUploadSuccess()) {
                                allUploaded = false;
                                // Each image not yet uploaded is started with an empty argument;
                                // already uploaded ones are left alone.
                                image.requestToken("");
                            }
                        }
                        waitingPublish = true;

                        // allUploaded is true only when every image has uploaded. If it is false,
                        // waitingPublish lets the upload callback call publish() again once
                        // uploadedCount reaches picCount.
                        if (!allUploaded) return;
                        // Tags are appended exactly as getImageTag returns them, comma-separated,
                        // without added quotes.
                        if(!imagesJson.endsWith("}")) {
                            for (int i = 0; i < uploadImages.size(); i++) {
                                ImageUploader image = uploadImages.get(i);
                                if (i != uploadImages.size() - 1)
                                    imagesJson = imagesJson + image.getImageTag() + ",";
                                else imagesJson = imagesJson + image.getImageTag();
                            }
                            imagesJson = imagesJson + "]}";
                        }
                    }else if (!imagesJson.endsWith("}")) {
                        imagesJson=imagesJson+"]}";
                    }
                    // JSONObject.quote escapes the body and wraps it in quotes, so quotes or line
                    // breaks in the text keep the JSON valid.
                    String contentJson = "{\"text\":" + JSONObject.quote(content) + "," + imagesJson;

                    // Title, body and category also go as separate arguments alongside the JSON
                    // body and the login token.
                    requestHelper.request(ApiPaths.PUBLISH_TOPIC, title, content, category + "", contentJson, UserManager.token);
                }
            }
        }
    }
    /*检测是否登录*/
    private boolean checkLogin() {
        // Token first, then nickname: a missing token opens the login screen, a missing nickname
        // opens the profile completion screen, and either case returns false so publish is not
        // tried.
        if (TextUtils.isEmpty(UserManager.token)) {
            ToastUtils.showToast(activity, "请先登录");
            startActivity(new Intent(activity, LoginNewActivity.class));
            return false;
        }
        if (TextUtils.isEmpty(UserManager.getInstance().getNickname())) {
            ToastUtils.showToast(activity, "请先完善账号信息");
            startActivity(new Intent(activity, SupplementNewActivity.class));
            return false;
        }
        return true;
    }


    /**
     * Any success reply shows data.msg, or a network message when data is absent, returns result
     * code 130 with an empty intent and closes the screen.
     */
    @Override
    public void onSuccess(String url, JSONObject json) throws JSONException {
        super.onSuccess(url, json);
        JSONObject data = json.optJSONObject("data");
        String msg = data == null ? "网络不稳定，请稍后再试" : data.optString("msg");
        ToastUtils.showToast(activity, msg);
        setResult(130, new Intent());
        if (publishDialog != null && publishDialog.isShowing()) publishDialog.dismiss();
        finish();
    }

    @Override
    public void onFailure(String url, JSONObject json, String reMsg) throws JSONException {
        super.onFailure(url, json, reMsg);
        if (publishDialog != null && publishDialog.isShowing()) publishDialog.dismiss();
        // The next publish builds the image list again from the pictures shown then.
        imagesJson = "\"images\":[";
        // The reset above runs before this check, so a failed upload-token request also clears
        // imagesJson but shows no toast here.
        if (url.equals(ApiPaths.GET_COMMUNITY_UPLOAD_TOKEN)) return;
        // json may be null here, which falls back to the network message.
        JSONObject data = json == null ? null : json.optJSONObject("data");
        String msg = data == null ? "网络不稳定，请稍后再试" : data.optString("msg");
        ToastUtils.showToast(activity, msg);
    }
    /*添加图片*/
    public void pickPhotos(int size) {
        /*最多只能添加4张图片*/
        PhotoPicker.builder().setPhotoCount(4 - size).start(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ac_socialreply;
    }

    @Override
    protected void initData() {
        publishDialog = new LoadingDialog(this);
        // Not cancellable, so the user cannot close it while a publish is pending; the upload
        // callbacks and server replies dismiss it.
        publishDialog.setCancelable(false);
        publishDialog.setMessage("发帖中...");
        compressDialog = new LoadingDialog(this);
        compressDialog.setMessage("压缩中...");
    }

    @Override
    protected void initView() {
        // Created before any picker result or publish can use it.
        uploadImages = new ArrayList<>();
        titleView.setText("发帖");
        findViewById(R.id.tv_public_right).setOnClickListener(this);
        etTitle = (EditText) findViewById(R.id.et_title);
        etContent = (EditText) findViewById(R.id.et_content);
        findViewById(R.id.ll_loan).setOnClickListener(this);
        findViewById(R.id.ll_credit).setOnClickListener(this);
        imgCredit = findViewById(R.id.img_credit);
        imgLoan = findViewById(R.id.img_loan);
        //图片
        findViewById(R.id.img_add).setOnClickListener(this);
        imgContainer = (LinearLayout) findViewById(R.id.ll_addimg);
        addTempView = findViewById(R.id.ll_addtemp);
        addTempView.setOnClickListener(this);
        imgAdd = (ImageView) findViewById(R.id.img_add);
        imgAdd.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initExtra() {

    }

    @Override
    protected void initParams() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Both the picker's request code and 666 are handled the same way.
            if (requestCode == PhotoPicker.REQUEST_CODE || requestCode == 666) {
                if (data != null) {
                    ArrayList<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    Log.d("photos", photos.get(0) + "," + Uri.parse(photos.get(0)));
                    // compressing is set before the first compression so publish is held off until
                    // the whole list is handled.
                    compressing = true;
                    compressImage(photos, 0);
                }
                Log.e("failedImgG", "------------------------");
                // The placeholder is hidden even when no data came back.
                addTempView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_public_left:
                finish();
                break;
            case R.id.tv_public_right:
                /*检测是否登录*/
                if (checkLogin()) {
                    publish();
                }
                break;
            case R.id.img_add:
                // The picker may return 4 minus the shown count, e.g. 3 more when one picture is
                // shown.
                pickPhotos(picCount);/*最多只能添加4张图片*/

                break;
            case R.id.ll_addtemp:
                pickPhotos(picCount);
                break;
            case R.id.ll_loan:
                /*借款分类*/
                imgCredit.setSelected(false);
                imgLoan.setSelected(true);
                // Loan maps to category 2 and credit to 3; whichever was tapped last wins.
                category = 2;

                break;
            case R.id.ll_credit:
                /*信用卡分类*/
                imgCredit.setSelected(true);
                imgLoan.setSelected(false);
                category = 3;

                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the permission result to PermissionGen, which dispatches it for this activity.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
