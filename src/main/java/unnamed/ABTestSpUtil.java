/*
 * Stores A/B test values in SharedPreferences kept apart per app key. Each key gets its own
 * private preferences file, taken from the report context. Typed getters and one generic put read
 * and write that file.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo.adsdk.report.abtest.ABTestFlags;
import com.qihoo.adsdk.report.util.AppInfo;

public final class ABTestSpUtil {
    public static long getLong(Context context, String appKey, String key, long default_value) {
        return getPrefs(context, appKey).getLong(key, default_value);
    }

    /**
     * The filename is the fixed prefix plus the app key, so key abc gives
     * abtest_base_sp_filenameabc. A null or empty key falls back to the bare prefix, so all
     * keyless callers share one file.
     */
    static SharedPreferences getPrefs(Context context, String appKey) {
        String SP_FILENAME_PREFIX = "abtest_base_sp_filename";
        String filename = TextUtils.isEmpty(appKey) ? SP_FILENAME_PREFIX : SP_FILENAME_PREFIX + appKey;
        return AppInfo.getReportContext(context).getSharedPreferences(filename,
                Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String appKey, String key, String default_value) {
        return getPrefs(context, appKey).getString(key, default_value);
    }

    /**
     * Dispatches on the runtime type of value. Integers are stored with putLong, so they must be
     * read back with getLong, and unknown types are stored as their toString text. A null value
     * stores a null string, which SharedPreferences treats as removing the key.
     */
    public static synchronized void put(Context context, String appKey, String key, Object value) {
        ABTestFlags.logDebug("ABTestSPUtil.put appkey: " + appKey + " key: " + key + " value: " + value);
        try {
            SharedPreferences.Editor editor = getPrefs(context, appKey).edit();
            if (value == null) {
                editor.putString(key, null);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                editor.putLong(key, (Integer) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else {
                editor.putString(key, value.toString());
            }

            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a read right after put already sees the value.
            editor.apply();
        } catch (Throwable ex) {
            ABTestFlags.logError("put", ex);
        }
    }

    public static boolean getBoolean(Context context, String appKey, String key, boolean default_value) {
        return getPrefs(context, appKey).getBoolean(key, default_value);
    }
}
