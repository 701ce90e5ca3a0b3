/*
 * Runs a whole-second countdown on a one-thread scheduler and reports it to a listener. start
 * schedules a repeating task that reports the remaining time and decrements it every period
 * seconds. When the count reaches zero, the task calls reset, which cancels the schedule and
 * restores the count, and then it fires onFinish. pause and resume only flip a flag that the task
 * reads. cancel and reset stop the schedule, so start must run again afterwards.
 */
package com.priralio.hoursdk.countdowntimer;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CountdownTimer {
    private int starTime = 0; // 倒计时的总时间（秒）
    private int period = 1; // 间隔时间（秒）
    private volatile int remainingTime; // 剩余时间（秒）
    private ScheduledExecutorService executorService; // 定时器执行服务
    private ScheduledFuture<?> countdownFuture; // 定时器任务
    private volatile boolean isPaused; // 是否暂停
    private OnCountDownTimerListener mlistener; // 监听器


    public CountdownTimer(int remainingTime, int period, OnCountDownTimerListener listener) {
        this.mlistener = listener;
        this.remainingTime = remainingTime;
        this.starTime = remainingTime;
        this.period = period;
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
        executor.setKeepAliveTime(1, TimeUnit.SECONDS);
        executor.allowCoreThreadTimeOut(true); // 没有任务时线程退出，再次start时重建
        executorService = executor;
        isPaused = false;
    }


    public void start() {
        isPaused = false;
        // 如果已有任务，先取消
        if (countdownFuture != null) {
            countdownFuture.cancel(false);
        }
        // Any earlier schedule is cancelled first, so only one task decrements remainingTime.
        countdownFuture = executorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // With remainingTime 3 and period 1, the ticks at 0, 1 and 2 seconds report 3000,
                // 2000 and 1000 ms. The tick at 3 seconds finds 0, restores 3 and calls onFinish.
                // This zero check runs even while paused.
                if (remainingTime <= 0) {
                    reset(starTime, period);
                    mlistener.onFinish(); // 结束回调
                } else if (!isPaused) {
                    // The count is multiplied by 1000 whatever the period is, so a period of 2
                    // still reports whole-second steps.
                    mlistener.onTick(remainingTime * 1000L); // 计时回调
                    remainingTime--;
                }
            }
        }, 0, period, TimeUnit.SECONDS); // 从0开始，每period秒执行一次

    }


    public void pause() {
        isPaused = true; // 暂停
    }


    public void resume() {
        isPaused = false; // 恢复
    }


    public void cancel() {
        reset(starTime, period);
        mlistener.onCancel(); // 取消回调
    }

    public void reset(int remainingSeconds, int intervalSeconds) {
        // 如果有正在执行的任务，先取消
        if (countdownFuture != null) {
            countdownFuture.cancel(false);
        }
        // 更新倒计时和间隔时间
        this.remainingTime = remainingSeconds;
        // The new period only applies when start schedules the task again.
        this.period = intervalSeconds;
    }


    public interface OnCountDownTimerListener {
        void onTick(long millisUntilFinished);

        void onFinish();

        void onCancel();
    }
}
