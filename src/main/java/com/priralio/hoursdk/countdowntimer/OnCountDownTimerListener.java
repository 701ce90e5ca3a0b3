/*
 * Callbacks a countdown reports to: each tick, finish and cancel.
 */
package com.priralio.hoursdk.countdowntimer;

public interface OnCountDownTimerListener {

    void onTick(long currentTime);

    void onFinish();

    void onCancel();


}
