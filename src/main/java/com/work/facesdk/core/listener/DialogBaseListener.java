package com.work.facesdk.core.listener;

/**
 * 校验弹框结果回调。Each dialog's OnListener extends it.
 */
public interface DialogBaseListener {

    /**
     * 校验通过
     */
    void onSuccess();

    /**
     * 校验过期 (or failed in a first round that may be retried)
     */
    void onExpire();

    /**
     * 校验失败或取消
     */
    void onCancel();
}
