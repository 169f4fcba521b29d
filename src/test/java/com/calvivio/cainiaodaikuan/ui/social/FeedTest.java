/*
 * Exercises the main screen's community tab and the post-writing screen against the stub server.
 * openFeed and openLoanCategory bring MainActivity to the community fragment and keep its view,
 * list and adapter in fields. The tests then drive those fields by clicking categories, scrolling
 * to load more pages and tapping rows. The writing tests build SocialPublishActivity directly and
 * feed it pictures through a faked photo-picker result. They then check what the server stored, or
 * what the screen does when a picture cannot be uploaded or compressed.
 */
package com.calvivio.cainiaodaikuan.ui.social;

import static com.calvivio.cainiaodaikuan.testutil.TestServer.post;
import static com.calvivio.cainiaodaikuan.testutil.TestServer.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.adapter.SocialItemAdapter;
import com.calvivio.cainiaodaikuan.bean.SocialItemBean;
import com.calvivio.cainiaodaikuan.config.UserManager;
import com.calvivio.cainiaodaikuan.net.ApiPaths;
import com.calvivio.cainiaodaikuan.ui.activity.MainActivity;
import com.calvivio.cainiaodaikuan.ui.activity.SupplementNewActivity;
import com.calvivio.cainiaodaikuan.ui.activity.productdetail.ProductDetailActivity;
import com.calvivio.cainiaodaikuan.ui.activity.socialactivity.SocialDetailActivity;
import com.calvivio.cainiaodaikuan.ui.activity.socialactivity.SocialPublishActivity;
import com.calvivio.cainiaodaikuan.ui.fragment.SocialFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

public class FeedTest extends SocialTest {

    private MainActivity main;
    private View feed;
    private RecyclerView list;
    private BaseQuickAdapter posts;

    /** The community tab of the main screen, showing the loan category with its first page loaded. */
    private void openLoanCategory() {
        openFeed();
        feed.findViewById(R.id.ll_loan).performClick();
        // The loan category's first page holds six posts; tests that publish more than six page on
        // with loadMore.
        await(() -> posts.getData().size() == 6);
    }

    /** The community tab of the main screen, showing its first category, the official one. */
    private void openFeed() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> main.findViewById(R.id.rl_main_banner).isShown()); // the home pop-up covers the tabs
        main.findViewById(R.id.img_cancel_main_banner).performClick();
        main.findViewById(R.id.ll_social).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((ViewPager) main.findViewById(R.id.viewpager)).computeScroll(); // the frame that ends the pager's scroll
        // The fragment is found by its type among those the support manager holds. If none
        // matches, feed stays null and the next line throws.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SocialFragment) {
                feed = fragment.getView();
            }
        }
        list = feed.findViewById(R.id.recylerv);
        posts = (BaseQuickAdapter) list.getAdapter();
        await(() -> ((ViewGroup) feed.findViewById(R.id.ll_top_container)).getChildCount() == 2);
    }

    private String title(int row) {
        return ((SocialItemBean) posts.getItem(row)).getTittle();
    }

    private void loadMore(int rows) {
        // getItemCount also counts the list's header, so this position lies past the last post and
        // makes the list ask for the next page. rows is the total expected once that page has been
        // appended.
        list.scrollToPosition(posts.getItemCount() - 1);
        await(() -> posts.getData().size() == rows);
    }

    @Test
    public void theFeedShowsBannersCategoriesAndPagesAndOpensPostsAndTheWriteScreen() throws Exception {
        // Eight loan posts make a page of six and a second page of two. The single credit-card
        // post gives that category exactly one entry.
        for (int i = 1; i <= 8; i++) {
            publish(token, "贷款交流帖子" + i);
        }
        post("user/publishTopic", "token", token, "title", "信用卡的帖子", "text", "十个字以上的帖子正文内容",
                "category", "3", "content", "");
        openFeed();
        await(() -> posts.getData().size() == 2); // the official posts
        ListView pinned = feed.findViewById(R.id.lv_top);
        assertEquals(1, pinned.getCount());
        assertEquals("社区发帖须知", title(0).trim());
        feed.findViewById(R.id.ll_loan).performClick();
        await(() -> posts.getData().size() == 6);
        // The pinned list, which holds one entry under the official category, is empty under the
        // loan category.
        assertEquals(0, pinned.getCount());
        assertTrue(feed.findViewById(R.id.tv_loan).isSelected());
        // Post 8 was published last and comes first, so the feed lists the newest posts first.
        assertEquals("贷款交流帖子8", title(0).trim());
        loadMore(8);
        // img_top scrolls the list back to the top; the one second of looper time lets that scroll
        // end.
        feed.findViewById(R.id.img_top).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());

        // Child 0 is the header holding the category tabs, so child 1 is the first post and must
        // open posts.getItem(0).
        tap(list.getChildAt(1));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SocialDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(((SocialItemBean) posts.getItem(0)).getId(), opened.getStringExtra("id"));

        ViewPager banners = feed.findViewById(R.id.vp_top_mainfg);
        // Only the banner page whose left edge equals the pager's scroll offset is on screen, so
        // just that page is clicked.
        for (int i = 0; i < banners.getChildCount(); i++) {
            if (banners.getChildAt(i).getLeft() == banners.getScrollX()) {
                banners.getChildAt(i).performClick();
            }
        }
        opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("banner点击", opened.getStringExtra("eventName"));

        feed.findViewById(R.id.ll_credit).performClick();
        await(() -> posts.getData().size() == 1);
        assertEquals("信用卡的帖子", title(0).trim());

        // With the nickname cleared, the write button shows a toast and sends the user to complete
        // the profile instead of opening the writing screen.
        UserManager.getInstance().setNickname("");
        feed.findViewById(R.id.img_publish).performClick();
        assertEquals("请先完善账号信息", ShadowToast.getTextOfLatestToast());
        assertEquals(SupplementNewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrittenPostWithAPictureAppearsAtTheTopOfTheFeed() throws Exception {
        // Seven posts make a first page of six and a second of one, so the feed has paged before
        // the new post is written.
        for (int i = 1; i <= 7; i++) {
            publish(token, "贷款交流帖子" + i);
        }
        openLoanCategory();
        loadMore(7);
        feed.findViewById(R.id.img_publish).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SocialPublishActivity.class.getName(), started.intent.getComponent().getClassName());
        SocialPublishActivity write = Robolectric.buildActivity(SocialPublishActivity.class, started.intent).setup().get();
        ((EditText) write.findViewById(R.id.et_title)).setText("四个字的");
        ((EditText) write.findViewById(R.id.et_content)).setText("新帖子的正文有十个字以上");
        write.findViewById(R.id.tv_public_right).performClick();
        assertEquals("标题不能少于5个字", ShadowToast.getTextOfLatestToast());
        ((EditText) write.findViewById(R.id.et_title)).setText("我写的新帖子");
        write.findViewById(R.id.ll_loan).performClick();
        // ll_addtemp opens the photo picker. Its answer is faked by passing back the path of a
        // picture made by picture under SELECTED_PHOTOS.
        write.findViewById(R.id.ll_addtemp).performClick();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture(write, "3366CC"));
        shadowOf(write).receiveResult(shadowOf(write).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_PHOTOS", paths));
        write.findViewById(R.id.tv_public_right).performClick();
        // Sending uploads the picture and publishes the post asynchronously. The test therefore
        // waits for the screen to finish before it reads the result and the stored post.
        await(write::isFinishing);
        assertEquals(130, shadowOf(write).getResultCode());
        JSONObject published = post("user/getCommunityTopicById", "id", "10");
        assertEquals("我写的新帖子", published.getString("tittle"));
        assertEquals(1, new JSONArray(published.getString("images")).length());

        // back on the feed, which had loaded its second page
        shadowOf(main).receiveResult(started.intent, shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
        // The new post must end up as row 0, even though the feed had already loaded a second
        // page.
        await(() -> posts.getData().size() > 0 && "我写的新帖子".equals(title(0).trim()));

        list.scrollToPosition(0); // the tabs head the list
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView pinned = feed.findViewById(R.id.lv_top);
        // The pinned list follows the category: one entry under the official category, none under
        // credit, which also has no posts.
        feed.findViewById(R.id.ll_goverment).performClick();
        await(() -> pinned.getCount() == 1);
        feed.findViewById(R.id.ll_credit).performClick(); // no posts in this category
        await(() -> posts.getData().isEmpty());
        assertEquals(0, pinned.getCount());
    }

    @Test
    public void postsWithoutAPictureListOrAPlainTextSummaryAreListedWithoutOthersPictures() throws Exception {
        // The first summary is JSON with one image served by the stub server. The second is plain
        // text, and the third is JSON with text only.
        String picture = "{\"text\":\"一张图\",\"images\":[\"" + server.baseUrl() + "img/8x8/3366CC.png\"]}";
        ArrayList<SocialItemBean> items = new ArrayList<>();
        for (String summary : Arrays.asList(picture, "纯文字的摘要", "{\"text\":\"只有文字\"}")) {
            SocialItemBean item = new SocialItemBean();
            item.setTittle("帖子");
            item.setSummary(summary);
            item.setUser(new SocialItemBean.User());
            items.add(item);
        }
        SocialItemAdapter adapter = new SocialItemAdapter(null, items);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        BaseViewHolder row = adapter.createViewHolder(parent, adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.getView(R.id.ll_imgs).getVisibility());
        String[] texts = {"", "只有文字"};
        for (int i = 1; i <= 2; i++) { // the same row shows the next posts
            // The three positions share one view type, so rebinding the holder from row 0 is what
            // recycling would do. Each time the picture area must be hidden. A plain-text summary
            // must show nothing, and a JSON summary must show its text.
            assertEquals(adapter.getItemViewType(0), adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            assertEquals(View.GONE, row.getView(R.id.ll_imgs).getVisibility());
            assertEquals(texts[i - 1], ((TextView) row.getView(R.id.tv_summary)).getText().toString());
        }
    }

    @Test
    public void aFailedAnswerWithoutDataShowsTheFailure() throws Exception {
        openFeed();
        // A second local server on a free port answers every path with HTTP 200 and a body whose
        // code is 502 and which has no data. The request therefore succeeds at the HTTP level, but
        // the answer is a refusal.
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/", exchange -> {
            byte[] body = "{\"code\":502}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        gateway.start();
        // Every later request goes to this server until BASE changes again. The finally block
        // stops the server even when an assertion fails.
        ApiPaths.BASE = "http://127.0.0.1:" + gateway.getAddress().getPort() + "/";
        try {
            feed.findViewById(R.id.ll_loan).performClick();
            await(() -> feed.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
            assertEquals("加载失败,请检查网络状态!", ((TextView) feed.findViewById(R.id.tv_empty)).getText().toString());
        } finally {
            gateway.stop(0);
        }
    }

    /** The write screen as the feed opens it, with a title and the loan category chosen. */
    private SocialPublishActivity write(String content) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SocialPublishActivity.class).putExtra("id", "");
        SocialPublishActivity write = Robolectric.buildActivity(SocialPublishActivity.class, intent).setup().get();
        ((EditText) write.findViewById(R.id.et_title)).setText("我写的新帖子");
        ((EditText) write.findViewById(R.id.et_content)).setText(content);
        // ll_loan picks the loan category, and the title set above already meets the
        // five-character minimum.
        write.findViewById(R.id.ll_loan).performClick();
        return write;
    }

    private void pick(SocialPublishActivity write, String... paths) {
        write.findViewById(R.id.ll_addtemp).performClick();
        // The picker's started intent is answered with RESULT_OK and the given paths, so pick
        // works for any number of pictures, unreadable ones included.
        shadowOf(write).receiveResult(shadowOf(write).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Arrays.asList(paths))));
    }

    @Test
    public void aPostRefusedByTheServerIsSentAgainWithThePicturesAddedSinceAndItsTextIntact() throws Exception {
        // Builds 2001 copies of one character, one past the 2000 limit. The char array starts as
        // NUL characters, and replace turns each of them into that character.
        SocialPublishActivity write = write(new String(new char[2001]).replace('\0', '长'));
        write.findViewById(R.id.tv_public_right).performClick();
        await(() -> "内容须为10-2000个字".equals(ShadowToast.getTextOfLatestToast()));
        // Quotes, a newline and a backslash check that the content reaches the server unchanged by
        // the encoding of the request.
        String text = "他说\"好\"\n第二行 C:\\目录";
        ((EditText) write.findViewById(R.id.et_content)).setText(text);
        pick(write, picture(write, "3366CC"));
        write.findViewById(R.id.tv_public_right).performClick();
        await(write::isFinishing);
        // The stored content must be the second text, not the refused one, and it must carry the
        // picture added after the refusal.
        JSONObject published = post("user/getCommunityTopicById", "id", "3");
        assertEquals(text, published.getString("content"));
        assertEquals(1, new JSONArray(published.getString("images")).length());
    }

    @Test
    public void aPostWaitsForAnEarlierPictureWhoseUploadFailed() throws Exception {
        SocialPublishActivity write = write("新帖子的正文有十个字以上");
        // A zero-length file is accepted as a picked path, but its upload fails. Its thumbnail,
        // the first child of ll_addimg, is then marked for another try.
        File empty = new File(write.getCacheDir(), "empty.png");
        empty.createNewFile();
        pick(write, empty.getPath(), picture(write, "3366CC"));
        write.findViewById(R.id.tv_public_right).performClick();
        TextView failed = ((ViewGroup) write.findViewById(R.id.ll_addimg)).getChildAt(0).findViewById(R.id.tv_send_failed);
        long uploaded = System.currentTimeMillis() + 1500; // the other picture's upload too
        // The wait needs both the retry label on the first picture and 1.5 s of wall-clock time,
        // so that the second picture's upload has finished before send is tapped again.
        await(() -> "再次上传".equals(failed.getText().toString()) && System.currentTimeMillis() > uploaded);
        write.findViewById(R.id.tv_public_right).performClick(); // the first picture is uploaded again
        // The second tap retries the failed upload. After the progress dialog closes, the screen
        // must still be open, because the empty picture has still not been uploaded.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(write.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPictureThatCannotBeCompressedIsLeftOutAndTheOthersAreAdded() throws Exception {
        SocialPublishActivity write = write("新帖子的正文有十个字以上");
        File broken = new File(write.getCacheDir(), "broken.jpg");
        Files.write(broken.toPath(), new byte[500 * 1024]);
        pick(write, broken.getPath(), picture(write, "3366CC"));
        // Only the good picture gets a thumbnail. The broken picture is dropped with a toast, and
        // the post still goes out with the other picture.
        await(() -> ((ViewGroup) write.findViewById(R.id.ll_addimg)).getChildCount() == 1);
        assertEquals("图片压缩失败", ShadowToast.getTextOfLatestToast());
        write.findViewById(R.id.tv_public_right).performClick();
        await(write::isFinishing);
    }
}
