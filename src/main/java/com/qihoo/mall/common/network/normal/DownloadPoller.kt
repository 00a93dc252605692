/*
 * Checks one DownloadManager download by its id and reports only finished outcomes to an optional
 * listener. Because queryStatus is private, a receiver calls pollStatus whenever a broadcast
 * arrives.
 */
package com.qihoo.mall.common.network.normal

import android.app.DownloadManager

class DownloadPoller(
    private val downloadManager: DownloadManager,
    private val downloadId: Long,
    private val listener: StatusListener?
) {


    private fun queryStatus() {
        val c = downloadManager.query(DownloadManager.Query().setFilterById(downloadId))
        // No row means DownloadManager does not know the id, for example after the download was
        // removed, so the cursor is just closed.
        if (c.moveToFirst()) {
            when (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                // Unfinished states report nothing, so a later poll has to catch the end of the
                // download.
                DownloadManager.STATUS_PAUSED, DownloadManager.STATUS_PENDING, DownloadManager.STATUS_RUNNING -> {
                    c.close()
                }
                DownloadManager.STATUS_SUCCESSFUL -> {
                    listener?.onComplete()
                    c.close()
                }
                DownloadManager.STATUS_FAILED -> {
                    listener?.onFailed()
                    c.close()
                }
            }
        } else {
            c.close()
        }
    }

    companion object {
        // 供广播接收器查询当前下载状态
        fun pollStatus(poller: DownloadPoller) {
            poller.queryStatus()
        }
    }

    interface StatusListener {
        fun onFailed()
        fun onComplete()
    }
}
