// Stand-in for the UMeng share SDK 6.x (com.umeng.socialize), which the Maven registry does not
// serve: the entry that platform answers come back through.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /** the share sheet sends no answer back, so there is none to pass on */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
