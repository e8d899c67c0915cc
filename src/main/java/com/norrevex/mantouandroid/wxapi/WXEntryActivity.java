/*
 * Entry activity for Weixin callbacks; all its behavior comes from Umeng's WXCallbackActivity.
 */
package com.norrevex.mantouandroid.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
