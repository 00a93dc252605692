/*
 * Wraps one network download for the update flow. The caller's listener gets onStart at once, then
 * the request's progress, ready and failure callbacks are relayed to it, and a finished file
 * ending in ".temp" is renamed before success is reported. One lazily created instance is shared
 * through the companion.
 */
package com.qihoo.mall.update

import com.qihoo.mall.common.network.simple.DownloadRequest
import com.qihoo.mall.update.strategy.DownloadListener
import java.io.File

class DownloadManager {

    companion object {
        /**
         * The synchronized lazy delegate creates exactly one instance, even when first accessed
         * from several threads at once.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
             DownloadManager()
        }
    }

    /**
     * 重命名临时文件
     */
    fun renameTempFile(oldFile: File): File {
        var file: File = oldFile
        val fileName: String = oldFile.name
        // The suffix match ignores case, so ".TEMP" is stripped too.
        if (fileName.endsWith(".temp", true)) {
            val path: String = oldFile.absolutePath
            // The name ends in ".temp", so the last dot in the path is that suffix's dot. For
            // example, "/up/12/app.apk.temp" becomes "/up/12/app.apk".
            val index: Int = oldFile.absolutePath.lastIndexOf(".")
            val newPath = path.substring(0, index)
            val newFile = File(newPath)
            oldFile.renameTo(newFile)
            // The new path is returned whatever renameTo reported.
            file = newFile
        }
        return file
    }

    fun download(
        downloadUrl: String,
        folder: String,
        fileName: String,
        downloadCallback: DownloadListener
    ) {
        downloadCallback.onStart()
        DownloadRequest.Builder.create(null, folder, fileName)
            .setUrl(downloadUrl)
            .setListener(object : com.qihoo.mall.common.network.simple.DownloadListener {
                override fun onProgress(progress: Int, size: Long) {
                    downloadCallback.onProgress(progress, size)
                }

                override fun onFileReady(file: File) {
                    // A missing file is reported as a failure with an empty message.
                    if (file.exists()) {
                        val realFile = renameTempFile(file)
                        downloadCallback.onSuccess(realFile)
                    } else {
                        downloadCallback.onFailure("")
                    }
                }

                override fun onFailure(s: String?) {
                    // A null failure message is normalized to an empty string.
                    downloadCallback.onFailure(s ?: "")
                }
            })
            .skipDefaultParams()
            .execute()
    }
}
