// Stand-in for the UMeng share SDK 6.x (com.umeng.socialize), which the Maven registry does not
// serve: the screen the WeChat app opens to hand back a share's answer. Without the WeChat SDK
// there is no answer to read, so it closes at once.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
