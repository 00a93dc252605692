/*
 * Reads PackageManager data for the running app's own package. The version name and code are kept
 * in object fields after a successful read.
 */
package com.qihoo.frame.utils.util

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.text.TextUtils

object PackageUtils {

    private var cachedVersionName = ""
    private var cachedVersionCode = -1

    /**
     * Flags are 0, so no extra sections are filled. A package that is not installed gives null.
     */
    fun getPackageInfo(context: Context, packageName: String): PackageInfo? {
        try {
            return context.packageManager.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            return null
        }
    }

    /**
     * A null PackageInfo or any exception leaves "". An empty value is not held, so the read
     * repeats on each call until a name is found.
     */
    fun getVersionName(context: Context): String {
        if (TextUtils.isEmpty(cachedVersionName)) {
            var versionName = ""
            try {
                versionName = getCurrentPackageInfo(context)!!.versionName
            } catch (e: Exception) {
            }
            cachedVersionName = versionName
        }

        return cachedVersionName
    }

    /**
     * -1 marks "not read yet". A failure stores 0, which stops any retry.
     */
    fun getVersionCode(context: Context): Int {
        if (cachedVersionCode < 0) {
            var versionCode = 0
            try {
                versionCode = getCurrentPackageInfo(context)!!.versionCode
            } catch (e: Exception) {
            }
            cachedVersionCode = versionCode
        }

        return cachedVersionCode
    }

    fun getCurrentPackageInfo(context: Context): PackageInfo? {
        val packageName: String = context.packageName
        return getPackageInfo(context, packageName)
    }
}
