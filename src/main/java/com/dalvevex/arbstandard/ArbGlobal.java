/*
 * App-wide static helpers. addMes and addError both write to Android's log and append to the text
 * in messageMain. The rest show a toast on the UI thread, sleep a thread, look up the version,
 * check for a tablet and quote SQL text.
 */
package com.dalvevex.arbstandard;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.widget.Toast;

public class ArbGlobal {
    // Log of messages and errors, shown and cleared by the screens that read it.
    public static String messageMain = "";

    public static void addMes(String mes) {
        Log.i("Arb", mes);
        // This class never trims the log, so it grows until a screen clears it.
        messageMain += mes + "\n";
    }

    public static void addError(String mes, Exception e) {
        addError(mes, e, "");
    }

    public static void addError(String mes, Exception e, String data) {
        Log.e("Arb", mes + " " + data, e);
        // Lines take the form "Error <mes>: <exception>", with the data added after a space only
        // when it is not empty.
        messageMain += "Error " + mes + ": " + e + (data.equals("") ? "" : " " + data) + "\n";
    }

    public static void showMes(final Activity act, final int mes) {
        // Toasts must be shown on the UI thread, so showMes can be called from any thread; mes is
        // a string resource id.
        act.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(act, act.getString(mes), Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void sleepThread(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Sets the interrupt flag again, because catching the exception cleared it.
            Thread.currentThread().interrupt();
        }
    }

    public static int getVersionCode(Context context) {
        try {
            // Reads the version number from the package info; a failed lookup is logged as Arb001
            // and gives 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            addError("Arb001", e);
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        return ArbSystem.getVersionName(context);
    }

    // Large and extra-large screens count as tablets.
    public static boolean isTab(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    // Doubles single quotes so the text can stand inside an SQL string literal.
    public static String restoreCurrectSQL(String text) {
        return text.replace("'", "''");
    }
}
