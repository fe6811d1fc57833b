/*
 * Pins the texts DateTimeUtils produces for one fixed local time and for spans back from now. at()
 * builds that time in the default time zone, so the expected strings hold on any machine.
 */
package com.bravero.ymsdk.utility;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;

/** The date and time texts as the order, logistics, chat and comment screens show them. */
public class DateTimeUtilsTest {

    private static long at(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time, milliseconds included, so the result lands exactly on
        // the given second.
        calendar.clear();
        // Calendar months count from 0, so month - 1 lets callers write 5 for May.
        calendar.set(year, month - 1, day, hour, minute, second);
        return calendar.getTimeInMillis();
    }

    @Test
    public void datesAndTimesInTheScreensFormats() {
        long time = at(2016, 5, 4, 10, 7, 30);
        assertEquals("2016-05-04 10:07", DateTimeUtils.formatDateTime(time, true, 0));
        // With false and 2, the same instant loses its year and gains seconds.
        assertEquals("05-04 10:07:30", DateTimeUtils.formatDateTime(time, false, 2));
        assertEquals("2016-05-04", DateTimeUtils.formatDate(time));
        assertEquals("2016-05-04 10:07", DateTimeUtils.formatDate(time, true));
    }

    @Test
    public void howLongAgoACommentWasWritten() {
        long now = System.currentTimeMillis();
        assertEquals("刚刚", DateTimeUtils.periodBetween(now - 20 * 1000L));
        assertEquals("5分钟前", DateTimeUtils.periodBetween(now - 5 * 60 * 1000L));
        assertEquals("3小时前", DateTimeUtils.periodBetween(now - 3 * 3600 * 1000L - 1000L));
        Calendar threeDaysAgo = Calendar.getInstance();
        threeDaysAgo.add(Calendar.DAY_OF_MONTH, -3);
        // Going back three calendar days, rather than a fixed count of hours, is what must read as
        // three days ago.
        assertEquals("3天前", DateTimeUtils.periodBetween(threeDaysAgo.getTimeInMillis()));
        long old = at(2016, 5, 4, 10, 7, 30);
        // A time far in the past falls back to the plain date.
        assertEquals("2016-05-04", DateTimeUtils.periodBetween(old));
    }
}
