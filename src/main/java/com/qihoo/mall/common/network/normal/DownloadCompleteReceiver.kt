/*
 * On every broadcast it receives, re-queries a download's status through its poller, ignoring what
 * the intent contains.
 */
package com.qihoo.mall.common.network.normal

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class DownloadCompleteReceiver(private val poller: DownloadPoller) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        DownloadPoller.pollStatus(
            poller
        )
    }
}
