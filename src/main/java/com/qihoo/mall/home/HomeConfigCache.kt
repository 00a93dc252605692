/*
 * Singleton file cache for Config built on ExpiringCache. saveAsync and load only schedule
 * ConfigSaveTask or ConfigLoadTask in the background; their callbacks are posted to the UI thread.
 */
package com.qihoo.mall.home

import com.qihoo.frame.storage.ExpiringCache
import com.qihoo.frame.utils.util.ThreadUtils2
import com.qihoo.mall.common.storage.CacheDirectories

object HomeConfigCache : ExpiringCache<Config>(CacheDirectories.getCacheDir() + "/home_remaster.cache") {
    fun saveAsync(config: Config, callback: (SaveCallback?)) {
        ThreadUtils2.runOnBackground(ConfigSaveTask(config, callback))
    }

    fun load(listener: ConfigListener) {
        ThreadUtils2.runOnBackground(ConfigLoadTask(listener))
    }

    interface ConfigListener {
        fun onConfigLoaded(config: Config?)
    }

    interface SaveCallback {
        fun onSaved(saved: Boolean)
    }
}
