/*
 * Declares the control operations a countdown timer must provide, with no behavior of its own.
 */
package com.work.facesdk.core.countdowntimer;

/**
 * 计时器接口支持方法
 */
public interface ITimerSupport {

    void start();

    void resume();

    void pause();

    void stop();

    void reset();
}
