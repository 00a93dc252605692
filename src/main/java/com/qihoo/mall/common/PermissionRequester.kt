/*
 * Wraps a runtime permission request so its outcome reaches one PermissionCallback, and offers a
 * dialog that sends the user to the app's system settings page. requestPermissions stores the
 * request code, callback and permissions, then hands the request to PermissionRequest.DELEGATE
 * with itself as listener. The host forwards onRequestPermissionsResult here, which passes the
 * results on to DELEGATE. onPermissionsGranted and onPermissionsDenied implement
 * PermissionRequest.PermissionCallback, so DELEGATE can report back through them. The settings
 * path is separate: showSettingsDialog keeps a PermissionSettingsCallback, and
 * handleSettingsResult rechecks the stored permissions when the settings screen returns.
 */
package com.qihoo.mall.common

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.fragment.app.Fragment
import com.qihoo.mall.common.permission.PermissionCallback
import com.qihoo.mall.common.permission.PermissionConstants
import com.qihoo.mall.common.permission.PermissionRequest

class PermissionRequester constructor(
    private val context: Context
) : PermissionRequest.PermissionCallback {
    /**
     * Code of the pending request. onRequestPermissionsResult compares against it, and
     * resetRequestCode overwrites it once an outcome is reported.
     */
    private var requestCode = 0
    private var permissionCallback: PermissionCallback? = null
    /**
     * Set only by requestPermissions. handleSettingsResult reads it, so calling that method before
     * any request throws UninitializedPropertyAccessException.
     */
    private lateinit var permissions: Array<String>
    private var settingsCallback: PermissionSettingsCallback? = null

    /**
     * Marks that no permission request is pending.
     */
    private fun resetRequestCode() {
        this.requestCode = -10
    }

    /**
     * Builds an intent that opens this application's details page in the system settings.
     */
    private fun buildSettingsIntent(): Intent {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", context.packageName, null)
        intent.data = uri
        return intent
    }

    /**
     * Reacts only to PermissionConstants.phoneRequestCode, the code the settings dialog launches
     * with, and ignores every other code. It then tells the settings callback whether
     * DELEGATE.hasPermissions is true for the permissions of the last requestPermissions call.
     */
    fun handleSettingsResult(requestCode: Int) {
        if (requestCode == PermissionConstants.phoneRequestCode) {
            if (PermissionRequest.DELEGATE.hasPermissions(context, permissions)) {
                settingsCallback?.onPermissionGranted()
            } else {
                settingsCallback?.onPermissionDenied()
            }
        }
    }


    override fun onPermissionsGranted(requestCode: Int, permissions: Array<String>) {
        // The code is reset before the callback runs. With an Activity context,
        // onRequestPermissionsResult then drops a repeated result for the same code.
        this.resetRequestCode()
        this.permissionCallback?.onPermissionGranted(requestCode, permissions)
    }

    override fun onPermissionsDenied(requestCode: Int, permissions: Array<String>) {
        this.resetRequestCode()
        // The boolean passed on is exactly the result of DELEGATE.anyPermissionDenied for these
        // permissions.
        if (PermissionRequest.DELEGATE.anyPermissionDenied(context, permissions)) {
            this.permissionCallback?.onPermissionDenied(requestCode, true, permissions)
        } else {
            this.permissionCallback?.onPermissionDenied(requestCode, false, permissions)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Only an Activity context filters results by code. For example, after a request with code
        // 5 completes, the stored code is -10, so a late result for 5 is ignored. Other contexts
        // forward every result.
        if (context is Activity) {
            if (this.requestCode != requestCode) {
                return
            }
        }
        PermissionRequest.DELEGATE.onRequestPermissionsResult(
            context,
            this,
            requestCode,
            permissions,
            grantResults
        )
    }

    fun requestPermissions(
        context: Activity, requestCode: Int, permissions: Array<String>,
        permissionCallback: PermissionCallback
    ) {
        // State is stored before execute so that results arriving during or after it can be
        // matched and routed.
        this.requestCode = requestCode
        this.permissionCallback = permissionCallback
        this.permissions = permissions
        PermissionRequest.DELEGATE.newRequest(context, this).setRequestCode(requestCode)
            .setPermissions(permissions).execute()
    }

    /**
     * Same as the Activity overload; only the host that issues the request differs.
     */
    fun requestPermissions(
        context: Fragment, requestCode: Int, permissions: Array<String>,
        permissionCallback: PermissionCallback
    ) {
        this.requestCode = requestCode
        this.permissionCallback = permissionCallback
        this.permissions = permissions
        PermissionRequest.DELEGATE.newRequest(context, this).setRequestCode(requestCode)
            .setPermissions(permissions).execute()
    }

    fun showSettingsDialog(tip: String, callBack: PermissionSettingsCallback) {
        // Kept in a field because the positive button's outcome arrives later through
        // handleSettingsResult, while the negative button uses it at once.
        settingsCallback = callBack
        val dialog = AlertDialog.Builder(context)
            .setTitle("权限设置")
            .setMessage(tip)
            .setPositiveButton("去设置") { dialogInterface, _ ->
                dialogInterface.dismiss()
                val intent = buildSettingsIntent()
                // This request code matches the one handleSettingsResult checks, so the host must
                // pass that result on to it.
                if (context is Activity) {
                    (context as Activity).startActivityForResult(
                        intent,
                        PermissionConstants.phoneRequestCode
                    )
                } else if (context is Fragment) {
                    (context as Fragment).startActivityForResult(
                        intent,
                        PermissionConstants.phoneRequestCode
                    )
                }
            }
            .setNegativeButton("取消") { dialogInterface: DialogInterface, _: Int ->
                dialogInterface.dismiss()
                settingsCallback!!.onPermissionDenied()
            }
            .create()
        // Otherwise a tap outside would close the dialog without either button, and the callback
        // would never be called.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()

    }

    interface PermissionSettingsCallback {
        fun onPermissionGranted()
        fun onPermissionDenied()
    }
}
