/*
 * Tests the signed-in user's community messages screen, whose view pager holds four tabs: notices
 * on the user's posts, the user's own posts, their replies and their collected posts. The first
 * test builds this data through the stub server with two accounts. It then opens each tab, waits
 * until its list holds the expected number of rows and taps the first row to check which post
 * opens. The second test binds two notices into one reused row, to show that the second notice
 * replaces everything the first one put there.
 */
package com.calvivio.cainiaodaikuan.ui.social;

import static com.calvivio.cainiaodaikuan.testutil.TestServer.post;
import static com.calvivio.cainiaodaikuan.testutil.TestServer.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.adapter.FragmentListAdapter;
import com.calvivio.cainiaodaikuan.adapter.MySocialNoticeAdapter;
import com.calvivio.cainiaodaikuan.bean.MySocialNotice;
import com.calvivio.cainiaodaikuan.config.UserManager;
import com.calvivio.cainiaodaikuan.ui.activity.SocialNoticeReActivity;
import com.calvivio.cainiaodaikuan.ui.activity.socialactivity.SocialDetailActivity;
import com.calvivio.cainiaodaikuan.ui.notice.fragment.SocialReplyAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

public class CommunityMessagesTest extends SocialTest {

    private SocialNoticeReActivity screen;

    /** Shows tab i; its list once it holds this many rows. */
    private RecyclerView tab(int tabId, int i, int rows) {
        // The tab click starts a smooth scroll of the pager. One second of looper time plus
        // computeScroll finishes that scroll, so the tab's fragment exists and has a view.
        screen.findViewById(tabId).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewPager pager = screen.findViewById(R.id.id_viewpager);
        pager.computeScroll(); // the frame that ends the pager's scroll to the tab (nothing draws here)
        RecyclerView list = ((FragmentListAdapter) pager.getAdapter()).getItem(i).getView()
                .findViewById(R.id.id_recyclerview);
        // Both conditions matter: the data arrives before the RecyclerView lays out its rows, and
        // openFirst taps child 0.
        await(() -> ((BaseQuickAdapter) list.getAdapter()).getData().size() == rows && list.getChildCount() > 0);
        return list;
    }

    /** Taps the first row; the id the screen it opens is given. */
    private String openFirst(RecyclerView list, Class<?> screenClass) {
        tap(list.getChildAt(0));
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(screenClass.getName(), opened.getComponent().getClassName());
        return opened.getStringExtra("id");
    }

    @Test
    public void theFourTabsListNoticesMyPostsMyRepliesAndCollectionsAndOpenThePost() throws Exception {
        // A second account replies to the user's first post, which gives the notices tab its one
        // entry. It also owns the post that the user replies to and collects.
        String other = signUp("13700000002", "小红").getString("token");
        String mine = publish(token, "我的第一个帖子");
        // There are seven posts in all, one more than the first page of six in the my-posts tab,
        // so scrolling to position 6 must fetch the seventh.
        for (int i = 2; i <= 7; i++) {
            publish(token, "我的第" + i + "个帖子");
        }
        reply(other, mine, mine, "沙发", "");
        String theirs = publish(other, "别人的帖子标题");
        reply(token, theirs, theirs, "我的回复", "");
        post("user/enshrine", "token", token, "id", theirs);
        // The profile is refreshed from getInfo before the screen starts. The header count of 1
        // matches the other account's single reply.
        UserManager.getInstance().updateUser(post("user/getInfo", "token", token));
        screen = Robolectric.buildActivity(SocialNoticeReActivity.class).setup().get();
        assertEquals("1", ((TextView) screen.findViewById(R.id.tv_social_num)).getText().toString());
        assertEquals("小明", ((TextView) screen.findViewById(R.id.tv_username)).getText().toString());

        assertEquals(mine, openFirst(tab(R.id.mynotice, 0, 1), SocialDetailActivity.class));

        RecyclerView posts = tab(R.id.my_page, 1, 6);
        openFirst(posts, SocialDetailActivity.class);
        posts.scrollToPosition(6);
        await(() -> ((BaseQuickAdapter) posts.getAdapter()).getData().size() == 7);

        assertEquals(theirs, openFirst(tab(R.id.my_reply, 2, 1), SocialDetailActivity.class));
        assertEquals(theirs, openFirst(tab(R.id.my_collect, 3, 1), SocialDetailActivity.class));
    }

    @Test
    public void aNoticeWithAnEmptySummaryShowsItsOwnNameAndTitleInARowThatShowedAnother() throws Exception {
        ArrayList<MySocialNotice> notices = new ArrayList<>();
        ArrayList<JSONObject> replies = new ArrayList<>();
        String[][] rows = {{"小红", "{\"text\":\"沙发\"}", "别人的帖子"}, {"小刚", "", "我的帖子"}};
        for (String[] row : rows) {
            JSONObject obj = new JSONObject().put("user", new JSONObject().put("nickname", row[0]))
                    .put("summary", row[1]).put("originalTopicStr", row[2]).put("stamp", 1);
            MySocialNotice notice = new MySocialNotice();
            notice.setObj(obj);
            notices.add(notice);
            replies.add(obj);
        }
        SocialReplyAdapter myReplies = new SocialReplyAdapter(R.layout.fg_mysocialnotice);
        myReplies.setNewData(replies);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        for (BaseQuickAdapter adapter : new BaseQuickAdapter[]{new MySocialNoticeAdapter(notices), myReplies}) {
            // Both adapters bind positions 0 and 1 into the same holder. If a field were skipped
            // for the second notice's empty summary, the row would still show the first notice's
            // name or title.
            BaseViewHolder row = (BaseViewHolder) adapter.createViewHolder(parent, adapter.getItemViewType(0));
            adapter.bindViewHolder(row, 0);
            adapter.bindViewHolder(row, 1);
            assertEquals("小刚", ((TextView) row.getView(R.id.tv_username)).getText().toString());
            assertEquals("我的帖子", ((TextView) row.getView(R.id.tv_title)).getText().toString());
        }
    }
}
