/*
 * Process-wide wrapper around the share SDK that sends a link with text, title and image to one
 * platform and reports the outcome to a ShareCallback. The required call order is init(activity,
 * callback), then initShareAction(), then share(). handleActivityResult must be forwarded from the
 * activity so the SDK can finish. All state lives in the single static instance, so a later init
 * replaces the activity and callback for every caller.
 */
package com.calvivio.cainiaodaikuan.thirdparty.umengshare;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * 友盟分享管理类
 */
public class ShareManager{

    private Activity activity;
    private ShareAction shareAction;
    /**
     * Eagerly created when the class loads; the private constructor stops any other instance.
     */
    private static ShareManager instance = new ShareManager();
    private ShareCallback callback;

    private ShareManager() {
    }

    public static ShareManager getInstance() {
        return instance;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The activity from init() must already be set.
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
    }

    public void init(Activity activity, ShareCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void share(SHARE_MEDIA platform, String shareUrl, int iconId, String title, String content) {
        // iconId is an image resource id, loaded against the stored activity.
        UMImage image = new UMImage(this.activity, iconId);
        // The ShareAction is null until initShareAction() runs. Its text, link, title and image
        // are set again on every call.
        shareAction.withText(content)
                .withTargetUrl(shareUrl)
                .withTitle(title)
                .withMedia(image);
        shareAction.setPlatform(platform).share();
    }

    public void initShareAction() {
        shareAction = new ShareAction(this.activity);
        // The listener below forwards each outcome to whatever callback init() last stored.
        shareAction.setCallback(shareListener);
    }

    /**
     * If init() was never called, callback is null and any result reaches a NullPointerException.
     */
    UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            callback.onSuccess();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            callback.onError();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            callback.onCancel();
        }
    };

    public interface ShareCallback {
        void onSuccess();

        void onCancel();

        void onError();
    }
}
