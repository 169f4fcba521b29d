/*
 * Drives SocialReplayActivity, the screen for one reply's thread, against the test server set up
 * by SocialTest. The test seeds a post, a floor reply and two answers in that reply's thread, then
 * opens the activity with the reply id in the "id" extra. It checks the list (the reply in a
 * header, the answers below), answers one answer and confirms on the server who was answered.
 * Finally it follows the link back to the post's detail screen.
 */
package com.calvivio.cainiaodaikuan.ui.social;

import static com.calvivio.cainiaodaikuan.testutil.TestServer.post;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.ui.activity.socialactivity.SocialDetailActivity;
import com.calvivio.cainiaodaikuan.ui.activity.socialactivity.SocialReplayActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ReplyThreadTest extends SocialTest {

    @Test
    public void theThreadShowsAReplyWithItsAnswersAndTakesAnAnswerToOne() throws Exception {
        JSONObject other = signUp("13700000002", "小红");
        // Everything but the last answer belongs to 小红, so the answer by 小明 (token) tells the two
        // authors apart.
        String postId = publish(other.getString("token"), "楼中楼的帖子");
        String replyId = reply(other.getString("token"), postId, postId, "楼层回复", "");
        reply(other.getString("token"), replyId, replyId, "楼中楼一", "");
        reply(token, replyId, replyId, "楼中楼二", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SocialReplayActivity.class).putExtra("id", replyId);
        SocialReplayActivity thread = Robolectric.buildActivity(SocialReplayActivity.class, intent).setup().get();
        ListView list = thread.findViewById(R.id.lv_content);
        // Three rows, the header plus the two answers; waiting on both the adapter count and the
        // child count ensures the rows are laid out before they are read.
        await(() -> list.getAdapter().getCount() == 3 && list.getChildCount() == 3);
        // the reply itself, in the header, comes from a request of its own
        TextView replyText = list.getChildAt(0).findViewById(R.id.tv_needs);
        await(() -> replyText.getText().length() > 0);
        assertEquals("楼层回复", replyText.getText().toString());

        // answering the first answer, by 小红
        list.getChildAt(1).performClick();
        EditText edit = thread.findViewById(R.id.content_edit);
        // The box is prefilled with an address to the tapped answer's author, 小红.
        assertEquals("回复 小红 : ", edit.getText().toString());
        edit.append("谢谢");
        thread.findViewById(R.id.tv_replay).performClick();
        // The toast here has no "!", unlike the detail screen's; the fourth row is the new answer.
        await(() -> "回帖成功".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter().getCount() == 4);
        JSONArray answers = post("user/getTopicsReply", "id", replyId).getJSONArray("records");
        // Records 0 and 1 are the seeded answers, so the new one is record 2.
        assertEquals("回复 小红 : 谢谢", answers.getJSONObject(2).getString("content"));
        assertEquals(other.getInt("id"), answers.getJSONObject(2).getInt("replyToUserId"));

        // tv_public_right opens the post detail for the post the thread belongs to, passing the
        // post id, not the reply id.
        thread.findViewById(R.id.tv_public_right).performClick();
        Intent detail = shadowOf(thread).getNextStartedActivity();
        assertEquals(SocialDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(postId, detail.getStringExtra("id"));
    }
}
