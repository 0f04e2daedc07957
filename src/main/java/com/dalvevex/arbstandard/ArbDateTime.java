/*
 * Date helpers for "yyyy-MM-dd" text and for Date values. Each step uses a new Calendar in the
 * device's default time zone, and the formatters use Locale.US.
 */
package com.dalvevex.arbstandard;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ArbDateTime {
    // Dates are "yyyy-MM-dd", optionally followed by a time ("yyyy-MM-dd HH:mm:ss") that is kept as is.
    private static String incDate(String date, int field, int count) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Calendar c = Calendar.getInstance();
            // Only the first 10 characters are parsed; the rest, such as " 13:45:00", is added
            // back unchanged after the shift.
            c.setTime(format.parse(date.substring(0, 10)));
            // Calendar carries overflow into the next month or year, and a month shift onto a
            // shorter month lands on that month's last day.
            c.add(field, count);
            return format.format(c.getTime()) + date.substring(10);
        } catch (Exception e) {
            // Text shorter than 10 characters, or text that is not a date, is logged and returned
            // unchanged.
            ArbGlobal.addError("Arb010", e);
            return date;
        }
    }

    public static String incDay(String date, int day) {
        return incDate(date, Calendar.DAY_OF_MONTH, day);
    }

    public static String incMonth(String date, int month) {
        return incDate(date, Calendar.MONTH, month);
    }

    public static Date strToDate(String date) throws Exception {
        // Unlike incDate, this throws on bad text and leaves the caller to handle it.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
    }

    public static Date addDay(Date date, int day) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_MONTH, day);
        return c.getTime();
    }

    public static int getYear(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.YEAR);
    }

    // Day of the year (1..366).
    public static int getDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.DAY_OF_YEAR);
    }
}
