/*
 * Stand-in for the uni-app host's module base class; the real one comes with the host app.
 * The host sets mUniSDKInstance (declared in WXModule) before calling any @UniJSMethod.
 */
package io.dcloud.feature.uniapp.common;

import com.taobao.weex.common.WXModule;

public class UniModule extends WXModule {
}
