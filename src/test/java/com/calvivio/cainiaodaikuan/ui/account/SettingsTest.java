/*
 * Robolectric tests of the settings, about, feedback and FAQ screens, driven by the base class's
 * open, click, logIn, type and toast helpers against TestServer. Each test opens real activities,
 * taps views by id, and then checks the next started activity, the latest dialog or toast, and the
 * shared UserManager.token. The logout check depends on order: the row is checked hidden before
 * logIn, cancelling must keep the token, and confirming must clear it.
 */
package com.calvivio.cainiaodaikuan.ui.account;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.config.UserManager;
import com.calvivio.cainiaodaikuan.testutil.TestServer;
import com.calvivio.cainiaodaikuan.ui.activity.AboutAuActivity;
import com.calvivio.cainiaodaikuan.ui.activity.CainiaoActivity;
import com.calvivio.cainiaodaikuan.ui.activity.FeedBackActivity;
import com.calvivio.cainiaodaikuan.ui.activity.NormalProblemActivity;
import com.calvivio.cainiaodaikuan.ui.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AccountTestBase {

    @Test
    public void settingsRowsOpenAboutFeedbackAndTheStoreAndLogOutAsks() throws Exception {
        // Opened before logIn, so the logout row must be hidden while nobody is signed in.
        assertEquals(View.INVISIBLE, open(SettingActivity.class).findViewById(R.id.tv_logout_personfg).getVisibility());
        logIn("13800000051");
        SettingActivity settings = open(SettingActivity.class);
        click(settings, R.id.ll_aboutus);
        assertEquals(AboutAuActivity.class.getName(), started(settings));
        click(settings, R.id.ll_feedback);
        assertEquals(FeedBackActivity.class.getName(), started(settings));
        click(settings, R.id.ll_good);
        // The rate row starts an intent on a market URI rather than an activity class, so its data
        // string is checked.
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals("market://details?id=com.calvivio.cainiaodaikuan", store.getDataString());

        click(settings, R.id.tv_logout_personfg);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_nologout).performClick();
        assertFalse(UserManager.token.isEmpty());
        click(settings, R.id.tv_logout_personfg);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_logout).performClick();
        // Confirming clears the token to an empty string, shows a toast and finishes the settings
        // screen.
        assertEquals("", UserManager.token);
        assertEquals("退出成功", toast());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void theRateRowsSaySoWhenNoStoreIsInstalled() {
        // checkActivities(true) makes starting an intent with no matching activity fail, so both
        // rate rows fall back to the not-installed toast.
        shadowOf(app).checkActivities(true);
        click(open(SettingActivity.class), R.id.ll_good);
        assertEquals("您未安装应用市场", toast());
        // Reset so that the next check reads CainiaoActivity's toast, not the one SettingActivity
        // left.
        ShadowToast.reset();
        click(open(CainiaoActivity.class), R.id.ll_good);
        assertEquals("您未安装应用市场", toast());
    }

    @Test
    public void aboutShowsTheVersionAndFiveTapsTheBuildAndFeedbackRefusesEmptyText() throws Exception {
        // a device that has been up for a while
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        AboutAuActivity about = open(AboutAuActivity.class);
        assertEquals("版本信息：V1.0.0\n测试版", ((TextView) about.findViewById(R.id.version_text)).getText().toString());
        // Four taps show no toast and the fifth does, so the build info appears exactly on the
        // fifth tap.
        for (int i = 0; i < 4; i++) {
            click(about, R.id.img_icon);
        }
        assertEquals(null, toast());
        click(about, R.id.img_icon);
        assertTrue(toast().endsWith("VersionCode: 1"));

        logIn("13800000052");
        FeedBackActivity feedback = open(FeedBackActivity.class);
        click(feedback, R.id.tv_public_right);
        assertEquals("内容不能为空哟", toast());
        type(feedback, R.id.content_edit, "希望增加更多产品");
        click(feedback, R.id.tv_public_right);
        TestServer.idleUntil(feedback::isFinishing);
        assertEquals("感谢您的反馈,我们会尽快处理", toast());
    }

    @Test
    public void faqRowsOpenAndCloseTheirOwnAnswers() {
        NormalProblemActivity faq = open(NormalProblemActivity.class);
        // Each row ll_N toggles only its own ll_N_content, which starts GONE; all ids are looked
        // up by name through id().
        for (int i = 1; i <= 10; i++) {
            View answer = faq.findViewById(id("ll_" + i + "_content"));
            assertEquals(View.GONE, answer.getVisibility());
            click(faq, id("ll_" + i));
            assertEquals(View.VISIBLE, answer.getVisibility());
            click(faq, id("ll_" + i));
            assertEquals(View.GONE, answer.getVisibility());
        }
    }

    /**
     * getIdentifier returns 0 for an unknown name, so a missing row makes findViewById return
     * null.
     */
    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }
}
