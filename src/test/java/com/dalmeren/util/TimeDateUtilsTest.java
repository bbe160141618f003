/*
 * Checks TimeDateUtils on fixed inputs: timeToMMSS from whole seconds, formatServerTime from a
 * date-and-time string, and getPeriod as the day count between two such strings, later time first.
 */
package com.dalmeren.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Clip times shown as minutes and seconds, and the membership expiry shown on the account tab.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeDateUtilsTest {

    @Test
    public void secondsShowAsMinutesAndSeconds() {
        assertEquals("00:00", TimeDateUtils.timeToMMSS(0));
        assertEquals("01:15", TimeDateUtils.timeToMMSS(75));
        // 3725 s is 62 min 5 s; no hour field is added.
        assertEquals("minutes keep counting past an hour", "62:05", TimeDateUtils.timeToMMSS(3725));
        // Negative seconds show as zero.
        assertEquals("00:00", TimeDateUtils.timeToMMSS(-3));
    }

    @Test
    public void serverTimesShowAsDates() {
        assertEquals("2024-03-02", TimeDateUtils.formatServerTime("2024-03-02 09:05:07"));
        assertEquals("", TimeDateUtils.formatServerTime(""));
        // Text that is no server time gives an empty string, not an exception.
        assertEquals("", TimeDateUtils.formatServerTime("next week"));
    }

    @Test
    public void periodIsCountedInDays() {
        // 2024 is a leap year, so a year from its first day spans 366 days.
        assertEquals(366, TimeDateUtils.getPeriod("2025-01-01 00:00:00", "2024-01-01 00:00:00"));
        assertTrue("a lifetime membership passes the permanent mark",
                TimeDateUtils.getPeriod("2099-12-31 23:59:59", "2024-01-01 00:00:00") >= 500);
        // A null later time gives 0 days.
        assertEquals(0, TimeDateUtils.getPeriod(null, "2024-01-01 00:00:00"));
    }
}
