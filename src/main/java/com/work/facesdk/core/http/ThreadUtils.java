/*
 * Runs background tasks on one shared cached pool of daemon threads and reports each task's
 * outcome on the main looper. executeByIo moves a Task from NEW to RUNNING and submits it. run
 * calls doInBackground, then moves RUNNING to FINISHED and posts onSuccess or onFail. cancel moves
 * any task not yet FINISHED or CANCELLED to CANCELLED, interrupts its future and calls onCancel.
 * Each state change happens under the task's own monitor, so a task reports at most one of these
 * three outcomes.
 */
package com.work.facesdk.core.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程工具：doInBackground 在 IO 线程执行，结果回调在主线程。
 */
public final class ThreadUtils {

    private static final String TAG = "ThreadUtils";

    private static volatile ExecutorService ioPool;
    private static volatile Handler mainHandler;

    private ThreadUtils() {
    }

    /**
     * Handler of the main looper. Made again if the main looper changed since the last call.
     */
    public static Handler getMainHandler() {
        Looper main = Looper.getMainLooper();
        Handler handler = mainHandler;
        // The first check reads the volatile field without locking, so the usual path takes no
        // lock; comparing loopers replaces a handler bound to a looper that is no longer the main
        // one.
        if (handler == null || handler.getLooper() != main) {
            synchronized (ThreadUtils.class) {
                handler = mainHandler;
                // Checked again under the lock so that two racing threads do not both install a
                // handler.
                if (handler == null || handler.getLooper() != main) {
                    handler = new Handler(main);
                    mainHandler = handler;
                }
            }
        }
        return handler;
    }

    private static ExecutorService getIoPool() {
        ExecutorService pool = ioPool;
        // A pool found shut down is replaced, so later submissions are not rejected.
        if (pool == null || pool.isShutdown()) {
            synchronized (ThreadUtils.class) {
                pool = ioPool;
                if (pool == null || pool.isShutdown()) {
                    pool = Executors.newCachedThreadPool(new IoThreadFactory());
                    ioPool = pool;
                }
            }
        }
        return pool;
    }

    /**
     * 在 IO 线程执行任务。A task runs once; submitting it again does nothing.
     */
    public static <T> void executeByIo(final Task<T> task) {
        if (task == null) {
            return;
        }
        // The state test and the submit happen together, so a second call, or a call after cancel,
        // sees a state other than NEW and returns; future is also set before any cancel can read
        // it.
        synchronized (task) {
            if (task.state != Task.NEW) {
                return;
            }
            task.state = Task.RUNNING;
            task.future = getIoPool().submit(task);
        }
    }

    /**
     * 取消任务。A task that has finished (or was cancelled already) is left as it is. A running
     * task is interrupted, its result is dropped and onCancel is called on the main thread.
     */
    public static void cancel(final Task<?> task) {
        if (task == null) {
            return;
        }
        task.cancel();
    }

    private static final class IoThreadFactory implements ThreadFactory {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            // Names count up per factory: jjb-io-1, jjb-io-2, and so on.
            Thread thread = new Thread(r, "jjb-io-" + count.incrementAndGet());
            // Does not keep the process alive.
            thread.setDaemon(true);
            return thread;
        }
    }

    /**
     * 后台任务
     */
    public abstract static class Task<T> implements Runnable {
        static final int NEW = 0;
        static final int RUNNING = 1;
        static final int FINISHED = 2;
        static final int CANCELLED = 3;

        volatile int state = NEW;
        /**
         * Null until executeByIo submits the task; read and written only under the task's monitor.
         */
        Future<?> future;

        /**
         * 在 IO 线程执行
         */
        public abstract T doInBackground() throws Throwable;

        /**
         * 主线程回调：执行成功
         */
        public abstract void onSuccess(T result);

        /**
         * 主线程回调：任务被取消
         */
        public abstract void onCancel();

        /**
         * 主线程回调：doInBackground 抛出异常
         */
        public abstract void onFail(Throwable t);

        @Override
        public final void run() {
            // A task cancelled before a pool thread reached it, or a run() not started by
            // executeByIo (state still NEW), does no work.
            if (state != RUNNING) {
                return;
            }
            T result = null;
            Throwable error = null;
            try {
                result = doInBackground();
            } catch (Throwable t) {
                error = t;
            }
            // If cancel ran during doInBackground, it has already set CANCELLED and reported
            // onCancel, so the result is dropped; setting FINISHED makes any later cancel a no-op.
            synchronized (this) {
                if (state != RUNNING) {
                    // cancelled while working
                    return;
                }
                state = FINISHED;
            }
            final T finalResult = result;
            final Throwable finalError = error;
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (finalError == null) {
                        onSuccess(finalResult);
                    } else {
                        onFail(finalError);
                    }
                }
            });
        }

        void cancel() {
            Future<?> f;
            synchronized (this) {
                // A finished or already cancelled task keeps its first outcome, and onCancel is
                // not called again.
                if (state == FINISHED || state == CANCELLED) {
                    return;
                }
                state = CANCELLED;
                f = future;
            }
            if (f != null) {
                // Interrupts the worker if it is running; whatever doInBackground returns
                // afterwards is dropped by the state check in run.
                f.cancel(true);
            }
            // On the main thread, onCancel runs before cancel returns; from any other thread it is
            // posted.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                onCancel();
            } else {
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        onCancel();
                    }
                });
            }
        }
    }

    /**
     * 只需实现 doInBackground 与 onSuccess 的任务
     */
    public abstract static class SimpleTask<T> extends Task<T> {

        @Override
        public void onCancel() {
            Log.e(TAG, "onCancel: " + Thread.currentThread());
        }

        @Override
        public void onFail(Throwable t) {
            Log.e(TAG, "onFail: ", t);
        }
    }
}
