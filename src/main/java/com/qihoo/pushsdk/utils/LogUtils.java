/*
 * Static logger for the push SDK. Each level method passes its priority to write, which builds one
 * text and sends it to logcat when that switch is on. It also appends a timestamped line to a file
 * when file logging is on and a path is set. The switches and the path are process-wide static
 * state, and initFileLog fills in a path only when none is set yet.
 */
package com.qihoo.pushsdk.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The push SDK's log: to logcat and, when switched on, to a file. */
public class LogUtils {
    private static boolean logcatLog = true;
    private static boolean fileLog = false;
    private static File fileLogPath;

    public static void d(String tag, String msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    public static void e(String tag, String msg) {
        write(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        write(Log.ERROR, tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        write(Log.INFO, tag, msg, null);
    }

    public static void v(String tag, String msg) {
        write(Log.VERBOSE, tag, msg, null);
    }

    /** The file defaults to push.log in the app's files folder. */
    public static void initFileLog(Context context) {
        if (fileLogPath == null && context != null) {
            fileLogPath = new File(context.getFilesDir(), "push.log");
        }
    }

    public static void setFileLog(boolean enable) {
        fileLog = enable;
    }

    public static void setFileLogPath(File path) {
        fileLogPath = path;
    }

    public static void setLogcatLog(boolean enable) {
        logcatLog = enable;
    }

    private static void write(int priority, String tag, String msg, Throwable tr) {
        // A throwable adds its full stack trace on the lines after the message, in both logcat and
        // the file.
        String text = tr == null ? msg : msg + '\n' + Log.getStackTraceString(tr);
        if (logcatLog) {
            Log.println(priority, tag, text);
        }
        if (fileLog && fileLogPath != null) {
            // The class lock keeps lines from different threads from interleaving in the file;
            // each call opens the file in append mode and closes it again.
            synchronized (LogUtils.class) {
                try (FileWriter out = new FileWriter(fileLogPath, true)) {
                    // The timestamp is the device's local time to the millisecond, formatted with
                    // Locale.US so digits stay ASCII.
                    String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
                    out.write(time + ' ' + tag + ": " + text + '\n');
                } catch (IOException ignored) {
                }
            }
        }
    }
}
