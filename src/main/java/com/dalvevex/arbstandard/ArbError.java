package com.dalvevex.arbstandard;

import android.content.Context;

public class ArbError {
    private static boolean isSet = false;

    // Errors that nothing catches are written to the error log before the app stops as usual.
    public static void execute(Context context) {
        if (isSet) return;
        isSet = true;
        final Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable e) {
                ArbGlobal.addError("Uncaught", new Exception(e));
                if (old != null) old.uncaughtException(thread, e);
            }
        });
    }
}
