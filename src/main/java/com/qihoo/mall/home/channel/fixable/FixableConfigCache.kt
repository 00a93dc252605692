/*
 * Keeps one Config per id in an expiring cache file whose name holds that id. All disk work runs
 * on a background thread and results come back on the UI thread. Loading reads a long checked for
 * expiry, then JSON text parsed into Config.
 */
package com.qihoo.mall.home.channel.fixable

import com.qihoo.frame.storage.ExpiringCache
import com.qihoo.frame.utils.util.GsonUtil
import com.qihoo.frame.utils.util.ThreadUtils2
import com.qihoo.mall.common.storage.CacheDirectories

/**
 * bind home id <- channel data cache
 */
class FixableConfigCache(id: String) : ExpiringCache<Config>(
    CacheDirectories.getCacheDir() + "/fixable_" + id + ".cache"

) {

    fun saveConfig(config: Config, callback: SaveCallback?) {

        ThreadUtils2.runOnBackground(Runnable {
            val saved = save(config)
            ThreadUtils2.runOnUiThread {
                // The callback may be null; the save still runs and its result is dropped.
                callback?.onSaved(saved)
            }
        })
    }

    fun loadConfig(listener: ConfigListener) {

        ThreadUtils2.runOnBackground(Runnable {
            var config: Config? = null
            try {
                open(0)
                // Only an unexpired entry has its text read; an expired or blank entry leaves
                // config null.
                if (!isExpired(readLong())) {
                    var text = readString()

                    if (!text.isNullOrBlank()) {
                        config = GsonUtil.fromJson(text, Config::class.java)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                try {
                    close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Runs after success, expiry or an exception alike, so each loadConfig call delivers
            // one callback, with null when nothing usable was read.
            ThreadUtils2.runOnUiThread {
                listener.onLoaded(config)
            }
        })
    }

    interface ConfigListener {
        fun onLoaded(config: Config?)
    }

    interface SaveCallback {

        fun onSaved(saved: Boolean)

    }
}
