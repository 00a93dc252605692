/*
 * Requests the home config and posts it as a sticky ConfigHolder on the default EventBus, falling
 * back to the file cache when the request fails or returns no data. A loading flag allows one
 * request at a time. Good responses are also saved to the cache in the background.
 */
package com.qihoo.mall.home

import android.content.Context
import com.qihoo.frame.init.ContextInitializer
import com.qihoo.frame.network.HttpError
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest
import com.qihoo.mall.common.network.simple.SimpleResult
import com.qihoo.mall.home.HomeConfigCache.ConfigListener
import com.qihoo.mall.home.layout.ConfigHolder
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.atomic.AtomicBoolean

object HomeConfigRepository : ContextInitializer {
    /**
     * Set by requestConfig and cleared on network success, after a non-fallback cache read, or
     * when dispatchResult gives up; repeat calls return early meanwhile.
     */
    private val loading = AtomicBoolean(false)
    /**
     * Written by ConfigCacheListener after every cache read.
     */
    private val hasCachedConfig = AtomicBoolean(false)

    private val isLoading: Boolean
        get() = loading.get()

    private fun dispatchResult(noCache: Boolean) {
        // With fallback on, the early cache read has already run. If it found nothing,
        // ConfigHolder(null) is posted; if it found a config, that post stands.
        if (noCache) {
            if (!hasCachedConfig.get()) {
                EventBus.getDefault().postSticky(ConfigHolder(null))
            }
            loading.set(false)
        } else {
            loadFromCache(false)
        }
    }

    private fun loadFromCache(fallback: Boolean) {
        HomeConfigCache.load(ConfigCacheListener(fallback))
    }

    fun requestConfig(context: Context? = null, fallbackToCache: Boolean = false) {
        if (isLoading) {
            return
        }
        loading.set(true)

        // The cache read starts alongside the request, so a stored config may be posted before the
        // network result.
        if (fallbackToCache) {
            loadFromCache(fallbackToCache)
        }
        SimpleRequest.Builder<Config>(context, Config::class.java, null)
            .setUrl(HomeUrls.INSTANCE.skinUrl)
            .setCallback(ConfigRequestCallback(fallbackToCache))
            .buildPost()
    }

    override fun init(context: Context?) {
        requestConfig(context)
    }

    private class ConfigRequestCallback(
        private val fallbackToCache: Boolean
    ) : ResponseCallback<Config> {
        override fun onError(error: HttpError) {
            dispatchResult(fallbackToCache)
        }

        override fun onSuccess(response: SimpleResult<Config>) {
            val config = response.data
            if (config != null) {
                HomeConfigCache.saveAsync(config, null)
                EventBus.getDefault().postSticky(ConfigHolder(config))
                loading.set(false)
            } else {
                dispatchResult(fallbackToCache)
            }
        }
    }

    private class ConfigCacheListener(private val asFallback: Boolean) : ConfigListener {
        override fun onConfigLoaded(config: Config?) {
            // A fallback read never posts null; a non-fallback read posts whatever it got.
            if (!asFallback || config != null) {
                EventBus.getDefault().postSticky(ConfigHolder(config))
            }
            hasCachedConfig.set(config != null)
            // A fallback read leaves the flag set because the network request still owns it.
            if (!asFallback) {
                loading.set(false)
            }
        }
    }
}
