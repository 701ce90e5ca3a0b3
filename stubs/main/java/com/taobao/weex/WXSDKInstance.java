/*
 * Stand-in for the weex host's page instance; the real one comes with the host app. Components get
 * it from the host; only the page's Context is used.
 */
package com.taobao.weex;

import android.content.Context;

public class WXSDKInstance {

    private final Context mContext;

    public WXSDKInstance(Context context) {
        this.mContext = context;
    }

    /**
     * The page's Context, normally its Activity.
     */
    public Context getContext() {
        return mContext;
    }
}
