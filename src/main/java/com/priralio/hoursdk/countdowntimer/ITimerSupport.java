package com.priralio.hoursdk.countdowntimer;

/**
 * 计时接口
 */
public interface ITimerSupport {
    /**
     * 计时开始
     */
    void start();

    /**
     * 计时暂停
     */
    void pause();

    /**
     * 在次重复播放
     */
    void reset();

    /**
     * 恢复继续播放
     */
    void resume();

    /**
     * 计时停止
     */
    void stop();

}
