/*
 * Logs an uncaught exception under the app's package name, then passes it to the default handler
 * that existed when this object was built.
 */
package com.pelmeren.marketplace;

import android.content.Context;
import android.util.Log;

/**
 * Default handler for uncaught exceptions. It takes the place of the handler installed before it
 * (crash reporting's), so it logs the crash and hands it on to that handler, which records it and
 * ends the process as usual.
 */
public class MyExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Context context;
    private final Thread.UncaughtExceptionHandler previousHandler;

    public MyExceptionHandler(Context context) {
        this.context = context;
        // Captured once at construction, so a default handler set later is never seen. If none was
        // captured, the crash is only logged.
        this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(context.getPackageName(), "Uncaught exception in thread " + thread.getName(), ex);
        if (previousHandler != null) previousHandler.uncaughtException(thread, ex);
    }
}
