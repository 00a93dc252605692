/*
 * Keeps one Splash on disk in an expiring cache file under the app cache directory. Loading and
 * saving each run as a background task and report back on the UI thread through a listener. A load
 * reads a long timestamp and then a JSON string. It yields null when the entry is expired, the
 * string is blank or any step throws. A save passes the result of the inherited save to the
 * optional listener.
 */
package com.qihoo.mall.entry.splash

import com.qihoo.frame.storage.ExpiringCache
import com.qihoo.frame.utils.util.GsonUtil
import com.qihoo.frame.utils.util.ThreadUtils2
import com.qihoo.mall.common.storage.CacheDirectories

object SplashCache :
    ExpiringCache<Splash>(CacheDirectories.getCacheDir() + "/splash.cache") {

    fun loadSplash(listener: OnSplashLoadListener) {
        ThreadUtils2.runOnBackground(LoadSplashTask(listener))
    }

    fun saveSplash(splash: Splash, listener: OnSplashSavedListener? = null) {
        ThreadUtils2.runOnBackground(SaveSplashTask(splash, listener))
    }

    private class LoadSplashTask(private val listener: OnSplashLoadListener) : Runnable {
        override fun run() {
            var splash: Splash? = null
            try {
                SplashCache.open(0)
                try {
                    val timestamp = SplashCache.readLong()
                    if (!SplashCache.isExpired(timestamp)) {
                        val json = SplashCache.readString()
                        if (!json.isNullOrBlank()) {
                            splash = GsonUtil.fromJson(json, Splash::class.java)
                        }
                    }
                } finally {
                    // Closed in finally, so a failed read or parse still closes the cache before
                    // the catch below runs.
                    SplashCache.close()
                }
            } catch (e: Exception) {
                // Errors are only printed; the listener still runs, with null.
                e.printStackTrace()
            }
            val loaded = splash
            ThreadUtils2.runOnUiThread(object : Runnable {
                override fun run() {
                    // Runs for every load, including expired or failed ones, so each caller gets a
                    // callback.
                    listener.onSplashLoaded(loaded)
                }
            })
        }
    }

    private class SaveSplashTask(
        private val splash: Splash, private val listener: OnSplashSavedListener?
    ) : Runnable {
        override fun run() {
            val success = save(splash)
            ThreadUtils2.runOnUiThread(object : Runnable {
                override fun run() {
                    // With no listener, the save result is dropped.
                    listener?.onSplashSaved(success)
                }
            })
        }
    }

    /**
     * 加载Splash回调
     */
    interface OnSplashLoadListener {
        fun onSplashLoaded(splash: Splash?)
    }

    /**
     * 保存Splash回调
     */
    interface OnSplashSavedListener {
        fun onSplashSaved(saved: Boolean)
    }
}
