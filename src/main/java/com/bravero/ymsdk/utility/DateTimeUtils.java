/*
 * Formats epoch-millisecond times through SimpleDateFormat and computes elapsed minutes, seconds
 * and a relative "time ago" label. Calendar days come from startOfDay, so "days ago" counts
 * midnights crossed rather than 24-hour spans.
 */
package com.bravero.ymsdk.utility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and times for display. Every argument is a time in epoch milliseconds, shown in the
 * device's time zone.
 */
public class DateTimeUtils {

    /**
     * Fixed spans in milliseconds; a DAY is always 86,400,000 ms here, whatever the calendar does.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * Date and time. withYear false leaves the year out; fields 0 gives hours and minutes
     * ("2016-05-04 10:07"), 1 the date only, 2 also the seconds ("2016-05-04 10:07:30").
     */
    public static String formatDateTime(long time, boolean withYear, int fields) {
        String date = withYear ? "yyyy-MM-dd" : "MM-dd";
        String pattern;
        // Any fields value other than 1 or 2, including negative ones, gives hours and minutes.
        if (fields == 1) {
            pattern = date;
        } else if (fields == 2) {
            pattern = date + " HH:mm:ss";
        } else {
            pattern = date + " HH:mm";
        }
        return format(time, pattern);
    }

    /** The date, as "2016-05-04". */
    public static String formatDate(long time) {
        return format(time, "yyyy-MM-dd");
    }

    /** The date, with hours and minutes when withTime is true ("2016-05-04 10:07"). */
    public static String formatDate(long time, boolean withTime) {
        return format(time, withTime ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd");
    }

    /**
     * How long ago the time was, from now: "刚刚" under a minute, then minutes, hours, "昨天",
     * days up to a month, and the date beyond that.
     */
    public static String periodBetween(long time) {
        long now = System.currentTimeMillis();
        long diff = now - time;
        // A time in the future gives a negative diff, which also falls here.
        if (diff < MINUTE) {
            return "刚刚";
        }
        if (diff < HOUR) {
            // Truncated: 119 seconds gives "1分钟前".
            return (diff / MINUTE) + "分钟前";
        }
        if (diff < DAY) {
            return (diff / HOUR) + "小时前";
        }
        // Only reached when diff is at least 24 hours. Counts midnights: 23:00 on one day and
        // 01:00 two days later (26 h) give 2, so "2天前".
        long days = daysBetween(time, now);
        // Also covers 24 hours or more that still cross a single midnight, such as 00:10 yesterday
        // to 23:00 today.
        if (days <= 1) {
            return "昨天";
        }
        if (days < 30) {
            return days + "天前";
        }
        return formatDate(time);
    }

    /** Whole minutes between the two times, whichever comes first. */
    public static long getMinutes(long time1, long time2) {
        return Math.abs(time1 - time2) / MINUTE;
    }

    /** Whole seconds from earlier to now (negative when earlier is later). */
    public static long getSeconds(long now, long earlier) {
        // Truncated toward zero: -1,500 ms gives -1, not -2.
        return (now - earlier) / 1000;
    }

    private static long daysBetween(long earlier, long later) {
        // Rounded because a day with a clock change is 23 or 25 hours long, so the raw quotient
        // can be 0.96 or 1.04 instead of 1.
        return Math.round((startOfDay(later) - startOfDay(earlier)) / (double) DAY);
    }

    private static long startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Midnight in the device's default time zone, the same zone format uses.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static String format(long time, String pattern) {
        // A new formatter on each call, because SimpleDateFormat must not be shared across
        // threads; Locale.CHINA fixes the digits and symbols.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }
}
