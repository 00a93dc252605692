/*
 * Caches long and string values in two static in-memory maps in front of NetworkUtil storage,
 * which is reached through the report context. Writes update the map and storage together. Reads
 * return a cached entry when one exists, and otherwise load from storage and cache the result only
 * if it differs from the caller's default. QHConfig2.setAppKey calls clearAll, so reads after a
 * key change go back to storage.
 */
package com.qihoo.adsdk.report.util;

import android.content.Context;

import java.util.HashMap;

public final class HeaderExtCache {
    private static HashMap<String, Long> longCache = new HashMap<String, Long>();
    private static HashMap<String, String> stringCache = new HashMap<String, String>();

    private static String buildHeaderExtKey(int index) {
        // The index is zero-based but the names are one-based: index 0 gives header_ext_tag1 and
        // index 9 gives header_ext_tag10.
        return "header_ext_tag" + (index + 1);
    }

    /**
     * The map key is the activity name prefixed to the key, so "Main" and "id" give "Mainid". A
     * null activity leaves the key unchanged, which is what all the unscoped methods use.
     */
    private static String buildKey(String currentActivity, String key) {
        if (currentActivity == null) {
            return key;
        }
        return currentActivity + key;
    }

    public static void clearAll() {
        longCache.clear();
        stringCache.clear();
    }

    public static void removeValue(Context context, String key) {
        String mapKey = buildKey(null, key);
        longCache.remove(mapKey);
        stringCache.remove(mapKey);
        // Removed from both maps because the same key may be cached as either type.
        NetworkUtil.remove(AppInfo.getReportContext(context), key);
    }

    public static void putLong(Context context, String key, long value) {
        String mapKey = buildKey(null, key);
        longCache.put(mapKey, value);
        NetworkUtil.put(null, AppInfo.getReportContext(context), key, Long.valueOf(value), true);
    }

    public static void putString(Context context, String key, String value) {
        putStringScoped(null, context, key, value, true);
    }

    public static void putStringScoped(String currentActivity, Context context, String key, String value, boolean scoped) {
        String mapKey = buildKey(currentActivity, key);
        stringCache.put(mapKey, value);
        NetworkUtil.put(currentActivity, AppInfo.getReportContext(context), key, (Object) value, scoped);
    }

    public static String[] getAllHeaderExt(Context context) {
        // Ten fixed slots, and a slot whose tag is missing stays null. Unlike the other reads,
        // this uses the given context rather than the report context and skips the maps.
        String[] result = new String[10];
        for (int index = 0; index < 10; index++) {
            String key = buildHeaderExtKey(index);
            String tag = NetworkUtil.getString(context, key, (String) null);
            if (tag != null) {
                result[index] = tag;
            }
        }
        return result;
    }

    public static long getLong(Context context, String key, long defaultValue) {
        String mapKey = buildKey(null, key);
        if (longCache.containsKey(mapKey)) {
            return longCache.get(mapKey).longValue();
        }
        long value = NetworkUtil.getLong(AppInfo.getReportContext(context), key, Long.valueOf(defaultValue));
        // A stored value equal to the default is never cached, so such keys read storage on every
        // call.
        if (value != defaultValue) {
            longCache.put(mapKey, value);

        }
        return value;
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getStringScoped(null, context, key, defaultValue, true);
    }

    public static String getStringScoped(String currentActivity, Context context, String key, String defaultValue, boolean scoped) {
        String mapKey = buildKey(currentActivity, key);
        if (stringCache.containsKey(mapKey)) {
            return stringCache.get(mapKey);
        }
        String value = NetworkUtil.getScopedString(currentActivity, AppInfo.getReportContext(context), key, defaultValue, scoped);
        // This is a reference comparison. The value is left uncached only when storage hands back
        // the default object itself, and later calls then read storage again.
        if (value != defaultValue) {
            stringCache.put(mapKey, value);
        }
        return value;
    }
}
