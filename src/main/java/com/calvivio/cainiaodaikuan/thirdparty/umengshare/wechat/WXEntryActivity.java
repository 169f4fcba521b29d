/*
 * Empty subclass whose behaviour comes entirely from the share library's WXCallbackActivity.
 */
package com.calvivio.cainiaodaikuan.thirdparty.umengshare.wechat;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{
}
