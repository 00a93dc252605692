/*
 * Stateless helpers that PermissionRequest uses to resolve an Activity from a caller, list
 * permissions not yet granted, and query the API level and rationale state for Activity, support
 * Fragment and platform Fragment callers.
 */
package com.qihoo.mall.common.permission

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment

/**
 * 检查权限
 */
object PermissionChecker {

    /**
     * 安全地从 [Activity]、[Fragment]、[Fragment] 获取 [Activity]
     */
    fun getActivity(any: Any): Activity? {
        // Any other type yields null, as does a fragment whose activity is null.
        return when (any) {
            is Activity -> any
            is Fragment -> any.activity
            is android.app.Fragment -> any.activity
            else -> null
        }
    }

    /**
     * 获取全部需要申请的权限
     * @param permission 一个权限组
     */
    fun getDeniedPermissions(activity: Activity?, vararg permission: String): List<String>? {
        // A null activity gives null rather than an empty list, so callers can tell the two apart.
        // Below API 23 the list stays empty.
        activity ?: return null

        val deniedPerms = ArrayList<String>()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permission.forEach { perm ->
                val result = activity.checkSelfPermission(perm)
                if (result != PackageManager.PERMISSION_GRANTED) {
                    deniedPerms.add(perm)
                }
            }
        }

        return deniedPerms
    }

    fun isRuntimePermissionSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    fun shouldShowRationale(any: Any, perm: String): Boolean {
        // Platform fragments are queried only from API 23; any other caller yields false.
        return if (any is Activity) {
            ActivityCompat.shouldShowRequestPermissionRationale(any, perm)
        } else if (any is Fragment) {
            any.shouldShowRequestPermissionRationale(perm)
        } else if (any is android.app.Fragment && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            any.shouldShowRequestPermissionRationale(perm)
        } else false
    }

    fun isNullOrEmpty(list: List<*>?): Boolean = list == null || list.isEmpty()
}
