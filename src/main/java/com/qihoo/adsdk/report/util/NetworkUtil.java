package com.qihoo.adsdk.report.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The agent's key-value store (one SharedPreferences file, every value kept as text) and the
 * network state it last saw.
 */
public final class NetworkUtil {

    private NetworkUtil() {
    }

    private static SharedPreferences prefs(Context context) {
        return AppInfo.getReportContext(context).getSharedPreferences("QHStatAgent", Context.MODE_PRIVATE);
    }

    private static String name(String scope, String key, boolean scoped) {
        return scoped && scope != null ? scope + key : key;
    }

    public static void put(String scope, Context context, String key, Object value, boolean scoped) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value == null) {
            editor.remove(name(scope, key, scoped));
        } else {
            editor.putString(name(scope, key, scoped), String.valueOf(value));
        }
        editor.apply();
    }

    public static void save(Context context, String key, Object value) {
        put(null, context, key, value, false);
    }

    public static String getScopedString(String scope, Context context, String key, String defaultValue, boolean scoped) {
        return prefs(context).getString(name(scope, key, scoped), defaultValue);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getScopedString(null, context, key, defaultValue, false);
    }

    /** A value that is not a number reads as the default. */
    public static long getLong(Context context, String key, Long defaultValue) {
        String value = getString(context, key, null);
        try {
            return value == null ? defaultValue : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    /** Keeps the current connection type under "ne", which the headers carry. */
    public static void refresh(Context context) {
        save(context, "ne", CommonUtils2.getConnectionType(context));
    }
}
