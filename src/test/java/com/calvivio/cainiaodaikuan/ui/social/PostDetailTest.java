/*
 * Drives SocialDetailActivity under Robolectric against the test API server that SocialTest starts
 * for each test. Each test seeds posts and replies over HTTP, opens the detail screen for one post
 * id through open, and clicks its views. It then checks the screen (toasts, adapter rows, started
 * intents, dialogs) and the server's state, read back with post. open must run before detail or
 * replies are used. Work on the screen finishes asynchronously, so checks that follow a click wait
 * in await until their condition holds.
 */
package com.calvivio.cainiaodaikuan.ui.social;

import static com.calvivio.cainiaodaikuan.testutil.TestServer.get;
import static com.calvivio.cainiaodaikuan.testutil.TestServer.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.adapter.ReplyAdapter2;
import com.calvivio.cainiaodaikuan.bean.ReplayBean;
import com.calvivio.cainiaodaikuan.config.UserManager;
import com.calvivio.cainiaodaikuan.ui.activity.PicActivity;
import com.calvivio.cainiaodaikuan.ui.activity.socialactivity.SocialDetailActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

public class PostDetailTest extends SocialTest {

    /**
     * Set by open and valid only after it; each test opens its own activity.
     */
    protected SocialDetailActivity detail;
    /**
     * The adapter of the recylerv list, cast to the BaseQuickAdapter stub so tests can read its
     * data and items.
     */
    protected BaseQuickAdapter replies;

    /**
     * Passes the post id in the "id" extra and runs the activity through setup; replies is read
     * right afterwards, so it is whatever adapter the list holds once setup returns.
     */
    protected void open(String postId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SocialDetailActivity.class).putExtra("id", postId);
        detail = Robolectric.buildActivity(SocialDetailActivity.class, intent).setup().get();
        replies = (BaseQuickAdapter) ((RecyclerView) detail.findViewById(R.id.recylerv)).getAdapter();
    }

    /**
     * Reads one field of the post as the server holds it now, so counters reflect only what
     * reached the server; the tests compare them as strings.
     */
    protected String topic(String id, String field) throws Exception {
        return post("user/getCommunityTopicById", "id", id).getString(field);
    }

    @Test
    public void detailLikesCollectsSortsAndPagesRepliesAndShares() throws Exception {
        // The post belongs to a second account, so the signed-up user 小明 likes and collects
        // someone else's post.
        String other = signUp("13700000002", "小红").getString("token");
        String postId = publish(other, "第一个帖子标题");
        // Twelve replies, two more than the ten the first load is expected to show, so a second
        // page is needed.
        for (int i = 1; i <= 12; i++) {
            reply(other, postId, postId, "回复" + i, "");
        }
        open(postId);
        TextView title = detail.findViewById(R.id.tv_title);
        // The title and the replies arrive separately, so both are waited for before anything is
        // asserted.
        await(() -> replies.getData().size() == 10 && title.getText().length() > 0);
        assertEquals("第一个帖子标题", title.getText().toString());
        // By default the oldest reply comes first: 回复1 was seeded first.
        assertEquals("回复1", ((ReplayBean) replies.getItem(0)).getObj().optString("content"));

        detail.findViewById(R.id.img_pushgood).performClick();
        await(() -> "点赞成功!".equals(ShadowToast.getTextOfLatestToast()));
        // The toast alone does not prove the like was stored, so the server count is checked as
        // well.
        assertEquals("1", topic(postId, "likes"));
        // Two seconds of main-looper time pass before the selected state is checked, so anything
        // the like posted with a delay has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(detail.findViewById(R.id.img_pushgood).isSelected());

        detail.findViewById(R.id.img_collect).performClick();
        await(() -> "收藏成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", topic(postId, "enshrines"));

        // The sort control opens a PopupWindow; its ll_sort_dowm entry turns the order around, so
        // the newest reply, 回复12, moves to the top.
        detail.findViewById(R.id.ll_sort).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_sort_dowm).performClick();
        await(() -> "回复12".equals(((ReplayBean) replies.getItem(0)).getObj().optString("content")));
        RecyclerView list = detail.findViewById(R.id.recylerv);
        // Scrolling to the last row brings the load-more row into view; in the stub adapter,
        // binding that row posts onLoadMoreRequested, which fetches the remaining two replies (10
        // + 2 = 12).
        list.scrollToPosition(replies.getItemCount() - 1);
        await(() -> replies.getData().size() == 12);

        // Share opens a dialog; its ll_wechat entry starts a chooser intent instead of another
        // app.
        detail.findViewById(R.id.img_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_wechat).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(detail).getNextStartedActivity().getAction());
        // The share count may reach the server after the chooser starts, so it is polled; topic
        // throws checked exceptions, which BooleanSupplier cannot, so they are rethrown as
        // AssertionError.
        await(() -> {
            try {
                return "1".equals(topic(postId, "shares"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void aReplyWithPicturesIsSentOnceTheRemainingOnesAreUploaded() throws Exception {
        String postId = publish(token, "带图回复的帖子");
        open(postId);
        // Waits for empty_view to leave the VISIBLE state, so the first load has finished before
        // the reply box is used.
        await(() -> detail.findViewById(R.id.empty_view).getVisibility() != android.view.View.VISIBLE);
        detail.findViewById(R.id.tv_write).performClick();
        detail.findViewById(R.id.img_add).performClick();
        // img_add starts a picker activity; the test answers it directly with two PNG paths under
        // the SELECTED_PHOTOS extra.
        Intent picker = shadowOf(detail).getNextStartedActivity();
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(picture(detail, "3366CC"), picture(detail, "CC6633")));
        shadowOf(detail).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", paths));
        ViewGroup pictures = detail.findViewById(R.id.ll_addimg);
        // One child view per chosen picture in ll_addimg.
        assertEquals(2, pictures.getChildCount());
        // the first picture is taken out again before anything was uploaded
        pictures.getChildAt(0).findViewById(R.id.img_cancel1).performClick();
        // Removal goes through a confirmation dialog, and only its tv_delete entry removes the
        // picture.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
        assertEquals(1, pictures.getChildCount());

        ((TextView) detail.findViewById(R.id.content_edit)).setText("带一张图的回复");
        detail.findViewById(R.id.tv_replay).performClick();
        await(() -> "回帖成功!".equals(ShadowToast.getTextOfLatestToast()));
        // The newest reply is record 0; its images field is itself a JSON array text, so it is
        // parsed again.
        JSONObject sent = post("user/getTopicsReply", "id", postId).getJSONArray("records").getJSONObject(0);
        assertEquals("带一张图的回复", sent.getString("content"));
        JSONArray images = new JSONArray(sent.getString("images"));
        assertEquals(1, images.length());
        // The stored URL must serve data, so the remaining picture was really uploaded before the
        // reply was sent.
        assertTrue(get(images.getString(0)).length > 0);
        // The sent reply also appears in the list without reopening the screen.
        await(() -> replies.getData().size() == 1);
    }

    @Test
    public void aBannedAccountIsRefusedAReply() throws Exception {
        String postId = publish(token, "禁言用户的帖子");
        JSONObject me = post("user/getInfo", "token", token);
        // Only the local user gets status 4; the server account is unchanged, so any refusal comes
        // from the app's own check.
        UserManager.getInstance().updateUser(me.put("status", 4));
        open(postId);
        await(() -> detail.findViewById(R.id.empty_view).getVisibility() != android.view.View.VISIBLE);
        detail.findViewById(R.id.tv_write).performClick();
        ((TextView) detail.findViewById(R.id.content_edit)).setText("被拒绝的回复");
        detail.findViewById(R.id.tv_replay).performClick();
        // One second of main-looper time lets the alert dialog come up before it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The server has no reply for the post, so the refusal happened before any request.
        assertEquals(0, post("user/getTopicsReply", "id", postId).getJSONArray("records").length());
    }

    @Test
    public void aTappedReplyPictureOpensThePreviewAtThatPicture() throws Exception {
        String postId = publish(token, "回复里有图片");
        String first = server.baseUrl() + "img/8x8/3366CC.png";
        String second = server.baseUrl() + "img/8x8/CC6633.png";
        // The reply's content is a JSON text whose images array holds the two URLs in order.
        reply(token, postId, postId, "两张图", "{\"text\":\"\",\"images\":[\"" + first + "\",\"" + second + "\"]}");
        open(postId);
        RecyclerView list = detail.findViewById(R.id.recylerv);
        // The single reply is expected at adapter position 1, so the list has one row ahead of the
        // replies.
        await(() -> list.findViewHolderForAdapterPosition(1) != null);
        // img2 shows the second picture, so the preview must open at index 1 of the list.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img2).performClick();

        Intent preview = shadowOf(detail).getNextStartedActivity();
        assertEquals(PicActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(1, preview.getIntExtra("current", -1));
        // The preview gets the whole images array as JSON text, not just the tapped URL.
        assertEquals(new JSONArray().put(first).put(second).toString(), preview.getStringExtra("arr"));
    }

    @Test
    public void anAnswerToANestedReplyGoesIntoThatReplysThread() throws Exception {
        JSONObject other = signUp("13700000002", "小红");
        String postId = publish(token, "楼中楼回复的帖子");
        // 小红 writes the floor reply; 小明, the signed-up user, then answers inside its thread.
        String replyId = reply(other.getString("token"), postId, postId, "楼层回复", "");
        reply(token, replyId, replyId, "楼中楼", "");
        open(postId);
        RecyclerView list = detail.findViewById(R.id.recylerv);
        await(() -> list.findViewHolderForAdapterPosition(1) != null);
        // Tapping the nested reply's text prefills the box with an address to that nested reply's
        // author.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_content_first).performClick();
        TextView edit = detail.findViewById(R.id.content_edit);
        assertEquals("回复 小明 : ", edit.getText().toString());
        edit.append("同意");
        detail.findViewById(R.id.tv_replay).performClick();
        await(() -> "回帖成功!".equals(ShadowToast.getTextOfLatestToast()));

        // Record 0 of the thread is 小明's 楼中楼, so the new answer is record 1.
        JSONArray thread = post("user/getTopicsReply", "id", replyId).getJSONArray("records");
        assertEquals("回复 小明 : 同意", thread.getJSONObject(1).getString("content"));
        // it answers the nested reply (by 小明), not the reply it hangs under (by 小红)
        assertEquals(me.getInt("id"), thread.getJSONObject(1).getInt("replyToUserId"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void picturesThatFailOrAreTakenOutLeaveTheReplyFreeToBeSent() throws Exception {
        String postId = publish(token, "带图回复的帖子");
        open(postId);
        await(() -> detail.findViewById(R.id.empty_view).getVisibility() != View.VISIBLE);
        detail.findViewById(R.id.tv_write).performClick();
        detail.findViewById(R.id.img_add).performClick();
        File broken = new File(detail.getCacheDir(), "broken.jpg");
        // 500 KB of zero bytes, which is not an image; the empty file next to it has no content at
        // all.
        Files.write(broken.toPath(), new byte[500 * 1024]);
        File empty = new File(detail.getCacheDir(), "empty.png");
        empty.createNewFile();
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(broken.getPath(), empty.getPath(), picture(detail, "3366CC")));
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_PHOTOS", paths));
        ViewGroup pictures = detail.findViewById(R.id.ll_addimg);
        // Three paths go in but two pictures stay, and one failure is reported by the 图片压缩失败
        // toast.
        await(() -> pictures.getChildCount() == 2);
        assertEquals("图片压缩失败", ShadowToast.getTextOfLatestToast());

        ((TextView) detail.findViewById(R.id.content_edit)).setText("图片没发出去的回复");
        detail.findViewById(R.id.tv_replay).performClick();
        // The picture left at index 0 is the one whose upload fails after send, and its label
        // turns into 再次上传.
        TextView failed = pictures.getChildAt(0).findViewById(R.id.tv_send_failed);
        long uploaded = System.currentTimeMillis() + 1500; // the other picture's upload too
        await(() -> "再次上传".equals(failed.getText().toString()) && System.currentTimeMillis() > uploaded);
        // Removing from the last index first keeps index 0 pointing at the same child while the
        // loop runs.
        for (int i = 1; i >= 0; i--) { // the uploaded picture first
            pictures.getChildAt(i).findViewById(R.id.img_cancel1).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
        }
        // With both pictures gone, img_add shows again.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.img_add).getVisibility());
        // The second send goes through with the text only, so neither the failed upload nor the
        // removed pictures block it.
        detail.findViewById(R.id.tv_replay).performClick();
        await(() -> "回帖成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("图片没发出去的回复", post("user/getTopicsReply", "id", postId).getJSONArray("records").getJSONObject(0).getString("content"));
    }

    @Test
    public void aReplyWithoutAnImagesValueShowsNoPicturesInARowThatShowedSome() throws Exception {
        String postId = publish(token, "回复里有图片");
        reply(token, postId, postId, "一张图", "{\"text\":\"\",\"images\":[\"" + server.baseUrl() + "img/8x8/3366CC.png\"]}");
        // A real record from the server, so the row is bound from data in the shape the app
        // receives.
        JSONObject withPicture = post("user/getTopicsReply", "id", postId).getJSONArray("records").getJSONObject(0);
        ArrayList<ReplayBean> rows = new ArrayList<>();
        // The second row is a copy made through toString, so removing images from it leaves the
        // first row's object untouched.
        for (JSONObject obj : Arrays.asList(withPicture, new JSONObject(withPicture.toString()))) {
            ReplayBean bean = new ReplayBean();
            bean.setObj(obj);
            rows.add(bean);
        }
        rows.get(1).getObj().remove("images");
        ReplyAdapter2 adapter = new ReplyAdapter2(R.layout.ac_socialreplayre_adapter, rows);
        adapter.setup(null, "", null);
        // One view holder bound twice with different rows, as when a recycled row is reused, so
        // anything the first bind showed stays unless the second bind hides it.
        BaseViewHolder row = adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.getView(R.id.img_contant).getVisibility());
        adapter.bindViewHolder(row, 1);
        // Without an images value the picture area is hidden, not left as the first bind set it.
        assertEquals(View.GONE, row.getView(R.id.img_contant).getVisibility());
    }
}
