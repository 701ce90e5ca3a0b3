package com.work.facesdk.core.Utils;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * 防止按钮重复点击
 */
public class BtnUtils {

    /**
     * Two clicks of the same view closer than this count as one.
     */
    public static final long MIN_CLICK_DELAY_TIME = 500;

    private static final Map<Integer, Long> lastClickTimes = new HashMap<>();

    /**
     * @return true when the same view was accepted less than MIN_CLICK_DELAY_TIME ago, so this
     * click is to be ignored. Only accepted clicks are remembered.
     */
    public static synchronized boolean isFastDoubleClick(int viewId) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastClickTimes.get(viewId);
        if (last != null && now - last >= 0 && now - last < MIN_CLICK_DELAY_TIME) {
            return true;
        }
        lastClickTimes.put(viewId, now);
        return false;
    }
}
