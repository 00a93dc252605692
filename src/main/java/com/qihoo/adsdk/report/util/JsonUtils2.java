package com.qihoo.adsdk.report.util;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * JSON puts and reads that log a failure instead of throwing; the ad SDK's Gson reads and writes
 * (fromJson, toJson), which do throw.
 */
public final class JsonUtils2 {

    private JsonUtils2() {
    }

    /** A null object is left alone. */
    public static void put(JSONObject object, String key, Object value) {
        if (object == null) {
            return;
        }
        try {
            object.put(key, value);
        } catch (Throwable e) {
            CommonUtils2.logError("JSON", key, e);
        }
    }

    public static void putValue(JSONObject object, String key, Object value) {
        put(object, key, value);
    }

    /** Into the child object under child, which is made when missing. */
    public static void putNested(JSONObject object, String child, String key, Object value) {
        JSONObject inner = object.optJSONObject(child);
        if (inner == null) {
            inner = new JSONObject();
            put(object, child, inner);
        }
        put(inner, key, value);
    }

    public static String getString(JSONObject object, String key, String defaultValue) {
        return object.optString(key, defaultValue);
    }

    public static long getLong(JSONObject object, String key, Long defaultValue) {
        return object.optLong(key, defaultValue);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }

    public static String toJson(Object object) {
        return new Gson().toJson(object);
    }
}
