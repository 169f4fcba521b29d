/*
 * Shows one community post as a list header with its replies below it, and lets the user reply to
 * the post or to a single reply. initParams must build the reply adapter before initListener
 * attaches it to the list. initListener builds every view and the loading dialog. initData then
 * asks for the first page of replies and for the post itself. Each response comes back through
 * onSuccess, which picks a branch by url. The reply target fields are set by the adapter callback
 * or by the reply button, and they are read when onClick sends a REPLY request.
 */
package com.calvivio.cainiaodaikuan.ui.activity.socialactivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.utils.module.StringUtils;
import com.utils.module.toast.KeyboardUtils;
import com.utils.module.toast.ToastUtils;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.adapter.ReplyAdapter;
import com.calvivio.cainiaodaikuan.config.UserManager;
import com.calvivio.cainiaodaikuan.net.ApiPaths;
import com.calvivio.cainiaodaikuan.ui.activity.PicActivity;
import com.calvivio.cainiaodaikuan.ui.activity.SupplementNewActivity;
import com.calvivio.cainiaodaikuan.ui.base.BaseActivity;
import com.calvivio.cainiaodaikuan.view.circleimg.CircularImage;
import com.calvivio.cainiaodaikuan.view.et.ContainsEmojiEditText;
import com.calvivio.cainiaodaikuan.view.swiperefresh.RefreshLayout;
import widget.dialog.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialReplayActivity extends BaseActivity {


    /**
     * Holds the inflated post header first, then the rows supplied by commentAdapter.
     */
    private ListView listView;
    private ReplyAdapter commentAdapter;
    private TextView usernameView, floorView, dateView, replyContentView;
    private CircularImage headerImage;
    private View unEditLayout, editLayout;
    private View headerLayout;
    private ContainsEmojiEditText contentEdit;
    /**
     * All reply records loaded so far. A page-1 response replaces this array, and a load-more
     * response appends to it.
     */
    private JsonArray recordArray;
    /**
     * An empty parentReplyId means the reply targets the post itself rather than a specific reply.
     */
    private String postId, parentId, parentReplyId = "";
    /**
     * The last page merged into recordArray. Load-more asks for page + 1, and page only moves
     * forward once that response has records.
     */
    private int page = 1;
    /**
     * Marks the next reply-list response as appended rather than replacing the list.
     */
    private boolean isLoadingMore;
    /**
     * replyPostId and replyUserId are sent with parentReplyId in the REPLY request. They fall back
     * to postId whenever parentReplyId is empty.
     */
    private String replyPostId;
    private String replyUserId;
    private LoadingDialog loadingDialog;
    private RefreshLayout replyRefreshLayout;
    private View imageContainer;
    private ImageView image1, image2, image3, image4;
    /**
     * The post's image URLs, kept so that a tapped thumbnail can pass the whole list to
     * PicActivity.
     */
    private JSONArray imageArray;
    /**
     * Set in onStop and cleared in onResume. While it is true, onSuccess drops responses so views
     * are not updated; dropped responses are not replayed later.
     */
    private boolean isStopped = false;

    @Override
    protected int getLayoutId() {
        return R.layout.ac_socialdetailreplay;
    }

    @Override
    protected void initParams() {
        // Reads the post id from the "id" extra. Nothing checks for a missing extra here.
        postId = getIntent().getExtras().getString("id");
        commentAdapter = new ReplyAdapter(activity, new ReplyAdapter.ReplyCallback() {

            @Override
            public void onReply(String userId, String nickname, String replyName, String replyItemId) {
                // With no nickname, the user is sent to complete their profile and the reply
                // target is left unchanged.
                if (checkProfileComplete()) {
                    // 开始回复
                    parentReplyId = userId;
                    // The replied user's id becomes parentReplyId; replyPostId stays this screen's
                    // post id.
                    SocialReplayActivity.this.replyPostId = SocialReplayActivity.this.postId;
                    SocialReplayActivity.this.replyUserId = replyItemId;
                    editLayout.setVisibility(View.VISIBLE);
                    unEditLayout.setVisibility(View.GONE);
                    String content = "";
                    // The "回复 name : " prefix is added unless the reply's id is the post id.
                    // The cursor then goes after the prefix, or to 0 when there is none.
                    if (!SocialReplayActivity.this.postId.equals(replyItemId)) {
                        // Example: replying to a user whose nickname is Tom puts "回复 Tom : " in
                        // the box, and the cursor goes to index 10, just after the prefix.
                        contentEdit.setIsResetText(true);
                        content = "回复 " + nickname + " : ";
                        contentEdit.setText(content);
                    }
                    showKeyboard();
                    contentEdit.setSelection(content.length());
                }
            }


        });
    }

    /**
     * Focus is enabled and requested before the keyboard call so the soft input binds to
     * contentEdit. toggleSoftInput toggles the keyboard, so if it is already up, this call hides
     * it.
     */
    private void showKeyboard() {
        contentEdit.setFocusable(true);
        contentEdit.setFocusableInTouchMode(true);
        contentEdit.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.toggleSoftInput(0,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    // 判断用户是否完善资料
    private boolean checkProfileComplete() {
        // Profile completeness here means only a non-empty nickname.
        if (TextUtils.isEmpty(UserManager.getInstance().getNickname())) {
            ToastUtils.showToast(activity, "请先完善账号信息");
            startActivity(new Intent(activity, SupplementNewActivity.class));
            return false;
        } else {
            return true;
        }

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initExtra() {

    }

    @Override
    protected void initListener() {
        // The header is inflated without a parent, so its widgets must be found through view. The
        // list, editor and thumbnails are looked up in the activity's own layout instead.
        View view = View.inflate(activity, R.layout.ac_detailsocial, null);
        headerLayout = view.findViewById(R.id.ll_headv);
        headerLayout.setOnClickListener(this);
        titleView.setText("帖子回复");
        listView = (ListView) findViewById(R.id.lv_content);
        contentEdit = (ContainsEmojiEditText) findViewById(R.id.content_edit);
        findViewById(R.id.tv_public_right).setOnClickListener(this);
        usernameView = (TextView) view.findViewById(R.id.tv_username);
        floorView = (TextView) view.findViewById(R.id.tv_floor);
        dateView = (TextView) view.findViewById(R.id.tv_date);
        replyContentView = (TextView) view.findViewById(R.id.tv_needs);
        headerImage = (CircularImage) view.findViewById(R.id.img_header);
        // The header is added before setAdapter, because older ListView versions do not allow a
        // header to be added after an adapter is set.
        listView.addHeaderView(view);
        listView.setAdapter(commentAdapter);
        unEditLayout = findViewById(R.id.ll_unedit);
        editLayout = findViewById(R.id.ll_edit);
        findViewById(R.id.tv_replay).setOnClickListener(this);
        unEditLayout.setOnClickListener(this);

        replyRefreshLayout = (RefreshLayout) contentView.findViewById(R.id.swipe_container);
        // 顶部刷新的样式
        replyRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        // 下拉刷新
        replyRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Posting with no delay moves the work out of the listener callback onto the next
                // message-loop pass. The refresh resets to page 1 and reloads both the replies and
                // the post.
                replyRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isLoadingMore = false;
                        replyRefreshLayout.setRefreshing(true);
                        page = 1;
                        initData();
                    }
                }, 0);
            }
        });
        // 加载更多
        replyRefreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                replyRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        replyRefreshLayout.setLoading(true);
                        isLoadingMore = true;
                        // Asks for the page after the last merged one. Example: with page 2 this
                        // requests page 3, and page becomes 3 only when records arrive.
                        requestHelper.request(ApiPaths.GET_TOPICS_REPLY, UserManager.token, postId, 1, page + 1);
                    }
                }, 0);
            }
        });
        image1 = (ImageView) findViewById(R.id.img1);
        image2 = (ImageView) findViewById(R.id.img2);
        image3 = (ImageView) findViewById(R.id.img3);
        image4 = (ImageView) findViewById(R.id.img4);
        image1.setOnClickListener(this);
        image2.setOnClickListener(this);
        image3.setOnClickListener(this);
        image4.setOnClickListener(this);
        imageContainer = findViewById(R.id.img_contant);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("加载中...");
        // The dialog stays up until the post response arrives in onSuccess. A reply-list response
        // does not dismiss it.
        loadingDialog.show();
    }

    @Override
    protected void initData() {
        // The two requests are independent, and onSuccess handles them in whatever order they
        // return. The reply list uses the current page, so a refresh must set page to 1 first.
        requestHelper.request(ApiPaths.GET_TOPICS_REPLY, UserManager.token, postId, 1, page);
        requestHelper.request(ApiPaths.GET_COMMUNITY_TOPIC_BY_ID, postId);
    }

    @Override
    public void onSuccess(String url, JSONObject result) throws JSONException {
        // The base handler runs first, and only for responses that are not dropped.
        if (!isStopped) {
            super.onSuccess(url, result);
            JSONObject data = result.optJSONObject("data");
            if (ApiPaths.GET_COMMUNITY_TOPIC_BY_ID.equals(url)) {
                // Dismissal is tied to the post response only. A refresh that re-requests the post
                // finds the dialog already closed.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // 绑定帖子数据
                parentId = data.optString("parentId");
                // A parentId of "0" means the post has no parent, so its own id is used. Example:
                // parentId "0" with id "57" stores "57", which tv_public_right then opens in
                // SocialDetailActivity.
                if ("0".equals(parentId)) {
                    parentId = data.optString("id");
                }
                JSONObject jsonUser = data.optJSONObject("user");
                usernameView.setText(jsonUser.optString("nickname"));
                floorView.setText(data.optString("floor") + "楼");
                dateView.setText(data.optString("replyAgo"));
                String contentText = data.optString("content");
                if (StringUtils.isEmpty(contentText)) {
                    replyContentView.setVisibility(View.GONE);
                } else {
                    replyContentView.setText(contentText);
                }
                Glide.with(this.context).load(jsonUser.optString("icon"))
                        .placeholder(R.mipmap.default_head).centerCrop().into(headerImage);
                String images = data.optString("images");
                // images arrives as a JSON array encoded inside a string, so it is parsed a second
                // time here. A malformed value throws JSONException out of onSuccess.
                imageArray = new JSONArray(images);
                ImageView imageView = null;
                for (int i = 0; i < imageArray.length(); i++) {
                    switch (i) {
                        case 0:
                            // The container is shown only when at least one image exists. Each
                            // thumbnail is shown in index order, so three images show img1 to
                            // img3.
                            imageContainer.setVisibility(View.VISIBLE);
                            imageView = image1;
                            break;
                        case 1:
                            imageView = image2;
                            break;
                        case 2:
                            imageView = image3;
                            break;
                        case 3:
                            imageView = image4;
                            break;
                    }
                    imageView.setVisibility(View.VISIBLE);
                    Glide.with(this.context).load(imageArray.optString(i))
                            .placeholder(R.mipmap.empty_img).centerCrop().into(imageView);
                }

            } else if (ApiPaths.GET_TOPICS_REPLY.equals(url)) {
                replyRefreshLayout.setLoading(false);
                replyRefreshLayout.setRefreshing(false);
                // The org.json data is re-parsed into a Gson tree because ReplyAdapter takes a
                // Gson JsonArray.
                JsonArray array = new JsonParser().parse(data.toString()).getAsJsonObject().getAsJsonArray("records");
                // An empty page keeps the current list and page and only ends load-more mode.
                // Asking again later requests the same next page.
                if (array.size() == 0) {
                    isLoadingMore = false;
                } else {
                    // 加载更多
                    if (isLoadingMore) {
                        recordArray.addAll(array);
                        isLoadingMore = false;
                        // page advances only after a non-empty append, so it always matches the
                        // last page actually merged.
                        page++;
                    } else {
                        recordArray = array;
                    }
                    commentAdapter.setData(recordArray);
                    commentAdapter.notifyDataSetChanged();
                }
            } else {
                ToastUtils.showToast(activity, "回帖成功");
                // Any response url other than the two above is treated as a finished REPLY, since
                // that is the only other request made here. The refresh that follows uses page 1
                // and isLoadingMore false, both set in onClick before sending, so it replaces the
                // list.
                editLayout.setVisibility(View.GONE);
                unEditLayout.setVisibility(View.VISIBLE);
                contentEdit.setText("");
                // 刷新回帖
                requestHelper.request(ApiPaths.GET_TOPICS_REPLY, UserManager.token, postId, 1, page);
            }
        }
    }

    @Override
    public void onFailure(String url, JSONObject obj, String msg) throws JSONException {
        super.onFailure(url, obj, msg);
        // Only a failed reply gets its own message. Failures of the list and post requests are
        // left to the base class.
        if (url.equals(ApiPaths.REPLY)) {
            ToastUtils.showToast(activity, "暂无法发布，请稍后再试!");
        }
    }

    @Override
    public void onClick(View v) {
        // intent stays null for buttons that only change the UI, so the bundle is used only by the
        // cases that open another screen.
        Intent intent = null;
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.ll_headv:
                unEditLayout.setVisibility(View.GONE);
                editLayout.setVisibility(View.VISIBLE);
                showKeyboard();
                break;
            case R.id.img_public_left:
                finish();
                break;
            case R.id.img1:
                intent = new Intent(context, PicActivity.class);
                // Every thumbnail passes the full image list and its own index, so PicActivity can
                // open at the tapped image.
                bundle.putString("arr", imageArray.toString());
                bundle.putInt("current", 0);
                break;
            case R.id.img2:
                intent = new Intent(context, PicActivity.class);
                bundle.putString("arr", imageArray.toString());
                bundle.putInt("current", 1);
                break;
            case R.id.img3:
                intent = new Intent(context, PicActivity.class);
                bundle.putString("arr", imageArray.toString());
                bundle.putInt("current", 2);
                break;
            case R.id.img4:
                intent = new Intent(context, PicActivity.class);
                bundle.putString("arr", imageArray.toString());
                bundle.putInt("current", 3);
                break;
            // 点击回帖
            case R.id.tv_replay:
                // Empty or whitespace-only content resets the target to the post itself before
                // rejecting the send. A stale reply target then cannot carry over to the next
                // attempt.
                String content = contentEdit.getText().toString().trim();
                if (StringUtils.isEmpty(content)) {
                    parentReplyId = "";
                    replyPostId = postId;
                    replyUserId = postId;
                    ToastUtils.showToast(activity, "回帖内容不能为空哦~");
                    return;
                } else {
                    // If no reply was chosen through the adapter, the post id fills both
                    // replyPostId and replyUserId.
                    if (StringUtils.isEmpty(parentReplyId)) {
                        parentReplyId = "";
                        replyPostId = postId;
                        replyUserId = postId;
                    }
                }
                // A status of 4 blocks posting. The editor is closed and its text cleared before
                // the warning dialog appears.
                if (UserManager.getInstance().getStatus() == 4) {
                    KeyboardUtils.hideKeyboard(editLayout);
                    editLayout.setVisibility(View.GONE);
                    unEditLayout.setVisibility(View.VISIBLE);
                    contentEdit.setText("");
                    new AlertDialog.Builder(activity)
                            .setTitle("警告")
                            .setMessage(
                                    "您的账号存在违规行为,暂停发言," + "发帖功能!"
                                            + "详细规则请参考社区置顶贴<社区规范>\n如有疑问请咨询客服!")
                            .setPositiveButton("确定", null)
                            .setNegativeButton("取消", null).create()
                            .show();
                    return;
                }
                // These are set before sending so that the refresh in the REPLY success branch
                // loads page 1 and replaces the list.
                isLoadingMore = false;
                page = 1;
                requestHelper.request(ApiPaths.REPLY, UserManager.token, content, parentReplyId, replyPostId, replyUserId, "");
                // Clearing this after the send makes the next reply target the post again, unless
                // onReply picks a new target first.
                parentReplyId = "";
                KeyboardUtils.hideKeyboard(headerImage);
                break;
            case R.id.ll_unedit:
                unEditLayout.setVisibility(View.GONE);
                editLayout.setVisibility(View.VISIBLE);
                showKeyboard();
                break;
            case R.id.tv_public_right:
                // parentId is only set once the post response has arrived, and before that it is
                // null here.
                bundle.putString("id", parentId);
                intent = new Intent(activity, SocialDetailActivity.class);
                break;
        }
        if (intent != null) {
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes an open editor and discards its text. Only when the editor is
            // closed does Back finish the activity.
            if (editLayout.getVisibility() == View.VISIBLE) {
                KeyboardUtils.hideKeyboard(editLayout);
                editLayout.setVisibility(View.GONE);
                unEditLayout.setVisibility(View.VISIBLE);
                contentEdit.setText("");
            } else {
                finish();
            }
            // Back is handled in both branches, and false is returned instead of passing the event
            // to super.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        // Cleared before super.onResume, so responses that arrive from then on update the views
        // again.
        isStopped = false;
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStopped = true;
    }
}
