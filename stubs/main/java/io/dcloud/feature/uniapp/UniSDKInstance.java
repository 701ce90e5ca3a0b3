/*
 * Stand-in for the uni-app host's page instance; the real one comes with the host app. Tests and
 * the example make one around an Activity and put it in a module's mUniSDKInstance.
 */
package io.dcloud.feature.uniapp;

import android.content.Context;

public class UniSDKInstance extends AbsSDKInstance {

    public UniSDKInstance(Context context) {
        super(context);
    }
}
