package com.qihoo.adsdk.report.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Days and times at which the agent last did something, by key.
 */
public final class ReportDateStore {

    public enum ReportDateKey {
        StartDate,
        LastSendDate,
        SurvivalSendDate,
        SurvivalSendTime,
        ControlUpdateTime,
    }

    private ReportDateStore() {
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /** Whether the key was marked today. */
    public static boolean hasDate(Context context, String key) {
        return today().equals(NetworkUtil.getString(context, "Date" + key, null));
    }

    public static void updateDate(Context context, String key) {
        NetworkUtil.save(context, "Date" + key, today());
    }

    public static void updateTime(Context context, String key) {
        NetworkUtil.save(context, "Time" + key, System.currentTimeMillis());
    }

    /** Whether seconds have passed since updateTime for the key; true if it never ran. */
    public static boolean isTimeUp(Context context, String key, long seconds) {
        long last = NetworkUtil.getLong(context, "Time" + key, 0L);
        return Math.abs(System.currentTimeMillis() - last) >= seconds * 1000;
    }
}
