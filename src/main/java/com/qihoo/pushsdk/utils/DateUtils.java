package com.qihoo.pushsdk.utils;

import java.util.Calendar;

public class DateUtils {
    /** Whole hours from one time in ms to another. */
    public static long hoursBetween(long from, long to) {
        return Math.abs(to - from) / (60 * 60 * 1000L);
    }

    /** Daytime is 8:00 to 22:00, local time. */
    public static boolean isDaytime() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour >= 8 && hour < 22;
    }
}
