/*
 * Bound service that runs one update download. A binder call hands over the update data and a
 * listener; doDownload clears the target directory and delegates the transfer to DownloadManager.
 * DownloadCallbackWrapper relays events to the listener, checks the finished file's MD5 against
 * expectedMd5, and may start installation. Outcomes that end the download call stop(), which ends
 * the service and clears the shared isRunning flag that bindDownloadService sets.
 */
package com.qihoo.mall.update

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Binder
import android.os.IBinder
import android.text.TextUtils
import com.qihoo.frame.utils.util.SystemUtil
import com.qihoo.mall.update.strategy.DownloadListener
import com.qihoo.mall.update.util.UpdateFileHelper
import java.io.File
import java.security.MessageDigest

class DownloadService : Service() {

    private val binder: DownloadBinder = DownloadBinder()

    /**
     * Written by doDownload before the transfer starts and read later by
     * DownloadCallbackWrapper.onSuccess, so the check uses the checksum of the most recent
     * doDownload call.
     */
    private var expectedMd5: String? = null

    /**
     * A null or empty checksum accepts the file without hashing. Otherwise the file is hashed in 8
     * KB chunks and compared case-insensitively with the trimmed expected value. Any exception
     * while reading counts as a mismatch.
     */
    private fun matchesMd5(file: File, expected: String?): Boolean {
        if (expected.isNullOrEmpty()) return true
        return try {
            val digest = MessageDigest.getInstance("MD5")
            file.inputStream().use { input ->
                val buffer = ByteArray(8192)
                var read = input.read(buffer)
                while (read != -1) {
                    digest.update(buffer, 0, read)
                    read = input.read(buffer)
                }
            }
            // The "and 0xff" stops negative bytes from sign-extending, so byte -1 prints as "ff"
            // rather than a longer value. Each byte always yields two lowercase hex digits.
            val actual = digest.digest().joinToString("") { "%02x".format(it.toInt() and 0xff) }
            actual.equals(expected.trim(), ignoreCase = true)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 下载模块
     */
    private fun doDownload(
        model: UpdateAppBean,
        listener: UpdateListener?
    ) {
        val downUrl = model.url
        // With no URL nothing is downloaded; the listener gets onFail and the service stops.
        if (TextUtils.isEmpty(downUrl)) {
            listener?.onFail("新版本下载路径错误")
            handleError("新版本下载路径错误")
            return
        }
        expectedMd5 = model.md5
        val tempName: String = UpdateFileHelper.getTempFileName(model)
        //先删除可能已存在的目录
        val targetDir = File(model.targetPath)
        // Everything under targetDir is removed first, and the directory is then recreated. The
        // file itself goes into a per-version subfolder: targetPath "/cache/up" with ver 12 gives
        // "/cache/up/12".
        UpdateFileHelper.deleteRecursively(targetDir)
        if (!targetDir.exists()) {
            targetDir.mkdirs()
        }
        val targetPath: String = targetDir.absolutePath + File.separator + model.ver
        DownloadManager.instance
            .download(downUrl, targetPath, tempName, DownloadCallbackWrapper(listener))
    }

    private fun handleError(error: String) {
        // Both the URL check and DownloadBinder.reportError end here.
        stop()
    }

    inner class DownloadBinder : Binder() {

        fun startUpdate(updateApp: UpdateAppBean, callback: UpdateListener) {
            doDownload(updateApp, callback)
        }

        fun reportError(msg: String) {
            handleError(msg)
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        return binder
    }

    override fun onUnbind(intent: Intent): Boolean {
        // Unbinding also clears the flag, which lets UpdateAppManager bind again.
        isRunning = false
        return super.onUnbind(intent)
    }

    internal inner class DownloadCallbackWrapper(private val callback: UpdateListener?) :
        DownloadListener {

        override fun onStart() {
            callback?.onStart()
        }

        override fun onProgress(progress: Int, size: Long) {
            if (callback != null) {
                // Each progress event reports the size first and then the progress.
                callback.onSize(size)
                callback.onProgress(progress, size)
            }
        }

        override fun onSuccess(file: File) {
            if (callback != null) {
                // A file that fails the checksum is deleted before the listener hears of the
                // failure.
                if (!matchesMd5(file, expectedMd5)) {
                    file.delete()
                    callback.onFail("新版本校验失败")
                    stop()
                    return
                }
                // onComplete is called before the install check, so the listener hears of the file
                // whether or not installation starts.
                callback.onComplete(file)
                try {
                    // Installation starts only when the app is in the foreground and the
                    // listener's canInstall returns true. The finally block stops the service even
                    // if the install call throws.
                    if (SystemUtil.isAppInForeground(this@DownloadService) && callback.canInstall(
                            file
                        )
                    ) {
                        UpdateFileHelper.startInstall(this@DownloadService, file)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    stop()
                }
            }
        }

        override fun onFailure(error: String) {
            callback?.onFail(error)
            stop()
        }
    }

    interface UpdateListener {
        fun onStart()

        /**
         * 更新进度
         *
         * @param progress 进度
         * @param size     包大小
         */
        fun onProgress(progress: Int, size: Long)

        /**
         * 包大小
         *
         */
        fun onSize(size: Long)

        /**
         * 下载失败
         *
         * @param msg 失败信息
         */
        fun onFail(msg: String)

        /**
         * 更新完成
         * @param file apk地址
         */
        fun onComplete(file: File): Boolean


        /**
         * 是否具备默认安装
         *
         * @return true 具备
         */
        fun canInstall(file: File): Boolean
    }

    companion object {

        /**
         * Set to true when the service is bound; cleared by stop() or onUnbind. UpdateAppManager
         * reads it to avoid starting a second download.
         */
        var isRunning = false

        /**
         * 绑定 Service
         */
        fun bindDownloadService(context: Context, connection: ServiceConnection) {
            val intent = Intent(context, DownloadService::class.java)
            // The service is both started and bound, so it keeps running after unbinding until
            // stopSelf is called.
            context.startService(intent)
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
            isRunning = true
        }
    }

    private fun stop() {
        stopSelf()
        isRunning = false
    }
}
