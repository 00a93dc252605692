/*
 * Sends each log call to logcat and to a dated file. Each channel has its own numeric threshold,
 * and debug, info, warning and error stand for levels 1 to 4. A channel gets the call when its
 * threshold is at or below that level, so a threshold of 0 or 1 passes everything and 5 passes
 * nothing. Each file write opens the file for appending and closes it again.
 */
package com.qihoo.frame.utils.log

import android.util.Log
import com.qihoo.frame.utils.util.DateFormatter
import java.io.File
import java.io.FileWriter

class FileLogger(private val logcatLevel: Int, private val fileLevel: Int, path: String) {
    /**
     * The date is fixed when the logger is built, so one instance keeps writing to the same day's
     * file past midnight.
     */
    private val logFile = File(path + File.separator + DateFormatter.format("yyyy-MM-dd", System.currentTimeMillis()) + ".log")

    private fun writeToFile(level: String?, tag: String?, msg: String) {
        var writer: FileWriter? = null
        try {
            writer = FileWriter(logFile, true)
            val time = DateFormatter.format("yyyy-MM-dd HH:mm:ss.SSS", System.currentTimeMillis())
            // Lines read "time LEVEL/tag msg", followed by a space and a newline; any write or
            // close failure is swallowed and the line is lost.
            writer.write("$time $level/$tag $msg \n")

        } catch (e: Exception) {
        } finally {
            try {
                writer?.close()
            } catch (e: Exception) {
            }
        }
    }

    fun debug(tag: String, msg: String) {
        if (logcatLevel <= 1) Log.d(tag, msg)
        if (fileLevel <= 1) writeToFile("DEBUG", tag, msg)
    }

    fun info(tag: String, msg: String) {
        if (logcatLevel <= 2) Log.i(tag, msg)
        if (fileLevel <= 2) writeToFile("INFO", tag, msg)
    }

    fun warning(tag: String, msg: String) {
        if (logcatLevel <= 3) Log.w(tag, msg)
        if (fileLevel <= 3) writeToFile("WARNING", tag, msg)
    }

    fun error(tag: String, msg: String) {
        if (logcatLevel <= 4) Log.e(tag, msg)
        if (fileLevel <= 4) writeToFile("ERROR", tag, msg)
    }

}
