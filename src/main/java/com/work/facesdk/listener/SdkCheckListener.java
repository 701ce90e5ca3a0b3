package com.work.facesdk.listener;

/**
 * 用来判断是否打开定位和 wifi 返回true 为打开
 */
public interface SdkCheckListener {
    /**
     * Only a boolean is passed; a false result carries no reason.
     */
    void checkResult(boolean isOpen);
}
