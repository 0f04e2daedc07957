package com.dalvevex.arbstandard;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class ArbDeveloper {
    public static boolean isViewMes = false;
    public static boolean isApp = false;

    // A debuggable build is the developer's own build.
    public static boolean isDeveloperApp(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
