// Stand-in for the UMeng share SDK 6.x (com.umeng.socialize), which the Maven registry does not
// serve: the picture that goes with a share (a drawable resource).
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    /**
     * Both arguments are ignored here; the library's UMImage holds the resource as the share's
     * picture.
     */
    public UMImage(Context context, int resId) {
    }
}
