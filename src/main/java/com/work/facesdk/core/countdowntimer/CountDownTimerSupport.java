package com.work.facesdk.core.countdowntimer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 单次倒计时 (one-shot, callbacks on the main looper).
 * <p>
 * start() calls onTick at once and then every countDownInterval with the time left, and onFinish
 * once when the time is up; it does not repeat. pause()/resume() keep the time left. stop() cancels
 * a running or paused countdown (onCancel) and puts the full time back. reset() puts the full time
 * back and leaves the timer idle without any callback, so reset(); start(); counts the whole time
 * again.
 */
public class CountDownTimerSupport implements ITimerSupport {

    private final long mMillisInFuture;
    private final long mCountDownInterval;
    private final Handler mHandler;
    private OnCountDownTimerListener mListener;

    private TimerState mState = TimerState.FINISH;
    /**
     * Time left while idle or paused.
     */
    private long mMillisLeft;
    /**
     * uptimeMillis at which the running countdown ends.
     */
    private long mStopTimeInFuture;
    /**
     * Changes whenever scheduled callbacks become stale.
     */
    private int mGeneration;

    public CountDownTimerSupport(long millisInFuture, long countDownInterval) {
        this.mMillisInFuture = Math.max(0, millisInFuture);
        this.mCountDownInterval = countDownInterval > 0 ? countDownInterval : 1000;
        this.mMillisLeft = this.mMillisInFuture;
        this.mHandler = new Handler(Looper.getMainLooper());
    }

    public void setOnCountDownTimerListener(OnCountDownTimerListener listener) {
        this.mListener = listener;
    }

    public synchronized TimerState getTimerState() {
        return mState;
    }

    /**
     * 开始倒计时. Ignored while running; a paused timer goes on from where it stopped.
     */
    @Override
    public synchronized void start() {
        if (mState == TimerState.START) {
            return;
        }
        mState = TimerState.START;
        mStopTimeInFuture = SystemClock.uptimeMillis() + mMillisLeft;
        final int generation = ++mGeneration;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                step(generation);
            }
        });
    }

    /**
     * 暂停
     */
    @Override
    public synchronized void pause() {
        if (mState != TimerState.START) {
            return;
        }
        mGeneration++;
        mHandler.removeCallbacksAndMessages(null);
        mMillisLeft = Math.max(0, mStopTimeInFuture - SystemClock.uptimeMillis());
        mState = TimerState.PAUSE;
    }

    /**
     * 恢复
     */
    @Override
    public synchronized void resume() {
        if (mState != TimerState.PAUSE) {
            return;
        }
        start();
    }

    /**
     * 停止：取消倒计时并回调 onCancel (only when it was running or paused).
     */
    @Override
    public void stop() {
        synchronized (this) {
            boolean active = mState == TimerState.START || mState == TimerState.PAUSE;
            mGeneration++;
            mHandler.removeCallbacksAndMessages(null);
            mMillisLeft = mMillisInFuture;
            mState = TimerState.FINISH;
            if (!active) {
                return;
            }
        }
        final OnCountDownTimerListener listener = mListener;
        if (listener == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            listener.onCancel();
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCancel();
                }
            });
        }
    }

    /**
     * 重置：恢复完整时长，计时器回到未开始状态（无回调）。
     */
    @Override
    public synchronized void reset() {
        mGeneration++;
        mHandler.removeCallbacksAndMessages(null);
        mMillisLeft = mMillisInFuture;
        mState = TimerState.FINISH;
    }

    private void step(int generation) {
        long millisLeft;
        boolean finished;
        synchronized (this) {
            if (generation != mGeneration || mState != TimerState.START) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            millisLeft = mStopTimeInFuture - now;
            finished = millisLeft <= 0;
            if (finished) {
                mGeneration++;
                mMillisLeft = mMillisInFuture;
                mState = TimerState.FINISH;
            } else {
                // Next tick on the interval grid counted from the end, or the end itself.
                long next = Math.min(millisLeft, mCountDownInterval);
                mHandler.postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        step(generation);
                    }
                }, now + next);
            }
        }
        OnCountDownTimerListener listener = mListener;
        if (listener == null) {
            return;
        }
        if (finished) {
            listener.onFinish();
        } else {
            listener.onTick(millisLeft);
        }
    }
}
