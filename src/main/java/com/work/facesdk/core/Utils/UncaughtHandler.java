package com.work.facesdk.core.Utils;

import android.content.Context;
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
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        //设置该CrashHandler为程序的默认处理器，异常交给原来的处理器
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            StringBuffer sb = new StringBuffer();
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            e.printStackTrace(printWriter);
            printWriter.close();
            String result = stringWriter.toString();
            sb.append(result);
            if (previous != null) {
                previous.uncaughtException(t, e);
            } else {
                Log.e("UncaughtHandler", sb.toString());
            }

        });
    }

}
