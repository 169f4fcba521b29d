/*
 * Shows one community post with its replies, and lets the user like, collect, share and reply to
 * it, optionally with up to four pictures. The post id from the intent drives two requests in
 * initData: one for the post and one for a page of replies. onSuccess and onFailure route each
 * result by its request tag, to fill the header views, fill the reply list, or reset the reply
 * form. Picked photos go through compressAndAdd, which walks the list recursively and hands each
 * file to addImage, where an ImageUploader uploads it. The send handler waits on those uploads
 * through canSubmit, uploadPending and uploadedCount, and submitReply then builds the reply's JSON
 * content from the uploaders' tags.
 */
package com.calvivio.cainiaodaikuan.ui.activity.socialactivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.utils.module.FileSizeUtils;
import com.utils.module.StringUtils;
import com.utils.module.toast.DensityUtils;
import com.utils.module.toast.KeyboardUtils;
import com.utils.module.toast.ToastUtils;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.adapter.ReplyAdapter2;
import com.calvivio.cainiaodaikuan.bean.ReplayBean;
import com.calvivio.cainiaodaikuan.bean.SocialItemBean;
import com.calvivio.cainiaodaikuan.config.UserManager;
import com.calvivio.cainiaodaikuan.net.ApiPaths;
import com.calvivio.cainiaodaikuan.thirdparty.umengshare.ShareManager;
import com.calvivio.cainiaodaikuan.ui.activity.LoginNewActivity;
import com.calvivio.cainiaodaikuan.ui.activity.SupplementNewActivity;
import com.calvivio.cainiaodaikuan.ui.base.BaseActivity;
import com.calvivio.cainiaodaikuan.helper.ImageUploader;
import com.calvivio.cainiaodaikuan.view.circleimg.CircularImage;
import com.calvivio.cainiaodaikuan.view.dialog.BottomDialog;
import com.calvivio.cainiaodaikuan.view.dialog.DialogManager;
import com.calvivio.cainiaodaikuan.view.et.ContainsEmojiEditText;

import java.io.File;
import java.util.ArrayList;

import me.iwf.photopicker.PhotoPicker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tasks.TaskManager;
import widget.dialog.LoadingDialog;

public class SocialDetailActivity extends BaseActivity implements ShareManager.ShareCallback {


    private TextView replyCountView;
    private TextView pushCountView;
    private TextView viewCountView;
    private TextView levelView;
    private TextView writeView;
    private TextView nameView;
    private TextView dateView;
    private TextView postTitleView;
    private CircularImage headerImage;
    private WebView webView;
    /**
     * loadOfficialContent places the post HTML between htmlHead and htmlTail before handing it to
     * the WebView.
     */
    private String htmlHead = "<head></head>" + "<body>";
    private String htmlTail ="</body></html>";
    private String scriptTag = "<script type=\"text/javascript\">var tables = document.getElementsByTagName('body');for(var i = 0; i<tables.length; i++){tables[i].style.width = '3';tables[i].style.height = 'auto';}</script>";
    /**
     * Holds only the replies parsed from the latest reply response; each page replaces it, and the
     * adapter keeps the running list.
     */
    private ArrayList<ReplayBean> replays;
    private RecyclerView recyclerView;
    private TextView userContentView;
    private TextView replyHintView;
    private ReplyAdapter2 replyAdapter;
    private ImageView imageView1, imageView2, imageView3, imageView4;
    /**
     * An empty string means the reply targets the post itself. onReplyClick sets it; it is cleared
     * after a send goes out, on empty content, and for a suspended account.
     */
    private String parentReplyId = "";
    /**
     * Adapter position of the reply being answered, or -1 for none. When the reply list reloads, a
     * value other than -1 makes only that item refresh, and it is then set back to -1.
     */
    private int replyPosition = -1;
    private ContainsEmojiEditText contentEdit;
    /**
     * Read from the intent extra "id". It also serves as the default for topicId and replyUserId.
     */
    private String postId;
    /**
     * Page number starting at 1. Refresh, sorting and a sent reply set it back to 1, and
     * LoadMoreListener adds one.
     */
    private int replyPage = 1;
    private String shareSummary = "";
    private String shareTitle = "";
    private View uneditLayout;
    private View editLayout;
    private ImageView pushGoodButton;
    private ImageView topPushIcon;
    private TextView emptyTextView;
    private SwipeRefreshLayout swipeRefresh;
    private boolean loadingMore;
    private ImageView topCollectIcon;
    private ImageView collectButton;
    private ShareManager shareHelper;
    /**
     * Set to 1 by the sort-up item and to 0 by the sort-down item; every reply-list request passes
     * it.
     */
    private int sortOrder = 1;
    /**
     * onStop sets it; onResume and onActivityResult clear it. While it is set, both response
     * handlers ignore every result.
     */
    private boolean paused = false;
    private SpringSystem springSystem;
    private View userSocialView;
    /**
     * Partial JSON fragment that begins as "images":[. submitReply, or the send handler when there
     * are no images, appends the tags and "]}". It is reset to the opening part after each reply
     * result.
     */
    private String imagesJson = "\"images\":[";
    /**
     * Number of picture items currently added, from 0 to 4. addImage raises it, the delete dialog
     * lowers it, and a successful reply resets it to 0.
     */
    private int imageCount;
    private ImageView addImageButton;
    private View imageContainer;
    private View showContentView;
    private String currentImagePath;
    /**
     * Gate for sending; it starts true. It is cleared when a send starts or when an image still
     * needs uploading. It is set again by a reply result, by an upload failure through
     * showPlaceholder, or by updateCanSubmit.
     */
    private boolean canSubmit = true;
    private View emptyView;
    private LinearLayout imageLayout;
    /**
     * The trimmed text captured when send is tapped. submitReply reads it later, which can be
     * after the uploads finish.
     */
    private String replyContentText;
    /**
     * topicId and replyUserId both equal postId when the reply targets the post; onReplyClick
     * replaces them with the values of the chosen reply.
     */
    private String topicId;
    private String replyUserId;
    private PopupWindow sortPopup;
    private View sortIcon;

    /**
     * Drops the sort popup below the anchor with offsets of 0 and 5 pixels.
     */
    private void showSortPopup(View anchor) {
        sortPopup.showAsDropDown(anchor, 0, 5);
    }

    /**
     * Each call creates a new spring and sets its end value to 1, so the view's scale follows the
     * spring value on every update. The selected state changes only inside the listener, when the
     * reported value equals 1, that is, once the spring arrives. Callers that read isSelected
     * right after this call therefore still see the earlier state.
     */
    private void animateSelect(final View viewAnim, final boolean isSelected) {
        Spring animScale = springSystem.createSpring();
        animScale.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring animation) {
                float value = (float) animation.getCurrentValue();
                viewAnim.setScaleX(value);
                viewAnim.setScaleY(value);
                if (value == 1) {
                    viewAnim.setSelected(isSelected );
                }
            }
        });
        animScale.setEndValue(1.0);
    }

    /**
     * Asks the user to confirm removing a picture. Delete removes the given view from imageLayout,
     * cancels the uploader and drops it from imageItems if it is still listed, then lowers
     * imageCount.
     */
    private void showDeleteDialog(final ImageUploader imageUploader, final View itemView) {
        final DialogManager dialogManager = DialogManager.getInstance();
        dialogManager.init(activity);
        dialogManager.showCustom(R.layout.dialog_delete, new DialogManager.InflateCallback() {
            @Override
            public void onViewReady(View view) {
                view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogManager.dismiss();

                    }
                });
                view.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imageLayout.removeView(itemView);
                        if (imageItems.contains(imageUploader)) {
                            imageUploader.cancel();
                            imageItems.remove(imageUploader);
                        }
                        // uploadedCount only counted finished uploads, so only a finished one is
                        // subtracted. For example, with 3 items of which 2 are uploaded, deleting
                        // an uploaded one leaves uploadedCount 1 against imageCount 2. canSubmit
                        // is then re-checked against the remaining uploaders.
                        if (imageUploader.isUploadSuccess()) {
                            uploadedCount -= 1;
                            updateCanSubmit();
                        }

                        dialogManager.dismiss();
                        // Lowering imageCount frees a slot, because openPhotoPicker asks for 4
                        // minus imageCount photos.
                        imageCount = imageCount - 1;
                        if (imageCount == 0) {
                            addImageButton.setVisibility(View.INVISIBLE);
                            addImageButton.setVisibility(View.VISIBLE);

                        }else {
                            addImageButton.setVisibility(View.INVISIBLE);
                            addImageButton.setVisibility(View.VISIBLE);

                        }
                    }
                });
            }
        });
    }

    private ArrayList<ImageUploader> imageItems;
    //根据图片个数设置对应属性（可见或者不可见），并添加一个图片项
    private void addImage(String imagePath) {
        addImageButton.setVisibility(View.INVISIBLE);

        // A path that would be a fifth picture is dropped with no message, and no view or uploader
        // is created for it.
        if (imageCount < 4) {
            imageCount += 1;
            // Adding the fourth item hides the add button; any earlier count shows it again.
            if (imageCount == 4) {
                addImageButton.setVisibility(View.INVISIBLE);
            }else {
                addImageButton.setVisibility(View.VISIBLE);
            }
            // Each picture gets its own ImageUploader. imageItems keeps them in the order they
            // were added, and submitReply joins their tags in that order.
            final ImageUploader imageUploader = new ImageUploader();

            final View itemView = View.inflate(context, R.layout.item_pic, null);
            final TextView failedText = (TextView) itemView.findViewById(R.id.tv_send_failed);

            final View frameView = itemView.findViewById(R.id.fl_img1);
            ImageView picView = (ImageView) itemView.findViewById(R.id.img_pic);

            // Tapping the failure text asks the uploader to refresh its token so the upload starts
            // again, and the text changes to show an upload in progress.
            failedText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageUploader.refreshToken();
                    failedText.setText("正在上传");//刷新后设置这个文字显示上传
                    ToastUtils.showToast(context, "开始重新上传~");
                }
            });

            //因为上面创建 View inflate为null 没有添加到 xml中 所以这里添加一下
            imageLayout.addView(itemView);

            // The cancel icon opens the delete confirmation for this item's uploader.
            itemView.findViewById(R.id.img_cancel1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog(imageUploader, frameView);
                }
            });
            frameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // Glide shows the local file as the item's preview, with the default head image until
            // it loads.
            com.bumptech.glide.Glide.with(context).load(imagePath)
                    .placeholder(R.mipmap.default_head)
                    .centerCrop().into(picView);
            Log.e("failedImgT",failedText.toString());
            // The failure text view is handed over before init, and the callback is set after it.
            imageUploader.setFailedTipView(failedText);
            imageUploader.init(activity, imagePath);
            // showFailure only closes the posting dialog. showImage counts finished uploads.
            // showPlaceholder closes the dialog, marks the item for another attempt, reopens the
            // send gate and drops the pending send.
            imageUploader.setCallback(picView, new ImageUploader.UploadCallback() {
                @Override
                public void showFailure(TextView textView) {
                    postDialog.dismiss();
                }

                @Override
                public void showImage(TextView textView, String imageTag) {
                    uploadedCount += 1;
                    // The last upload to finish sends the reply only if the user has already
                    // tapped send. For example, with 3 pictures of which 1 was done at send time,
                    // the second and third callbacks bring uploadedCount to 3, which equals
                    // imageCount, so submitReply runs.
                    if (uploadedCount == imageCount) {
                        if (uploadPending) {
                            updateCanSubmit();
                            submitReply();
                        }
                    }
                }

                @Override
                public void showPlaceholder(TextView textView) {
                    postDialog.dismiss();
                        failedText.setText("再次上传");
                    canSubmit = true;
                    uploadPending = false;
                }
            });

            imageItems.add(imageUploader);
        }
    }

    /**
     * The send handler sets this when unfinished images remain; it lets the final upload callback
     * trigger submitReply. Only showPlaceholder clears it.
     */
    private boolean uploadPending;
    private int uploadedCount;
    private LoadingDialog compressDialog;
    /**
     * True from the photo picker's result until compressAndAdd reaches the end of the list. While
     * it is true, the send handler refuses with a toast.
     */
    private boolean compressing;

    /**
     * 图片压缩
     * @param imagePaths 图片路径集合
     * @param position 位置 ， 传入0，回调再做递归
     */
    private void compressAndAdd(final ArrayList<String> imagePaths, final int position) {
        currentImagePath = imagePaths.get(position);
        // A file above 400 by FileSizeUtils' measure is compressed first. On success its list
        // entry is replaced by the compressed file and the same position runs again: the smaller
        // file then takes the else branch, and a file still above the limit is compressed again.
        if ((FileSizeUtils.getFileSize(currentImagePath, 2) > 400)) {
            if (compressDialog != null && !compressDialog.isShowing()) {
                compressDialog.show();
            }
            top.zibin.luban.Luban.get(context)
                    .load(new File(currentImagePath))
                    .putGear(3)
                    .setCompressListener(new top.zibin.luban.OnCompressListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(File file) {
                            // 压缩成功后调用，返回压缩后的图片文件
                            imagePaths.set(position, file.toString());
                            compressAndAdd(imagePaths, position);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The picture that cannot be compressed is left out; the others go on.
                            ToastUtils.showToast(context, "图片压缩失败");
                            // After a failure the run moves on to the next position. On the last
                            // position it ends, and the dialog is closed if it is showing.
                            if (position < imagePaths.size() - 1) {
                                compressAndAdd(imagePaths, position + 1);
                            } else {
                                compressing = false;
                                if (compressDialog != null && compressDialog.isShowing()) {
                                    compressDialog.dismiss();
                                }
                            }
                        }
                    }).launch();
        }else {
            imagePaths.set(position, currentImagePath);
            // A file within the limit becomes a picture item straight away, and the compression
            // dialog is closed.
            addImage(currentImagePath);
            if (compressDialog != null && compressDialog.isShowing()) {
                compressDialog.dismiss();
            }
            // Reaching the last index ends the run. For example, with 3 photos positions 0, 1 and
            // 2 run in turn, and compressing becomes false at 2.
            if (position >= imagePaths.size() - 1) {
                compressing = false;
                //全部压缩完
            }else {
                Log.e("positionll",""+position);

                // This branch only runs when position is before the last index, so next is always
                // position + 1. The clamp only matters if that rule changes.
                int next = position + 1 >= imagePaths.size() ? (imagePaths.size() - 1) : position + 1;
                // An empty path ends the run early; that entry and any after it are not added.
                if (StringUtils.isEmpty(imagePaths.get(next))) {
                    compressing = false;
                } else{
                    compressAndAdd(imagePaths, next);
                }

            }
        }
    }

    /**
     * Inflates the post header that the adapter shows above the replies, and binds the header
     * fields used by initExtra, bindImages and the like and collect handling. tv_write is looked
     * up on the activity layout, not on the header.
     */
    private View createHeaderView(){
        View header =
                View.inflate(activity, R.layout.ac_social_top, null);
        viewCountView = (TextView) header.findViewById(R.id.tv_viewcount);
        levelView = (TextView) header.findViewById(R.id.tv_level);
        pushCountView = (TextView) header.findViewById(R.id.tv_push);

        replyCountView = (TextView) header.findViewById(R.id.tv_collect);
        writeView = (TextView)findViewById(R.id.tv_write);
        nameView = (TextView) header.findViewById(R.id.tv_name);
        dateView = (TextView) header.findViewById(R.id.tv_date);
        postTitleView = (TextView) header.findViewById(R.id.tv_title);
        replyHintView = (TextView) header.findViewById(R.id.tv_getreplay);

        headerImage = (CircularImage) header.findViewById(R.id.img_header);
        webView = (WebView) header.findViewById(R.id.webview);
        userContentView = (TextView) header.findViewById(R.id.tv_usercontent);
        imageView1 = (ImageView) header.findViewById(R.id.img1);
        imageView2 = (ImageView) header.findViewById(R.id.img2);
        imageView3 = (ImageView) header.findViewById(R.id.img3);
        imageView4 = (ImageView) header.findViewById(R.id.img4);
        userSocialView = header.findViewById(R.id.uer_social);
        topCollectIcon = (ImageView) header.findViewById(R.id.img_top_collect);
        topPushIcon = (ImageView) header.findViewById(R.id.img_top_pushgodd);
        return header;
    }

    /**
     * The adapter starts with no data; its load-more listener fetches the next reply page.
     */
    private void initAdapter(){
        replyAdapter = new ReplyAdapter2(R.layout.ac_socialreplayre_adapter, null);
        replyAdapter.setOnLoadMoreListener(new LoadMoreListener());
        replyAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
    }

    /**
     * Turns on JavaScript for the header WebView that shows official posts.
     */
    private void initWebView(){
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
    }

    /**
     * Official posts hide the user section and show the HTML content. An inline style is put into
     * every image tag so images fit the width; for example <img src=a> becomes <img
     * style='max-width:100%;height:auto;' src=a>. The HTML is loaded with a null base URL.
     */
    private void loadOfficialContent(){
        userSocialView.setVisibility(View.GONE);
        String content = postData.optString("content");
        String data = content.replace("<img", "<img style='max-width:100%;height:auto;'");

        webView.loadDataWithBaseURL(null, htmlHead + data + htmlTail, "text/html", "utf-8", null);
    }

    /**
     * Restarts at page 1 with loadingMore cleared, so the response replaces the list instead of
     * appending to it. Then it closes the popup.
     */
    private void sortReplies(){
        loadingMore = false;
        replyPage = 1;
        requestHelper.request(ApiPaths.GET_TOPICS_REPLY, UserManager.token, postId, sortOrder, replyPage);
        sortPopup.dismiss();
    }

    /**
     * Taken from data.user.gradeObj of every successful response that has it, and read by
     * initExtra.
     */
    private JSONObject gradeObject;
    /**
     * The "data" object of the latest successful response of any tag, not only of the post
     * request.
     */
    private JSONObject postData;

    /**
     * Makes the input focusable, focuses it, and toggles the soft keyboard.
     */
    private void showKeyboard() {
        contentEdit.setFocusable(true);
        contentEdit.setFocusableInTouchMode(true);
        contentEdit.requestFocus();
        final InputMethodManager manager =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Builds a popup of 100 by 75 dp whose two sort items route to onClick.
     */
    private void initSortPopup(){
        View view = LayoutInflater.from(context).inflate(R.layout.pp_win_sort, null);
        sortPopup = new PopupWindow(view, DensityUtils.dpToPx(activity, 100.0F),
                DensityUtils.dpToPx(activity, 75.0F));
        sortPopup.setTouchable(true);
        sortPopup.setOutsideTouchable(true);

        view.findViewById(R.id.ll_sort_up).setOnClickListener(this);
        view.findViewById(R.id.ll_sort_dowm).setOnClickListener(this);
    }

    /**
     * An empty nickname shows a toast, opens SupplementNewActivity and returns false. Like,
     * collect, write and reply-to-reply all check this first.
     */
    private boolean checkProfileComplete(){
        boolean complete;
        if (TextUtils.isEmpty(UserManager.getInstance().getNickname())) {
            ToastUtils.showToast(activity, "请先完善账号信息");
            complete = false;
            startActivity(new Intent(activity, SupplementNewActivity.class));
        }else {
            complete = true;
        }
        return complete;
    }

    /**
     * Creates imageItems, which addImage, the send handler and the response handlers all use.
     * initListener calls this before any of them can run.
     */
    private void initImageArea() {
        imageItems = new ArrayList<>();

        imageContainer = findViewById(R.id.ll_container_img);
        imageLayout = (LinearLayout) findViewById(R.id.ll_addimg);
        showContentView = findViewById(R.id.img_showcontent);
        showContentView.setOnClickListener(this);

        addImageButton = (ImageView) findViewById(R.id.img_add);
        addImageButton.setOnClickListener(this);
    }

    /**
     * Sets canSubmit once every image has uploaded, or none is left. It never clears it: the send
     * path does that while uploads are outstanding.
     */
    private void updateCanSubmit(){
        boolean allCompleted = true;
        // With an empty list the loop does nothing and allCompleted stays true. With two uploaders
        // of which one is finished it ends false, and canSubmit keeps its old value.
        for (int i = 0; i < imageItems.size(); i++) {
            ImageUploader imageUploader = imageItems.get(i);
            allCompleted = allCompleted && imageUploader.isUploadSuccess();
        }
        canSubmit = canSubmit || allCompleted;
    }

    /**
     * Runs only while canSubmit is true and clears it at once, so a second call, from an upload
     * callback after the send handler, sends nothing. For example, tags t1 and t2 give imagesJson
     * "images":[t1,t2]} and content {"text":"","images":[t1,t2]}. The tags are put in without
     * quoting.
     */
    private void submitReply(){
        if (canSubmit) {
            canSubmit = false;

            // A list that an earlier call already closed is reused rather than appended to again.
            if (!imagesJson.endsWith("}")){
                for (int i = 0; i < imageItems.size(); i++) {
                    ImageUploader imageUploader = imageItems.get(i);
                    if (i != imageItems.size() - 1) {
                        imagesJson += (imageUploader.getImageTag() + ",");
                    } else {
                        imagesJson += (imageUploader.getImageTag());
                    }
                }
                imagesJson += "]}";
            }
            String content = "{\"text\":" + "\"\",";
            content += imagesJson;
            // The target ids are read from the fields, so the values set by onReplyClick or by the
            // send handler apply.
            requestHelper.request(ApiPaths.REPLY, UserManager.token, replyContentText, parentReplyId, this.topicId, replyUserId, content);
        }
    }

    /**
     * Called when sharing succeeds. It reports the share to the server under the "user/share" tag;
     * onSuccess ignores that response and onFailure shows nothing for it. Then it closes the share
     * dialog.
     */
    @Override
    public void onSuccess() {
        requestHelper.request("user/share", UserManager.token, postId);
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
        ToastUtils.showToast(activity, "分享成功");
    }


    private BottomDialog shareDialog;
    @Override
    public void onSuccess(String tag, JSONObject response) throws JSONException {
        if (!paused && !"user/share".equals(tag)) {

            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            swipeRefresh.setRefreshing(false);
            super.onSuccess(tag, response);
            postData = response.optJSONObject("data");

            JSONObject user = postData.optJSONObject("user");
            if (user != null) {
                gradeObject = user.optJSONObject("gradeObj");
            }

            // The like state is toggled with the spring, and the check below still sees the state
            // from before the toggle. So an unselected button counts as a new like, and the count
            // shown is likeCount + 1, based on the last value loaded.
            if (tag.equals(ApiPaths.LIKE)){
                animateSelect(pushGoodButton, !pushGoodButton.isSelected());
                if (!pushGoodButton.isSelected()) {
                    topPushIcon.setBackgroundResource(R.mipmap.pushgood_un);
                    ToastUtils.showToast(activity, "点赞成功!");
                    pushCountView.setText((likeCount + 1) + "");
                }else {
                    ToastUtils.showToast(activity, "取消点赞!");
                }
            }else if (tag.equals(ApiPaths.ENSHRINE)){
                // Same pattern for collecting: an unselected button before the toggle means the
                // collect succeeded, and the top icon changes to match.
                animateSelect(collectButton, !collectButton.isSelected());
                if (!collectButton.isSelected()) {
                    ToastUtils.showToast(activity, "收藏成功!");
                    topCollectIcon.setBackgroundResource(R.mipmap.social_collect);
                }else {
                    ToastUtils.showToast(activity, "取消收藏!");
                }
            }else if (tag.equals(ApiPaths.REPLY)) {
                // A sent reply resets the form and all image state to the starting values, hides
                // the keyboard and the edit bar, and reloads page 1 of the replies.
                postDialog.dismiss();
                canSubmit = true;
                imagesJson = "\"images\":[";
                imageItems.clear();
                imageLayout.removeAllViews();
                addImageButton.setVisibility(View.VISIBLE);
                imageContainer.setVisibility(View.GONE);
                imageCount = 0;
                uploadedCount = 0;
                //隐藏键盘
                KeyboardUtils.hideKeyboard(editLayout);
                ToastUtils.showToast(activity, "回帖成功!");
                editLayout.setVisibility(View.GONE);
                uneditLayout.setVisibility(View.VISIBLE);
                contentEdit.setText("");
                loadingMore = false;
                replyPage = 1;
                requestHelper.request(ApiPaths.GET_TOPICS_REPLY, UserManager.token, postId, sortOrder, replyPage);
            } else if (tag.equals(ApiPaths.GET_TOPICS_REPLY)) {
                // An empty first page shows the no-reply hint. An empty later page tells the
                // adapter there is nothing more to load.
                JSONArray record = response.optJSONObject("data").optJSONArray("records");
                if (record.length() == 0) {
                    if (replyPage == 1) {
                        replyHintView.setText("暂无回复");
                        replyHintView.setVisibility(View.VISIBLE);
                    } else {
                        replyAdapter.loadMoreEnd();
                    }
                } else {
                    replyHintView.setVisibility(View.GONE);
                    replays = new ArrayList<>();
                    for (int i = 0; i < record.length(); i++) {
                        ReplayBean replayBean = new ReplayBean();
                        replayBean.setObj(record.optJSONObject(i));
                        replays.add(replayBean);
                    }
                    if (replays.size() == 0) {
                        replyAdapter.loadMoreEnd();
                    } else {
                        // loadingMore set by LoadMoreListener makes the page append; any other
                        // request replaces the list.
                        if (loadingMore) {
                            loadingMore = false;
                            replyAdapter.addData(replays);
                            replyAdapter.loadMoreComplete();
                        } else {
                            replyAdapter.setNewData(replays);
                        }
                        // After a reply to a reply, only that row is redrawn; otherwise the whole
                        // list is redrawn.
                        if (replyPosition != -1) {
                            replyAdapter.notifyItemChanged(replyPosition);
                            replyPosition = -1;
                        } else {
                            replyAdapter.notifyDataSetChanged();
                        }
                    }
                }
            } else {
                initExtra();
            }
        }
    }


    private LoadingDialog postDialog;
    private LoadingDialog loadingDialog;

    @Override
    public void onFailure(String tag, JSONObject response, String errorMsg) throws JSONException {
        if (!paused) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            super.onFailure(tag, response, errorMsg);
            swipeRefresh.setRefreshing(false);
            if (tag.equals(ApiPaths.LIKE)) {
                ToastUtils.showToast(activity, "点赞失败!");
            } else if (tag.equals(ApiPaths.ENSHRINE)) {
                ToastUtils.showToast(activity, "收藏失败!");
            } else if (tag.equals(ApiPaths.REPLY)) {
                postDialog.dismiss();
                canSubmit = true;
                imagesJson = "\"images\":[";
                contentEdit.setText("");
                ToastUtils.showToast(activity, "网络不稳定，请稍后再试!");
            } else if (tag.equals(ApiPaths.GET_TOPICS_REPLY)) {
                replyHintView.setVisibility(View.GONE);
            } else if (!tag.equals("user/share")) {
                emptyTextView.setText("加载失败,请检查网络状态!");
                ToastUtils.showToast(activity,"加载失败!");
            }
        }
    }

    @Override
    public void onError() {
        ToastUtils.showToast(activity, "分享失败");
    }

    @Override
    public void onCancel() {
        ToastUtils.showToast(activity, "分享取消");
    }

    /**
     * 打开图片选择器
     */
    public void openPhotoPicker(int imageCounts) {
        PhotoPicker.builder()
                .setPhotoCount(4 - imageCounts).start(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ac_socialdetail;
    }

    @Override
    protected void initParams() {
        replays = new ArrayList<>();
        postId = getIntent().getExtras().getString("id");
        initAdapter();
        topicId = postId;
        replyUserId = postId;
        compressDialog = new LoadingDialog(this);
        compressDialog.setMessage("压缩中...");
    }


    @Override
    protected void initListener() {
        emptyView = findViewById(R.id.empty_view);
        emptyTextView = (TextView) findViewById(R.id.tv_empty);
        springSystem = SpringSystem.create();
        titleView.setText("贷社区");
        editLayout = findViewById(R.id.ll_edit);
        uneditLayout = findViewById(R.id.ll_unedit);
        contentEdit = (ContainsEmojiEditText) findViewById(R.id.content_edit);
        pushGoodButton = (ImageView) findViewById(R.id.img_pushgood);
        findViewById(R.id.tv_replay).setOnClickListener(this);

        imageLayout = (LinearLayout) findViewById(R.id.ll_addimg);


        pushGoodButton.setOnClickListener(this);
        collectButton = (ImageView) findViewById(R.id.img_collect);
        collectButton.setOnClickListener(this);
        writeView = (TextView) findViewById(R.id.tv_write);
        writeView.setOnClickListener(this);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recylerv);
        LinearLayoutManager manager =new LinearLayoutManager(context);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(replyAdapter);
        recyclerView.addOnItemTouchListener(new com.chad.library.adapter.base.listener.OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int i) {
                SocialItemBean data = (SocialItemBean) adapter.getItem(i);
                ToastUtils.showToast(activity,"feature");
            }
        });

        replyAdapter.addHeaderView(createHeaderView());
        initWebView();
        swipeRefresh = (SwipeRefreshLayout)contentView.findViewById(R.id.srl);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        // Pull to refresh goes back to page 1 with replace mode, then requests both the post and
        // the replies again.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefresh.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        replyPage = 1;
                        loadingMore = false;
                        initData();
                    }
                }, 0L);
            }
        });
        replyAdapter.setup(activity, "", new ReplyAdapter2.ReplyClickListener() {
            @Override
            public void onReplyClick(int position, String parentReplyId, String hintName, String topicId, String replyId) {
                if (checkProfileComplete()) {
                    replyPosition = position;
                    SocialDetailActivity.this.parentReplyId = parentReplyId;
                    SocialDetailActivity.this.topicId = topicId;
                    SocialDetailActivity.this.replyUserId = replyId;

                    uneditLayout.setVisibility(View.GONE);
                    editLayout.setVisibility(View.VISIBLE);
                    imageContainer.setVisibility(View.GONE);
                    showContentView.setVisibility(View.GONE);
                    int end = 0;
                    if (!topicId.equals(replyId)) {
                        contentEdit.setIsResetText(true);
                        contentEdit.setText("回复 " + hintName + " : ");
                        end = ("回复 " + hintName + " : ").length();
                        contentEdit.setSelection(end);
                    } else {
                        contentEdit.setText("");
                        contentEdit.setHint("回复 " + hintName);
                    }
                    contentEdit.setSelection(end);
                    showKeyboard();
                }
            }
        });
        findViewById(R.id.img_share).setOnClickListener(this);

        initImageArea();
        // Change animations are switched off, so notifyItemChanged for a single reply redraws the
        // row without an animation.
        recyclerView.getItemAnimator().setChangeDuration(0L);
        //关闭 Item 的改变动画
        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        sortIcon = findViewById(R.id.img_sort);
        findViewById(R.id.ll_sort).setOnClickListener(this);

        initSortPopup();
        // This activity serves as both the context and the callback for share results.
        shareHelper = ShareManager.getInstance();
        shareHelper.init(this, this);
        shareHelper.initShareAction();
        postDialog = new LoadingDialog(this);
        postDialog.setMessage("正在回帖...");
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("加载中...");
    }

    @Override
    protected void initData() {
        requestHelper.request(ApiPaths.GET_COMMUNITY_TOPIC_BY_ID, postId);
        requestHelper.request(ApiPaths.GET_TOPICS_REPLY, UserManager.token, postId, sortOrder, replyPage);
    }

    @Override
    protected void initView() {

    }

    private int likeCount;

    @Override
    protected void initExtra() {
        levelView.setText("lv:" + gradeObject.optString("grade"));
        JSONObject user = postData.optJSONObject("user");
        replyCountView.setText(postData.optString("replyCount"));
        viewCountView.setText(postData.optString("pViews"));
        likeCount = postData.optInt("likes");
        pushCountView.setText(likeCount + "");
        if (1 == postData.optInt("isLike")) {
            animateSelect(pushGoodButton, true);
            topPushIcon.setBackgroundResource(R.mipmap.pushgood_un);
        }
        if (1 == postData.optInt("isEnshrine")) {
            animateSelect(collectButton, true);
            topCollectIcon.setBackgroundResource(R.mipmap.social_collect);

        }


        nameView.setText(user.optString("nickname"));
        dateView.setText(postData.optString("ago"));
        postTitleView.setText(postData.optString("tittle"));
        com.bumptech.glide.Glide.with(context).
                load( user.optString("icon")).placeholder(R.mipmap.default_head).centerCrop().into(headerImage);
        if (1 == postData.optInt("official")) {
            loadOfficialContent();
        }else {
            bindImages();
        }
        try {
            shareSummary = new JSONObject(postData.optString("summary")).
                    optString("text");
            shareTitle = postData.optString("tittle");
        } catch (Exception e) {
        }
        //最后隐藏empty View
        emptyView.setVisibility(View.INVISIBLE);
    }



    /**
     * Shows a user post: plain text content, and the "images" field parsed as a JSON array whose
     * entries 0 to 3 load into the four image views. If the array cannot be parsed, the error is
     * printed and the images stay hidden.
     */
    protected void bindImages(){
        try {
            webView.setVisibility(View.GONE);
            userSocialView.setVisibility(View.VISIBLE);
            ImageView current = null;
            userContentView.setText(postData.optString("content"));
            String imagesText = postData.optString("images");
            JSONArray imagesList = new JSONArray(imagesText);

            for (int i = 0; i < imagesList.length(); i++) {
                switch (i) {
                    case 0:
                        current = imageView1;
                        break;
                    case 1:
                        current = imageView2;
                        break;
                    case 2:
                        current = imageView3;
                        break;
                    case 3:
                        current = imageView4;
                        break;
                    default:
                        break;
                }
                current.setVisibility(View.VISIBLE);

                com.bumptech.glide.Glide.with(context).load(imagesList.optString(i))
                        .placeholder(R.mipmap.empty_img).centerCrop().into(current);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Clears paused so responses that arrive from now on are handled.
        paused = false;
        // Photo results, from PhotoPicker's request code or 666 with RESULT_OK, start compression
        // at index 0. Any other result with data goes to the share handler.
        boolean isPic = (requestCode == PhotoPicker.REQUEST_CODE || requestCode == 666) && resultCode == RESULT_OK;
        if (isPic) {
            if (data != null) {
                ArrayList<String> selectedPhotos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                Log.d("photos", selectedPhotos.get(0)+ "," + Uri.parse(selectedPhotos.get(0)));
                compressing = true;
                compressAndAdd(selectedPhotos, 0);
            }
            Log.e("failedImgG","------------------------");
        } else {
            if (data != null) {
                shareHelper.handleActivityResult(requestCode, resultCode, data);
            }
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_pushgood:
                // A post that is already liked only shows a toast; otherwise the like request runs
                // and onSuccess shows the result.
                if (pushGoodButton.isSelected()) {
                    ToastUtils.showToast(activity, "已点赞");
                } else {
                    if (checkProfileComplete()) {
                        requestHelper.request(ApiPaths.LIKE, UserManager.token, postId);
                    }
                }

                break;
            case R.id.img_public_left:
            finish();
            break;
            case R.id.ll_sort:
                showSortPopup(sortIcon);
                break;
            case R.id.img_share:
                // Sharing needs a login token. Without one the login screen opens; with one, a
                // bottom dialog whose items route back to this method is shown.
                if (StringUtils.isEmpty(UserManager.token)) {
                    Intent intent  = new Intent(activity, LoginNewActivity.class);
                    startActivity(intent);
                    ToastUtils.showToast(activity, "请先登录!");
                } else {
                    shareDialog = new BottomDialog(context);
                    shareDialog.showDialog(R.layout.dialog_share,
                            new BottomDialog.ViewCallback() {
                                @Override
                                public void onViewReady(View view) {
                                    view.findViewById(R.id.tv_canceldialog).setOnClickListener(SocialDetailActivity.this);
                                    view.findViewById(R.id.ll_qq).setOnClickListener(SocialDetailActivity.this);
                                    view.findViewById(R.id.ll_zone).setOnClickListener(SocialDetailActivity.this);
                                    view.findViewById(R.id.ll_wechat).setOnClickListener(SocialDetailActivity.this);
                                    view.findViewById(R.id.ll_firends).setOnClickListener(SocialDetailActivity.this);
                                }
                            });
                    shareDialog.show();

                }
                break;
            case R.id.img_collect:
                if (checkProfileComplete()) {
                    requestHelper.request(ApiPaths.ENSHRINE, UserManager.token, postId);
                }
                break;
            case R.id.tv_write:
                // Opens the edit bar for a reply to the post and shows the toggle for the picture
                // area.
                if (checkProfileComplete()) {
                    editLayout.setVisibility(View.VISIBLE);
                    uneditLayout.setVisibility(View.GONE);
                    showContentView.setVisibility(View.VISIBLE);
                    contentEdit.setHint("回复楼主");
                    showKeyboard();
                }
                break;
            case R.id.img_showcontent:
                if (imageContainer.isShown()) {
                    imageContainer.setVisibility(View.GONE);
                }else {
                    imageContainer.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_replay:
                // Without text or pictures, the target goes back to the post and nothing is sent.
                replyContentText = contentEdit.getText().toString().trim();
                if (StringUtils.isEmpty(replyContentText) && imageCount <= 0) {
                    parentReplyId = "";
                    topicId = postId;
                    replyUserId = postId;
                    ToastUtils.showToast(activity,"回帖内容不能为空哦~");
                    break;
                }
                // An empty parentReplyId means the reply goes to the post, so both ids are reset
                // to postId.
                if (StringUtils.isEmpty(parentReplyId)) {
                    parentReplyId = "";
                    topicId = postId;
                    replyUserId = postId;
                }
                // For a user status of 4, the input is cleared and closed and a warning dialog is
                // shown instead of sending.
                if (UserManager.getInstance().getStatus() == 4) {
                    parentReplyId = "";
                    KeyboardUtils.hideKeyboard(nameView);
                    editLayout.setVisibility(View.GONE);
                    uneditLayout.setVisibility(View.VISIBLE);
                    contentEdit.setText("");
                    new AlertDialog.Builder(activity).setTitle("警告")
                    .setMessage("您的账号存在违规行为,暂停发言,发帖功能!" + "详细规则请参考社区置顶贴<社区规范>\n" + "如有疑问请咨询客服!")
                    .setPositiveButton("确定", null)
                    .setNegativeButton("取消", null)
                    .create()
                    .show();
                    break;
                }
                if (canSubmit) {
                    // Nothing is sent while photos are still compressing.
                    if (compressing) {
                        ToastUtils.showToast(activity, "图片压缩中...");
                        break;
                    }
                    postDialog.show();

                    if (imageItems.size() == 0) {
                        // With no images the list is closed straight away, giving
                        // {"text":"","images":[]}. canSubmit stays clear until the request's result.
                        canSubmit = false;
                        imagesJson += "]}";
                        String content = "{\"text\":" + "\"\",";
                        content += imagesJson;
                        requestHelper.request(ApiPaths.REPLY, UserManager.token, replyContentText, parentReplyId, topicId, replyUserId, content);
                    } else {
                        // Each unfinished uploader clears canSubmit and requests a token to upload
                        // again. uploadSuccess ends up holding only the last uploader's state, but
                        // submitReply also checks canSubmit, which any unfinished item has
                        // cleared. When the wait path breaks out, the final showImage callback
                        // sends the reply instead.
                        boolean uploadSuccess = false;
                        for (int i = 0; i < imageItems.size(); i++) {
                            ImageUploader imageUploader = imageItems.get(i);
                            uploadSuccess = imageUploader.isUploadSuccess();
                            if (!uploadSuccess) {
                                canSubmit = false;
                                imageUploader.requestToken("");
                            }
                        }
                        uploadPending = true;
                        if (!uploadSuccess) {
                            break;
                        }
                        submitReply();
                    }


                    // Reached only when the send went out here. The wait path breaks out before
                    // this line, which keeps parentReplyId for the later submitReply.
                    parentReplyId = "";
                    KeyboardUtils.hideKeyboard(headerImage);
                }


                break;
            case R.id.img_add:
                openPhotoPicker(imageCount);
                break;
            case R.id.ll_qq:
                // Each share item passes the platform, a link carrying postId, the app icon, and
                // the title and summary from initExtra.
                if (shareHelper != null){
                    shareHelper.share(SHARE_MEDIA.QQ,
                            "https://www.app.example/app/share.html?id=" + postId,
                            R.mipmap.qianniaoxianjindai, shareTitle, shareSummary);
                }
                break;
            case R.id.ll_zone:
                if (shareHelper != null){
                    shareHelper.share(SHARE_MEDIA.QZONE,
                            "https://www.app.example/app/share.html?id=" + postId,
                            R.mipmap.qianniaoxianjindai, shareTitle, shareSummary);
                }
                break;
            case R.id.ll_wechat:
                if (shareHelper != null){
                    shareHelper.share(SHARE_MEDIA.WEIXIN,
                            "https://www.app.example/app/share.html?id=" + postId,
                            R.mipmap.qianniaoxianjindai, shareTitle, shareSummary);
                }
                break;
            case R.id.ll_firends:
                if (shareHelper != null){
                    shareHelper.share(SHARE_MEDIA.WEIXIN_CIRCLE,
                            "https://www.app.example/app/share.html?id=" + postId,
                            R.mipmap.qianniaoxianjindai, shareTitle, shareSummary);
                }
                break;
            case R.id.tv_canceldialog:
                shareDialog.dismiss();
                break;
            case R.id.ll_sort_up:
                // Sort up sets order 1 and sort down sets order 0; both reload from page 1.
                sortOrder = 1;
                sortReplies();
                break;
            case R.id.ll_sort_dowm:
                sortOrder = 0;
                sortReplies();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (editLayout.getVisibility() == View.VISIBLE) {
                topicId = postId;
                replyUserId = postId;
                KeyboardUtils.hideKeyboard(editLayout);
                //隐藏底部
                editLayout.setVisibility(View.GONE);
                uneditLayout.setVisibility(View.VISIBLE);
                imageContainer.setVisibility(View.GONE);
                contentEdit.setText("");
            } else {
                finish();
            }
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes permission results on to PermissionGen.
        kr.co.namee.permissiongen.PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        paused = false;
        super.onResume();

    }

    @Override
    protected void onStop() {
        super.onStop();
        paused = true;
        TaskManager.getInstance().cancelAll();

    }

    /**
     * Marks the next reply response for appending, moves to the next page, and calls initData,
     * which also requests the post again.
     */
    private class LoadMoreListener implements com.chad.library.adapter.base.BaseQuickAdapter.RequestLoadMoreListener{
        @Override
        public void onLoadMoreRequested() {
            loadingMore = true;
            replyPage +=1;
            initData();
        }
    }
}
