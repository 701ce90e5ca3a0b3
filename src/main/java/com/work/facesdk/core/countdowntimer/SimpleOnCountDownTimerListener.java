/*
 * Implements every listener callback as an empty method, so subclasses override only the events
 * they need. Being abstract, it must be subclassed before use.
 */
package com.work.facesdk.core.countdowntimer;

/**
 * 计时器状态简单回调
 */
public abstract class SimpleOnCountDownTimerListener implements OnCountDownTimerListener {

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onCancel() {
    }
}
