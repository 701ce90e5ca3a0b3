/*
 * Every callback has an empty body, so subclasses override only the events they need.
 */
package com.priralio.hoursdk.countdowntimer;

public abstract class SimpleOnCountDownTimerListener implements OnCountDownTimerListener {
    @Override
    public void onTick(long currentTime) {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onCancel() {

    }
}
