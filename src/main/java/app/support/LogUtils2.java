/*
 * Thin wrappers over android.util.Log that write at the info, debug, warn and error levels. Every
 * message uses the single tag LogUtils, and the caller's tag is prefixed to the message with an
 * arrow.
 */
package app.support;

import android.util.Log;

public class LogUtils2 {

    public static void info(String tag, String content) {
        Log.i("LogUtils", tag + "-->" + content);
    }

    public static void debug(String tag, String content) {
        Log.d("LogUtils", tag + "-->" + content);
    }

    public static void warn(String tag, String content) {
        Log.w("LogUtils", tag + "-->" + content);
    }

    public static void error(String tag, String content) {
        Log.e("LogUtils", tag + "-->" + content);
    }
}
