/*
 * Installs a default uncaught-exception handler that logs the stack trace and passes crashes on
 * other threads to the handler that was installed before. For the main thread it instead restarts
 * the message loop, so the app keeps running. getInstance creates its single instance lazily and
 * without locking.
 */
package com.work.facesdk.core.Utils;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class UncaughtHandler {
    private static UncaughtHandler instence;

    public static UncaughtHandler getInstance() {
        if (instence == null) {
            instence = new UncaughtHandler();
        }
        return instence;
    }

    public void setDefault(Context context) {
        // The earlier handler is captured before it is replaced so that non-main-thread crashes
        // can still be chained to it.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        //设置该CrashHandler为程序的默认处理器：记录异常，主线程继续处理消息，其他线程交给原来的处理器
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            StringBuffer sb = new StringBuffer();
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            e.printStackTrace(printWriter);
            printWriter.close();
            sb.append(stringWriter.toString());
            Log.e("UncaughtHandler", sb.toString());
            // If there was no earlier handler, a background thread's crash ends after the log
            // line.
            if (t != Looper.getMainLooper().getThread()) {
                if (previous != null) {
                    previous.uncaughtException(t, e);
                }
                return;
            }
            try {
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                // This resumes processing the main thread's message queue from inside the handler
                // and blocks here for as long as the loop runs.
                Looper.loop();
                throw new JJBException(sb.toString());
            } catch (Exception e1) {
                // 异常被忽略
                return;
            }

        });
    }

}
