/*
 * Records uncaught exceptions to files, then hands them to whatever default handler was set
 * earlier. install stores the target folder and registers this object, so it must run before any
 * crash can be logged. Each crash produces one file holding device info followed by the stack
 * trace.
 */
package com.qihoo.frame.utils.crash

import com.qihoo.frame.utils.util.AppInfo
import com.qihoo.frame.utils.util.DateFormatter
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.PrintWriter

object CrashHandler : Thread.UncaughtExceptionHandler {

    private var defaultHandler: Thread.UncaughtExceptionHandler? = null
    private lateinit var folderPath: String

    private fun writeDeviceInfo(writer: PrintWriter) {
        writer.println("========================================Device Info========================================")

        writer.println("Channel Number : " + AppInfo.channel)
        writer.println("Build Number : " + AppInfo.buildNumber)
        writer.println("Version Code : " + AppInfo.versionCode)
        writer.println("Version Name : " + AppInfo.versionName)
        writer.println("Device ID : " + AppInfo.deviceId)
        writer.println("New Device ID : " + AppInfo.decoratedDeviceId)
        writer.println("Phone Model : " + AppInfo.deviceModel)
        writer.println("M2 : " + AppInfo.qhDeviceId)
        writer.println("Serial Number : " + AppInfo.serialNumber)
    }


    private fun writeCrashLog(tr: Throwable) {
        val formatter = "yyyy-MM-dd_HH-mm-ss-SSS"
        // The millisecond part keeps two crashes within the same second from sharing a file name.
        val name = DateFormatter.format(formatter, System.currentTimeMillis())
        val file = File(folderPath + File.separator + name + ".crash")
        var writer: PrintWriter? = null
        try {
            writer = PrintWriter(BufferedWriter(FileWriter(file)))

            writeDeviceInfo(writer)

            writer.println("========================================Error  Info========================================")

            tr.printStackTrace(writer)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Closing also flushes the buffered text to the file.
            writer?.close()
        }
    }


    fun install(folderPath: String) {
        this.folderPath = folderPath

        // The handler found here is kept so that crashes still reach it after logging.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }


    override fun uncaughtException(t: Thread?, e: Throwable?) {
        if (e != null) {
            writeCrashLog(e)
        }

        defaultHandler?.uncaughtException(t, e)
    }
}
