/*
 * Callbacks for a countdown timer: remaining milliseconds on each tick, plus finish and cancel
 * events.
 */
package com.work.facesdk.core.countdowntimer;

/**
 * 计时器状态回调接口
 */
public interface OnCountDownTimerListener {
    void onTick(long millisUntilFinished);

    void onFinish();

    void onCancel();
}
