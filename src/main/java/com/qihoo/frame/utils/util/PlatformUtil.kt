package com.qihoo.frame.utils.util

object PlatformUtil {
    /**
     * True where the Android framework classes are present, false on a plain JVM.
     */
    fun isAndroid(): Boolean {
        return try {
            Class.forName("android.os.Looper")
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }
}
