// Stand-in for the UMeng share SDK 6.x (com.umeng.socialize), which the Maven registry does not
// serve: the platforms a share may name.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    /**
     * The library's enum names many more platforms than these four.
     */
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE
}
