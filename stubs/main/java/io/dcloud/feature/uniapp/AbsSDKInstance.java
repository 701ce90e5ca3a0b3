/*
 * Stand-in for the uni-app host's page instance base class; the real one comes with the host app.
 * Only what this project calls: the page's Context.
 */
package io.dcloud.feature.uniapp;

import android.content.Context;

public abstract class AbsSDKInstance {

    private final Context mContext;

    protected AbsSDKInstance(Context context) {
        this.mContext = context;
    }

    /**
     * The page's Context, normally its Activity.
     */
    public Context getContext() {
        return mContext;
    }
}
