/*
 * Reads the cached home config off the UI thread and hands it to a listener on the UI thread. Only
 * an entry that isExpired accepts and whose string is non-blank gets parsed into Config; every
 * other outcome delivers null.
 */
package com.qihoo.mall.home

import com.qihoo.frame.utils.util.GsonUtil
import com.qihoo.frame.utils.util.ThreadUtils2
import com.qihoo.mall.home.HomeConfigCache.ConfigListener

internal class ConfigLoadTask(
    private val listener: ConfigListener
) : Runnable {
    override fun run() {
        var config: Config? = null
        try {
            HomeConfigCache.open(0)
            if (!HomeConfigCache.isExpired(HomeConfigCache.readLong())) {
                val json = HomeConfigCache.readString()
                if (!json.isNullOrBlank()) {
                    config = GsonUtil.fromJson(json, Config::class.java)
                }
            }
        } catch (e: Exception) {
            // Any failure leaves config null, so the listener is still called.
            e.printStackTrace()
        } finally {
            try {
                // Closing runs even after a failure, and its own exception is swallowed.
                HomeConfigCache.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        val loaded = config
        ThreadUtils2.runOnUiThread(Runnable { listener.onConfigLoaded(loaded) })
    }
}
