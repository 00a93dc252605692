/*
 * Turns local files into URIs and grants read access to them. From Android N on it uses
 * FileProvider content URIs, and below N it uses plain file URIs.
 */
package com.qihoo.mall.common.j

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.qihoo.frame.utils.context.AppContext2
import java.io.File

object FileUris {
    /**
     * 获取文件URI地址
     * @param file 文件
     */
    fun getUriForFile(file: File): Uri {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // This authority must match a FileProvider declared in the manifest.
            FileProvider.getUriForFile(AppContext2.context, "com.qihoo.mall.provider", file)
        } else {
            Uri.fromFile(file)
        }
    }

    /**
     * 版本兼容问题，让应用有权限访问 URI
     * @param context Context
     * @param intent 传递给 Context 或者 Activity 的 Intent
     * @param uri Uri
     */
    fun grantUriAccess(context: Context, intent: Intent, uri: Uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val packageName = context.applicationContext.packageName
            // Grants read access to the app's own package, and the intent flag extends that access
            // to whatever handles the intent. Below N nothing is done.
            context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }
}
