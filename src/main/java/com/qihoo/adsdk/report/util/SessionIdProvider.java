package com.qihoo.adsdk.report.util;

import android.content.Context;

import java.util.UUID;

/**
 * The session id, kept in the "QH_SDK_sessionID" file. A resume starts a new session when the
 * last pause is older than the session timeout of the control config (30 s until it comes).
 */
public final class SessionIdProvider {
    private static final String FILE = "QH_SDK_sessionID";

    private SessionIdProvider() {
    }

    private static long lastActive(Context context) {
        String value = PreferenceStore.getString(context, FILE, "session_last_active_time");
        return value == null ? 0 : Long.parseLong(value);
    }

    /** True when resumeMillis opens a new session; a new id is kept then. */
    public static Boolean isNewSession(Context context, long resumeMillis) {
        String id = PreferenceStore.getString(context, FILE, "session_id");
        long timeout = NetworkUtil.getLong(context, "SessionTimeout", 30000L);
        boolean isNew = id == null || resumeMillis - lastActive(context) > timeout;
        if (isNew) {
            PreferenceStore.putValue(context, FILE, "session_id", UUID.randomUUID().toString());
        }
        PreferenceStore.putValue(context, FILE, "session_last_active_time", resumeMillis);
        return isNew;
    }

    /** Marks the session active at the later of now and time. */
    public static void refreshTime(Context context, long time) {
        PreferenceStore.putValue(context, FILE, "session_last_active_time", Math.max(time, System.currentTimeMillis()));
    }

    public static void markPauseTime(Context context, long endMillis) {
        PreferenceStore.putValue(context, FILE, "session_last_active_time", endMillis);
    }

    /** Adds the duration to the session's total, kept with the page that ended it. */
    public static void recordSession(Context context, String pageId, long duration, long endMillis) {
        String total = PreferenceStore.getString(context, FILE, "session_duration");
        PreferenceStore.putValue(context, FILE, "session_duration", (total == null ? 0 : Long.parseLong(total)) + duration);
        PreferenceStore.putValue(context, FILE, "session_last_page", pageId);
        markPauseTime(context, endMillis);
    }

    /** Empty until the first session starts. */
    public static String getSessionId(Context context) {
        String id = PreferenceStore.getString(context, FILE, "session_id");
        return id == null ? "" : id;
    }
}
