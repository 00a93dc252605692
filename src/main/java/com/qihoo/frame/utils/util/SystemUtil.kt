/*
 * Queries the running system: ROM detection through Android's hidden SystemProperties class,
 * process lookup and foreground checks through ActivityManager, and ending the current process.
 */
package com.qihoo.frame.utils.util

import android.app.ActivityManager
import android.content.Context
import android.text.TextUtils

object SystemUtil {

    private fun getSystemProperty(key: String, defaultValue: String): String {
        try {
            // SystemProperties is not public API, so it is reached by reflection; any failure
            // returns defaultValue.
            val clz = Class.forName("android.os.SystemProperties")
            val get = clz.getMethod("get", String::class.java, String::class.java)
            return get.invoke(clz, key, defaultValue) as String
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return defaultValue
    }

    private fun getDisplayId(): String {
        return getSystemProperty("ro.build.display.id", "")
    }

    /**
     * Searches the build display id without regard to case; an empty id yields false.
     */
    fun isFlyme() = getDisplayId().lowercase().contains("flyme")

    /**
     * True when the MIUI version-name property holds a non-empty value.
     */
    fun isMiui() = !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name", ""))

    fun getProcessName(cxt: Context, pid: Int): String? {
        val am = cxt.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // runningAppProcesses can be null, which yields null here just like a pid with no match.
        val runningApps = am.runningAppProcesses
        runningApps?.let {
            for (procInfo in runningApps) {
                if (procInfo.pid == pid) {
                    return procInfo.processName
                }
            }
        }
        return null
    }

    /**
     * 判断App是否运行在前端
     */
    fun isAppInForeground(context: Context): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val packageName = context.packageName
        val appProcesses = activityManager.runningAppProcesses ?: return false
        for (process in appProcesses) {
            // Only a process named exactly after the package counts, so a secondary process with a
            // suffixed name never makes this true.
            if (process.processName == packageName && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true
            }
        }
        return false
    }

    fun killProcess() {
        android.os.Process.killProcess(android.os.Process.myPid())
    }
}
