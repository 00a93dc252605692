package unnamed;

import android.util.Log;

/**
 * The SDK's log: written only in debug mode (QHAdConfig.debug).
 */
public class AdLogger {
    private static boolean debug = false;

    public static void setDebug(boolean debug) {
        AdLogger.debug = debug;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void log(String tag, String message) {
        if (debug) {
            Log.d(tag, message);
        }
    }
}
