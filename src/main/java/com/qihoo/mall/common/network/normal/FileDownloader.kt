/*
 * Downloads one URL to a file path on its own thread. run opens a GET connection and checks the
 * Content-Type header, then calls downloadFile to stream the body while reporting throttled
 * progress. The listener hears the outcome at most once, from run's finally block, as either
 * onSuccess or onError. cancel only sets a flag that the copy loop checks between reads, and
 * cancelAndDetach also drops the listener so later callbacks are skipped.
 */
package com.qihoo.mall.common.network.normal

import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

class FileDownloader(private val url: String, private val path: String) : Thread() {
    private var connection: HttpURLConnection? = null
    private var bytesDownloaded = 0
    /**
     * Volatile because cancel may run on a different thread from the download loop that reads the
     * flag.
     */
    @Volatile
    private var cancelled = false
    private var listener: DownloadListener? = null
    /**
     * A value of -1 means no progress has been reported yet, so the first chunk reports at once.
     */
    private var lastProgressTime: Long = -1
    fun cancel() {
        cancelled = true
    }

    /**
     * 设置下载状态监听器
     * @param listener DownloadListener
     */
    fun setDownloadListener(listener: DownloadListener) {
        this.listener = listener
    }

    /**
     * 先取消下载，再释放对downloadListener的依赖
     */
    fun cancelAndDetach() {
        this.cancel()
        this.listener = null
    }

    /**
     * 下载文件
     */
    @Throws(IOException::class)
    private fun downloadFile(): Boolean {
        var inputStream: InputStream? = null
        var fos: FileOutputStream? = null
        var succeed = false
        try {
            // Any status other than 200 leaves succeed false and never opens the file.
            if (connection!!.responseCode == 200) {
                val contentLength = connection!!.contentLength
                inputStream = connection!!.inputStream
                fos = FileOutputStream(path)
                val buf = ByteArray(1024 * 10)
                var l = 0
                while (inputStream.read(buf).also { l = it } != -1) {
                    // Cancelling returns false in the middle of the stream. The finally block
                    // still closes everything, and run then reports onError unless the listener
                    // was detached.
                    if (cancelled) {
                        return false
                    }
                    bytesDownloaded += l
                    fos.write(buf, 0, l)
                    // 两次更新进度之间至少间隔1秒
                    if (contentLength > 0 && (lastProgressTime == -1L || System.currentTimeMillis() - lastProgressTime >= 1000)) {
                        // Example: 5,120 of 10,240 bytes gives 512,000 / 10,240 = 50. Multiplying
                        // as Long keeps the product from overflowing Int. This is skipped when the
                        // server sends no length, which reads as -1.
                        val progress = (bytesDownloaded * 100L / contentLength).toInt()
                        listener?.onProgress(progress, contentLength.toLong())
                        lastProgressTime = System.currentTimeMillis()
                    }
                }
                succeed = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (connection != null) {
                connection!!.disconnect()
            }
            if (fos != null) {
                fos.flush()
                fos.close()
            }
            inputStream?.close()
        }
        return succeed
    }

    override fun run() {
        super.run()
        var succeed = false
        try {
            val realUrl = URL(url)
            connection = realUrl.openConnection() as HttpURLConnection
            if (connection != null) {
                // The 600,000 ms (ten-minute) timeout applies to each blocking read, not to the
                // whole download.
                connection!!.readTimeout = 600000
                connection!!.requestMethod = "GET"
                connection!!.doInput = true
                // Reading headerFields sends the request, so the status and headers are known
                // before downloadFile runs.
                val map = connection!!.headerFields
                if (map != null) {
                    // Header names match in any case, as Android's client matches them (the JVM's map
                    // keeps the server's spelling, e.g. "Content-type").
                    val types = map.entries.firstOrNull { "Content-Type".equals(it.key, ignoreCase = true) }?.value
                    // 只有返回了 Content-Type 且不是 text/html 时才下载文件
                    if (types != null && types.none { it.contains("text/html", ignoreCase = true) }) {
                        // A missing Content-Type, or any value containing text/html, leaves
                        // succeed false, so run reports onError.
                        succeed = downloadFile()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            connection?.disconnect()
            // A local copy, so that a concurrent cancelAndDetach cannot set the field to null
            // between the check and the call.
            val listener = listener
            if (listener != null) {
                if (succeed) {
                    listener.onSuccess()
                } else {
                    listener.onError()
                }
            }
        }
    }

    interface DownloadListener {
        fun onSuccess()
        fun onProgress(progress: Int, totalSize: Long)
        fun onError()
    }

    companion object
}
