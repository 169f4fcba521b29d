/*
 * Drives the share flow in the order a screen uses it: init with an activity and a callback,
 * initShareAction, then share. It then reads the intent the activity started and checks that a
 * system chooser wraps a send intent carrying the title as subject and the summary plus link as
 * text. The callback list shows which outcome was reported.
 */
package com.calvivio.cainiaodaikuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.calvivio.cainiaodaikuan.thirdparty.umengshare.ShareManager;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {

    @Test
    public void sharingAPostHandsTitleAndLinkToTheShareSheetAndReportsSuccess() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The list is final so the anonymous callback can add to it; every callback method records
        // one word.
        final List<String> reports = new ArrayList<>();
        // As the post screen does: init with its callback, then the share action, then share().
        ShareManager shareManager = ShareManager.getInstance();
        shareManager.init(activity, new ShareManager.ShareCallback() {
            @Override
            public void onSuccess() {
                reports.add("success");
            }

            @Override
            public void onCancel() {
                reports.add("cancel");
            }

            @Override
            public void onError() {
                reports.add("error");
            }
        });
        shareManager.initShareAction();
        String link = "https://www.app.example/app/share.html?id=42";
        // The arguments are the platform, the link, an icon resource id, the title and the
        // summary.
        shareManager.share(SHARE_MEDIA.WEIXIN, link, android.R.drawable.ic_menu_share, "Post title", "Post summary");

        // getNextStartedActivity returns the intent the activity launched, which must be the
        // chooser.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A chooser carries the intent it offers in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Post title", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The text is passed as the assertion message, so a failure shows what was actually sent.
        assertTrue(text, text.contains("Post summary") && text.contains(link));
        // Exactly one success is reported, and no cancel or error.
        assertEquals(Arrays.asList("success"), reports);
    }
}
