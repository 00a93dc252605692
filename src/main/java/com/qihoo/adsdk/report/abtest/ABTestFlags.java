package com.qihoo.adsdk.report.abtest;

import android.util.Log;

/**
 * The A/B client's log: debug and info lines only while loggingEnabled, errors always.
 */
public final class ABTestFlags {
    private static final String TAG = "ABTest";
    public static boolean loggingEnabled = false;

    private ABTestFlags() {
    }

    public static void logDebug(String message) {
        if (loggingEnabled) {
            Log.d(TAG, message);
        }
    }

    public static void logInfo(String message) {
        if (loggingEnabled) {
            Log.i(TAG, message);
        }
    }

    public static void log(String message) {
        logInfo(message);
    }

    public static void logMessage(String message) {
        logInfo(message);
    }

    /** A format line; tag null is the client's own tag. */
    public static void log(String tag, String format, Object... args) {
        if (loggingEnabled) {
            Log.i(tag == null ? TAG : tag, String.format(format, args));
        }
    }

    public static void logError(String message, Throwable e) {
        Log.e(TAG, message, e);
    }
}
