/*
 * Reports download progress on the main thread. It reads the shared downloaded[0] counter when it
 * runs and passes the listener a whole percent of contentLength, or 0 when that length isn't
 * positive.
 */
package com.qihoo.mall.common.network.simple

import okhttp3.Call
import okhttp3.Response

internal class DownloadProgressTask(
    private val downloaded: LongArray,
    private val contentLength: Long,
    private val request: DownloadRequest,
    private val response: Response,
    private val call: Call
) : Runnable {
    override fun run() {
        if (request.listener != null) {
            request.listener!!.onProgress(
                if (contentLength > 0) (downloaded[0] * 100.0 / contentLength).toInt() else 0, contentLength
            )
        }
    }
}
