/*
 * Tests the Mine tab, the PersonFragment inside MainActivity, both logged out and logged in.
 * Logged out, each listed row sends the user to login with a toast. Logged in, the header shows
 * the phone and a notice badge appears after another user likes the user's post. Each row opens
 * its own screen, and the WeChat row shows a dialog that copies AppConfig.accountCode and launches
 * WeChat. mineTab finds the fragment among those the activity's fragment manager holds.
 */
package com.calvivio.cainiaodaikuan.ui.account;

import static com.calvivio.cainiaodaikuan.testutil.TestServer.post;
import static com.calvivio.cainiaodaikuan.testutil.TestServer.register;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.config.AppConfig;
import com.calvivio.cainiaodaikuan.testutil.TestServer;
import com.calvivio.cainiaodaikuan.ui.activity.CainiaoActivity;
import com.calvivio.cainiaodaikuan.ui.activity.IdentifyCardActivity;
import com.calvivio.cainiaodaikuan.ui.activity.LoanHistoryAllActivity;
import com.calvivio.cainiaodaikuan.ui.activity.LoginNewActivity;
import com.calvivio.cainiaodaikuan.ui.activity.MainActivity;
import com.calvivio.cainiaodaikuan.ui.activity.NormalProblemActivity;
import com.calvivio.cainiaodaikuan.ui.activity.SettingActivity;
import com.calvivio.cainiaodaikuan.ui.activity.SocialNoticeReActivity;
import com.calvivio.cainiaodaikuan.ui.activity.SupplementNewActivity;
import com.calvivio.cainiaodaikuan.ui.activity.SystemNoticeRecyleVActivity;
import com.calvivio.cainiaodaikuan.ui.fragment.PersonFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MineTabTest extends AccountTestBase {

    @Test
    public void loggedOutTheHeaderInvitesToLogInAndEveryRowOpensLogin() {
        MainActivity main = open(MainActivity.class);
        View mine = mineTab(main);
        assertEquals("登陆/注册", text(mine, R.id.tv_login));
        // started() consumes each started intent, so every row's check sees only what that click
        // launched.
        for (int row : new int[]{R.id.ll_top, R.id.ll_setting, R.id.ll_aboutus}) {
            mine.findViewById(row).performClick();
            assertEquals(LoginNewActivity.class.getName(), started(main));
            assertEquals("请先登录", toast());
        }
    }

    @Test
    public void loggedInTheHeaderBadgeRowsAndWechatDialogWork() throws Exception {
        String token = logIn("13800000061").getString("token");
        // someone likes the user's post: one new community notice
        String post = post("user/publishTopic", "token", token, "title", "第一次借款经验",
                "text", "分享一下我第一次借款的经验", "category", "2").getString("id");
        // The like must come from a different registered account; both requests finish before the
        // screen opens and asks for the count.
        post("user/like", "token", register(server, "13800000062", "secret1").getString("token"), "id", post);

        MainActivity main = open(MainActivity.class);
        View mine = mineTab(main);
        assertEquals("13800000061", text(mine, R.id.tv_login));
        // The badge is filled from a request the tab makes, so the test waits for it to show
        // before reading it.
        TestServer.idleUntil(() -> mine.findViewById(R.id.tv_social_num).getVisibility() == View.VISIBLE);
        assertEquals("1", text(mine, R.id.tv_social_num));

        // Pairs of row id and the screen class that row must start, checked in turn.
        Object[][] rows = {{R.id.ll_top, SupplementNewActivity.class}, {R.id.rl_sys_notice, SystemNoticeRecyleVActivity.class},
                {R.id.ll_my_daikuan, LoanHistoryAllActivity.class}, {R.id.ll_identify, IdentifyCardActivity.class},
                {R.id.ll_cainiaosocial, SocialNoticeReActivity.class}, {R.id.ll_normal_attention, NormalProblemActivity.class},
                {R.id.ll_setting, SettingActivity.class}, {R.id.ll_aboutus, CainiaoActivity.class}};
        for (Object[] row : rows) {
            mine.findViewById((Integer) row[0]).performClick();
            assertEquals(((Class<?>) row[1]).getName(), started(main));
        }

        mine.findViewById(R.id.ll_wechat).performClick();
        Dialog wechat = ShadowDialog.getLatestDialog();
        // The dialog shows the account code; tapping tv_nologout copies it to the clipboard and
        // starts WeChat's launcher activity by class name.
        assertEquals(AppConfig.accountCode, ((TextView) wechat.findViewById(R.id.tv_wechat)).getText().toString());
        wechat.findViewById(R.id.tv_nologout).performClick();
        assertEquals(AppConfig.accountCode, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        // Robolectric records the started intent without WeChat being installed, so only the
        // target class name is compared.
        assertEquals("com.tencent.mm.ui.LauncherUI", started(main));
    }

    private static View mineTab(MainActivity main) {
        // The fragment manager can hold other tabs; the Mine tab is picked by type, and its
        // absence fails the test.
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof PersonFragment) {
                return tab.getView();
            }
        }
        throw new AssertionError("no Mine tab");
    }

    private static String text(View tab, int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }
}
