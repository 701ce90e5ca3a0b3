/*
 * Adds nothing to AbsWXCallbackActivity; all behavior is inherited unchanged.
 */
package com.r642859490.zov.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {

}
