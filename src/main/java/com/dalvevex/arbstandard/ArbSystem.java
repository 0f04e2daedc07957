/*
 * Reads package facts through the PackageManager: the app's own version name, which comes back as
 * an empty string after logging Arb002 when the lookup fails, and whether another package is
 * installed, where only a not-found lookup counts as false.
 */
package com.dalvevex.arbstandard;

import android.content.Context;
import android.content.pm.PackageManager;

public class ArbSystem {
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            ArbGlobal.addError("Arb002", e);
            return "";
        }
    }

    public static boolean isPackageExisted(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
