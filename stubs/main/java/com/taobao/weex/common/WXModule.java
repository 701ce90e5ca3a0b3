/*
 * Stand-in for the weex host's module base class (the base of the uni-app module class); the real
 * one comes with the host app. Only the field this project reads.
 */
package com.taobao.weex.common;

import io.dcloud.feature.uniapp.AbsSDKInstance;

public class WXModule {

    /**
     * The page the module belongs to; set by the host when it creates the module.
     */
    public AbsSDKInstance mUniSDKInstance;
}
