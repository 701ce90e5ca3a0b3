/*
 * Runs a countdown on a single background thread, calling the listener once per period with the
 * remaining count and calling onFinish once the count reaches zero. start schedules a repeating
 * task, while pause and resume only flip a volatile flag that the task checks, so the schedule
 * keeps firing during a pause. reset and cancel stop the scheduled task and restore the count, and
 * the tick and finish callbacks run on the executor thread.
 */
package com.work.facesdk.core.Utils;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CountdownTimer {
    private volatile int remainingTime;
    private ScheduledExecutorService executorService;
    private volatile boolean isPaused;
    private ScheduledFuture<?> countdownFuture;

    private OnCountDownTimerListener listener; // 回调接口

    private int starTime;//开始时间
    private int period; //间隔时间

    public CountdownTimer(int initialTime, int time, OnCountDownTimerListener listener) {
        this.listener = listener;
        remainingTime = initialTime;
        starTime = initialTime;
        period = time;
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
        executor.setKeepAliveTime(1, TimeUnit.SECONDS);
        executor.allowCoreThreadTimeOut(true); // 没有任务时线程退出，再次start时重建
        executorService = executor;
        isPaused = false;
    }

    // 开始倒计时

    public void start() {
        isPaused = false;
        // Cancelling an earlier future first stops start from stacking two repeating tasks that
        // would each decrement the count.
        if (countdownFuture != null) {
            countdownFuture.cancel(false);
        }
        // With initialTime 3 and period 1, ticks at 0s, 1s and 2s report 3000, 2000 and 1000, then
        // at 3s onFinish fires. The period is read when start schedules the task, so a new period
        // from reset only applies on the next start.
        countdownFuture = executorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if (remainingTime <= 0) {
                    // This cancels the task's own future without interrupting it, so onFinish
                    // still runs and no later run follows, and the restored count lets start run
                    // again.
                    reset(starTime, period);
                    listener.onFinish(); // 完成回调
                } else {
                    if (!isPaused) {
                        listener.onTick(remainingTime * 1000L); // 计时回调
                        remainingTime--;
                    }
                }
            }
        }, 0, period, TimeUnit.SECONDS);
    }

    // 暂停倒计时
    public void pause() {
        isPaused = true;
    }

    // 恢复倒计时
    public void resume() {
        isPaused = false;
    }

    // 停止倒计时
    public void cancel() {
        // Unlike onFinish, onCancel runs on whichever thread calls cancel.
        reset(starTime, period);
        listener.onCancel(); // 取消回调
    }

    // 重置倒计时
    public void reset(int time, int period) {
        if (countdownFuture != null) {
            countdownFuture.cancel(false);
        }
        remainingTime = time;
        this.period = period;
    }

    // 定义计时器回调接口
    public interface OnCountDownTimerListener {
        void onFinish(); // 倒计时完成回调
        void onTick(long millisUntilFinished); // 计时回调
        void onCancel(); // 倒计时取消回调
    }
}
