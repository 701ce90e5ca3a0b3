/*
 * Adds nothing to AbsWXPayCallbackActivity; all behavior is inherited unchanged.
 */
package com.r642859490.zov.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {

}
