/*
 * Stand-in for the weex host's component base class; the real one comes with the host app. Only the
 * members the project's components call or override.
 */
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;

public abstract class WXComponent<T extends View> {

    private final WXSDKInstance mInstance;
    private final WXVContainer mParent;
    private final BasicComponentData mBasicComponentData;
    private T mHost;

    public WXComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        this.mInstance = instance;
        this.mParent = parent;
        this.mBasicComponentData = basicComponentData;
    }

    /**
     * Makes the component's view; the host calls it once, through {@link #createView()}.
     */
    protected abstract T initComponentHostView(Context context);

    /**
     * Called by the host when the component enters the page: makes the view with the page's
     * Context and keeps it.
     */
    public void createView() {
        if (mHost == null) {
            mHost = initComponentHostView(mInstance.getContext());
        }
    }

    /**
     * The view made by {@link #createView()}, or null before.
     */
    public T getHostView() {
        return mHost;
    }

    /**
     * Called by the host when the component leaves the page.
     */
    public void destroy() {
    }

    /** The page's Activity was resumed. */
    public void onActivityResume() {
    }

    /** The page's Activity was paused. */
    public void onActivityPause() {
    }

    /** The page's Activity was destroyed. */
    public void onActivityDestroy() {
    }
}
