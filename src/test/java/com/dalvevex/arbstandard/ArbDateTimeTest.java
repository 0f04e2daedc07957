/*
 * Checks ArbDateTime's day and month arithmetic on date text across a leap day, a year boundary
 * and a month end, keeping any time part as given.
 */
package com.dalvevex.arbstandard;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ArbDateTimeTest {
    @Test
    public void incDayAndMonthKeepTheTime() {
        // 2024 is a leap year, so one day after 29 February is 1 March; a date without a time
        // stays without one.
        assertEquals("2024-03-01", ArbDateTime.incDay("2024-02-29", 1));
        assertEquals("2023-12-31 23:59:59", ArbDateTime.incDay("2024-01-01 23:59:59", -1));
        // 31 January plus one month lands on 29 February, the last day of that month in 2024.
        assertEquals("2024-02-29 00:00:00", ArbDateTime.incMonth("2024-01-31 00:00:00", 1));
    }
}
