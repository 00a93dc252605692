/*
 * Locates, verifies, removes and installs downloaded update packages. The APK path is built from
 * the bean's target path, version folder and the file name at the end of its URL. isApkValid
 * checks that file against the bean's MD5 and deletes it on mismatch. startInstall hands the file
 * to the system installer.
 */
package com.qihoo.mall.update.util

import android.content.Context
import android.content.Intent
import com.qihoo.frame.utils.util.Md5Util
import com.qihoo.mall.common.j.FileUris
import com.qihoo.mall.update.UpdateAppBean
import java.io.File

object UpdateFileHelper {

    /**
     * Valid means the file exists and, when an MD5 is given, matches it. With no MD5, existence
     * alone counts as valid.
     */
    fun isApkValid(updateAppBean: UpdateAppBean): Boolean {
        val apkFile = getApkFile(updateAppBean)
        if (apkFile.exists()) {
            if (!updateAppBean.md5.isNullOrEmpty()) {
                val md5File = Md5Util.md5File(apkFile)
                if (md5File != updateAppBean.md5) {
                    // Deleting the mismatched file makes later checks report it as missing, so a
                    // new download is needed.
                    apkFile.delete()
                    return false
                }
            }
        }
        return apkFile.exists()
    }

    /**
     * The name comes from the text after the last "/", kept only if it ends in ".apk". For
     * example, ".../app-2.apk" gives "app-2.apk.temp", while ".../latest" gives
     * "iotmall.apk.temp".
     */
    fun getTempFileName(updateAppBean: UpdateAppBean): String {
        val substring = updateAppBean.url.substring(updateAppBean.url.lastIndexOf("/") + 1, updateAppBean.url.length)
        val fileName = if (substring.endsWith(".apk")) substring else "iotmall.apk"
        return "${fileName}.temp"
    }

    fun getApkFile(updateAppBean: UpdateAppBean): File {
        val substring = updateAppBean.url.substring(updateAppBean.url.lastIndexOf("/") + 1, updateAppBean.url.length)
        val fileName = if (substring.endsWith(".apk")) substring else "iotmall.apk"
        // With targetPath "/data/up" and ver 5, this gives "/data/up/5/app-2.apk".
        return File("${updateAppBean.targetPath}${File.separator}${updateAppBean.ver}${File.separator}$fileName")
    }

    fun deleteRecursively(directory: File) {

        // Files inside are deleted first, because a directory is only removed once it is empty.
        if (directory.isDirectory){
            val listFiles = directory.listFiles()
            if (listFiles.isEmpty()){
                directory.delete()
                return
            }
            listFiles.forEach {
                if (it.isDirectory){
                    deleteRecursively(it)
                }else{
                    it.delete()
                    println("删除${it.absolutePath}")
                }
            }
        }

        // This also deletes a path that is a plain file rather than a directory.
        directory.delete()
    }

    /**
     * wifi是否已经连接
     * @param context 上下文
     * @return true, wifi已连接，否则false
     */
    fun isWifiConnected(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        // Only the active network is checked, so a connection over mobile data returns false.
        return networkInfo != null && networkInfo.type == android.net.ConnectivityManager.TYPE_WIFI
    }

    /**
     * 启动安装程序
     * @param context 上下文
     * @param appFile 安装包文件
     * @return true，启动成功，否则失败
     */
    fun startInstall(context: Context, appFile: File): Boolean {
        // Any exception raised while building or starting the intent is caught and reported as
        // false.
        try {
            val installApkIntent = createInstallIntent(context, appFile)
            context.startActivity(installApkIntent)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    private fun createInstallIntent(context: Context, file: File): Intent? {
        try {
            val intent: Intent = Intent(Intent.ACTION_VIEW)
            // The new-task flag is required when this activity is started from a context that is
            // not an activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            //申请一个uri
            val uri = FileUris.getUriForFile(file)
            //给目标应用一个临时授权
            FileUris.grantUriAccess(context, intent, uri)
            //设置intent的Data和Type熟悉
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
            return intent
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
}
