/*
 * Builds a runtime-permission request and routes its outcome to a PermissionCallback. A caller
 * creates a request with newRequest, sets the code and permissions, then calls execute, which
 * hands everything to the stateless companion's dispatchRequest. The host must forward the system
 * result to onRequestPermissionsResult so the callback hears the outcome. Already-granted
 * permissions are filtered out before the system is asked.
 */
package com.qihoo.mall.common.permission

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * 系统权限请求
 */
class PermissionRequest private constructor(private val target: Any, private val callback: PermissionCallback) {

    private var requestCode: Int = 0
    /**
     * This must be set through setPermissions before execute, because reading an uninitialised
     * lateinit property throws.
     */
    private lateinit var mPermissions: Array<String>

    /**
     * Uses requestCode as set, or 0 if setRequestCode was never called.
     */
    fun execute() = PermissionDelegate.dispatchRequest(target, callback, requestCode, mPermissions)

    fun setRequestCode(requestCode: Int): PermissionRequest {
        this.requestCode = requestCode
        return this
    }

    fun setPermissions(permissions: Array<String>): PermissionRequest {
        this.mPermissions = permissions
        return this
    }

    companion object PermissionDelegate {
        /** The delegate itself, for callers that reach it as PermissionRequest.DELEGATE. */
        val DELEGATE: PermissionDelegate
            get() = this

        fun newRequest(activity: Activity, callback: PermissionCallback) = PermissionRequest(activity, callback)

        fun newRequest(fragment: Fragment, callback: PermissionCallback) = PermissionRequest(fragment, callback)

        /**
         * @param any 必须是 Activity、Fragment、Support Fragment
         */
        fun dispatchRequest(any: Any, mCallBack: PermissionCallback, requestCode: Int, permissions: Array<String>) {

            checkCaller(any)

            // 1. 版本兼容
            if (!PermissionChecker.isRuntimePermissionSupported()) {
                // Below API 23, every requested permission is reported granted without asking.
                mCallBack.onPermissionsGranted(requestCode, permissions)
                return
            }

            // 2. 筛选权限：过滤掉已授权权限
            val deniedPermissions: List<String> =
                PermissionChecker.getDeniedPermissions(PermissionChecker.getActivity(any), *permissions)
                    ?: return

            // 没有拒绝的权限
            if (PermissionChecker.isNullOrEmpty(deniedPermissions)) {
                // A null list, meaning no Activity resolved, has already returned with no
                // callback. An empty list means all are granted, and the full original array is
                // reported.
                mCallBack.onPermissionsGranted(requestCode, permissions)
                return
            }

            // --- 剩下的就是可以请求的权限

            // 是否有权限需要向用户说明申请理由
            var shouldShowRationale = false
            for (perm in deniedPermissions) {
                // The OR short-circuits, so once one permission needs a rationale the rest are not
                // queried.
                shouldShowRationale = shouldShowRationale || PermissionChecker.shouldShowRationale(any, perm)
            }

            // 3. 发起请求
            val requestPermissions = deniedPermissions.toTypedArray()
            if (shouldShowRationale && PermissionChecker.getActivity(any) == null) {
                return
            }

            // Only the denied subset is requested, so the later result covers just those
            // permissions.
            requestPermissions(any, requestPermissions, requestCode)
        }

        fun onRequestPermissionsResult(
            any: Any,
            mCallBack: PermissionCallback,
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
        ) {
            checkCaller(any)

            val deniedPermissions = ArrayList<String>()
            var i = 0
            // Assumes permissions is at least as long as grantResults. An empty grantResults
            // means the request was interrupted, so it is reported as denied.
            val N = grantResults.size
            if (N == 0) {
                deniedPermissions.addAll(permissions)
            }
            // grantResults[i] is paired with permissions[i]. For [A, B] with [GRANTED, DENIED],
            // only B is collected.
            while (i < N) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permissions[i])
                }
                i++
            }

            // Success reports the whole permissions array, while failure reports only the denied
            // ones. An empty grantResults always lands in the denied branch.
            if (N > 0 && PermissionChecker.isNullOrEmpty(deniedPermissions)) {
                mCallBack.onPermissionsGranted(requestCode, permissions)
            } else {
                mCallBack.onPermissionsDenied(requestCode, deniedPermissions.toTypedArray())
            }
        }

        fun hasPermissions(context: Context?, perms: Array<String>): Boolean {
            // Below API 23 this returns true even for a null context. From API 23 a null context
            // throws, and the first ungranted permission returns false.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return true
            }
            if (context == null) {
                throw IllegalArgumentException("Can't check permissions for null context")
            }
            for (perm in perms) {
                if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }
            return true
        }

        private fun checkCaller(any: Any) {
            // dispatchRequest and onRequestPermissionsResult call this first, so any other caller
            // type throws before a callback runs.
            if (any !is Fragment && any !is Activity && any !is android.app.Fragment) {
                throw IllegalArgumentException("Caller must be an Activity or a Fragment.")
            }
        }

        /**
         * 是否有 [权限] 已经被拒绝并且勾选了不再提示
         */
        fun anyPermissionDenied(any: Any, deniedPerms: Array<String>): Boolean {
            // This local becomes true as soon as one permission has no rationale to show. For [A,
            // B] where only B returns false, the result is true, and an empty array gives false.
            var shouldShowRationale = false
            for (perm in deniedPerms) {
                val denied = !PermissionChecker.shouldShowRationale(any, perm)
                if (denied) {
                    shouldShowRationale = true
                    break
                }
            }
            return shouldShowRationale
        }

        private fun requestPermissions(any: Any, requestPermissions: Array<String>, requestCode: Int) {
            checkCaller(any)

            if (any is Activity) {
                ActivityCompat.requestPermissions(
                    any,
                    requestPermissions , requestCode
                )
            } else if (any is Fragment) {
                any.requestPermissions(requestPermissions, requestCode)
            } else if (any is android.app.Fragment) {
                any.requestPermissions(requestPermissions, requestCode)
            }
        }
    }

    /**
     * Extending OnRequestPermissionsResultCallback makes implementers also provide
     * onRequestPermissionsResult, where the system result can be passed on to
     * PermissionDelegate.onRequestPermissionsResult.
     */
    interface PermissionCallback : ActivityCompat.OnRequestPermissionsResultCallback {

        /**
         * 权限授权成功
         */
        fun onPermissionsGranted(requestCode: Int, perms: Array<String>)

        /**
         * 权限授权失败
         */
        fun onPermissionsDenied(requestCode: Int, perms: Array<String>)
    }

}
