/*
 * Opens each named file in private mode through the agent's application context, and every write
 * uses apply. Every value is stored as String.valueOf, so a null value is saved as the text "null"
 * and numbers must be parsed back by readers.
 */
package com.qihoo.adsdk.report.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Named SharedPreferences files of the agent (the session file, the control event list), values
 * kept as text.
 */
public final class PreferenceStore {

    private PreferenceStore() {
    }

    private static SharedPreferences file(Context context, String name) {
        return AppInfo.getReportContext(context).getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void putValue(Context context, String fileName, String key, Object value) {
        file(context, fileName).edit().putString(key, String.valueOf(value)).apply();
    }

    /**
     * The whole map goes through one editor and one apply, so its entries are committed together.
     * An empty map changes nothing.
     */
    public static void putAll(Context context, String fileName, Map<String, Object> values) {
        SharedPreferences.Editor editor = file(context, fileName).edit();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            editor.putString(entry.getKey(), String.valueOf(entry.getValue()));
        }
        editor.apply();
    }

    public static String getString(Context context, String fileName, String key) {
        return file(context, fileName).getString(key, null);
    }

    public static void clear(Context context, String fileName) {
        file(context, fileName).edit().clear().apply();
    }
}
