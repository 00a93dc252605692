/*
 * Reads and writes single values of named private SharedPreferences files, choosing the typed
 * getter or putter from the runtime class of the default or value.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values of the SDK's preference files, read back in the type of their default.
 */
public class PrefsStore {
    private static SharedPreferences file(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static Object get(Context context, String fileName, String key, Object defaultValue) {
        SharedPreferences prefs = file(context, fileName);
        // Long is tested before Integer, so a default of 0L reads with getLong and 0 with getInt;
        // a key stored as one type and read with another's default throws ClassCastException.
        if (defaultValue instanceof Long) {
            return prefs.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return prefs.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defaultValue);
        }
        // A null or String default reads a string; any other type, such as Float, fails the cast
        // to String.
        return prefs.getString(key, (String) defaultValue);
    }

    public static void put(Context context, String fileName, String key, Object value) {
        SharedPreferences.Editor editor = file(context, fileName).edit();
        if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // A null value lands here and removes the key, as putString with null does.
            editor.putString(key, (String) value);
        }
        // apply updates memory at once and writes to disk in the background.
        editor.apply();
    }

    public static void clear(Context context, String fileName) {
        file(context, fileName).edit().clear().apply();
    }
}
