/*
 * Static helpers for the SQL server side. addMes and addError write to Android's log and also
 * append to the messageMain and messageError texts, which keepEnd keeps short. The rest are
 * helpers for date text, GUIDs, SQL quoting, screen size and thread sleeps.
 */
package com.dalvevex.arbsqlserver;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class ArbSQLGlobal {
    public static int indexRunApp = 0;
    // cursors opened and not yet closed
    public static int indexOpenCloseCursor = 0;
    // what addMes and addError collected, shown by the processor screen
    public static String messageMain = "";
    public static String messageError = "";

    public static void addMes(String mes) {
        Log.i("arb", "" + mes);
        messageMain = keepEnd(messageMain + mes + "\n");
    }

    public static void addError(String sPositionMes, Exception e) {
        addError(sPositionMes, e, true, "");
    }

    public static void addError(String sPositionMes, Exception e, String sDataInput) {
        addError(sPositionMes, e, true, sDataInput);
    }

    // isAdd false: only logged, not kept in messageError (errors the caller recovers from)
    public static void addError(String sPositionMes, Exception e, boolean isAdd, String sDataInput) {
        // The input data is added in brackets only when it is not empty, so ("SQL100", e, "x")
        // gives "SQL100: <exception> [x]".
        String mes = sPositionMes + ": " + e + (sDataInput.equals("") ? "" : " [" + sDataInput + "]");
        Log.e("arb", mes, e);
        if (isAdd) {
            messageError = keepEnd(messageError + mes + "\n");
        }
    }

    private static String keepEnd(String text) {
        // Once a log passes 100000 characters, only its last 50000 are kept, so the newest lines
        // survive; a 100001-character text loses its first 50001.
        return text.length() > 100000 ? text.substring(text.length() - 50000) : text;
    }

    public static String getDateNow() {
        // The digits and colons are literal text in the pattern, so the time part is always
        // 00:00:00 and the value is the start of today.
        return new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.US).format(new Date());
    }

    public static String getDateTimeNow() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static String newGuid() {
        // Gives upper-case hex in the 8-4-4-4-12 form that isValueGUID accepts.
        return UUID.randomUUID().toString().toUpperCase(Locale.US);
    }

    public static boolean isValueGUID(String value) {
        return value != null && value.matches("[0-9A-Fa-f]{8}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{12}");
    }

    // A text put between quotes in SQL: quotes doubled
    public static String restoreCurrectSQL(String text) {
        return text.replace("'", "''");
    }

    public static boolean isTab(Context context) {
        // Only the screen-size bits of screenLayout are compared, so large and extra-large screens
        // both count.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void sleepThread(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Sets the interrupt flag again, because catching the exception cleared it, so a
            // caller's loop can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
