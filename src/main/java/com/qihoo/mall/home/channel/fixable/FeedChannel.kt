/*
 * Loads one home channel's layout config and its paged product feed, and passes the results to the
 * UI through EventBus. init starts a config request. On network success the config is cached and
 * posted sticky; on an error or empty data the cached copy is loaded and posted instead. loadFeed
 * asks for the current page and posts a ProductGroup with a status code. Two AtomicBoolean flags
 * keep at most one config request and one feed request in flight, and each flag is cleared only
 * inside its callbacks.
 */
package com.qihoo.mall.home.channel.fixable

import android.content.Context
import com.qihoo.frame.init.ContextInitializer
import com.qihoo.frame.network.HttpError
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest
import com.qihoo.mall.common.network.simple.SimpleResult
import com.qihoo.mall.home.FeedProducts
import com.qihoo.mall.home.channel.fixable.model.ChannelItem
import com.qihoo.mall.home.channel.fixable.model.ProductGroup
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

class FeedChannel(private val id: String, private val config: String, private val feed: String) : ContextInitializer {
    /**
     * Zero-based page sent in the page header; it moves forward only when a response brings
     * products, so an empty or failed page is requested again.
     */
    var page: Int = 0
    private val configLoader = FixableConfigCache(id)
    override fun init(context: Context?) {
        super.init(context)
        loadConfig(context, false)
    }

    private val configLoading = AtomicBoolean(false)
    private val feedLoading = AtomicBoolean(false)
    fun loadConfig(context: Context?, loadingEnabled: Boolean) {
        if (isConfigLoading()) {
            return
        }
        // Set before the request is built and cleared only once a config, from the network or from
        // the cache, has been posted.
        configLoading.set(true)
        SimpleRequest.Builder(context, Config::class.java, null)
                .setUrl(config)
                .setLoadingEnabled(loadingEnabled)
                .setCallback(object : ResponseCallback<Config> {
                    override fun onError(error: HttpError) {
                        fetchConfig()
                    }

                    override fun onSuccess(simpleResult: SimpleResult<Config>) {
                        if (simpleResult.data == null) {
                            fetchConfig()
                        } else {
                            configLoader.saveConfig(simpleResult.data!!, null)
                            // Sticky, so a subscriber that registers after this post still
                            // receives the latest config.
                            EventBus.getDefault().postSticky(ChannelItem(id, simpleResult.data))
                            configLoading.set(false)
                        }
                    }
                })
                .buildPost()
    }

    fun isConfigLoading(): Boolean {
        return configLoading.get()
    }

    /**
     * Fallback for a failed or empty response: posts whatever the cache returns, possibly null,
     * with the extra true argument that the network path leaves out.
     */
    private fun fetchConfig() {
        configLoader.loadConfig(object : FixableConfigCache.ConfigListener {
            override fun onLoaded(config: Config?) {
                EventBus.getDefault().postSticky(ChannelItem(id, config, true))
                configLoading.set(false)
            }
        })
    }

    private val lastFeedRequestTime = AtomicLong(0)
    fun loadFeed(context: Context?) {
        if (feedLoading.get()) {
            return
        }
        // Throttle: a call within 200 ms of the last request start is dropped. For example, calls
        // at t=1000 and t=1150 ms send only the first request.
        if (System.currentTimeMillis() - lastFeedRequestTime.get() < 200) {
            return
        }
        feedLoading.set(true)
        lastFeedRequestTime.set(System.currentTimeMillis())
        SimpleRequest.Builder(context, FeedProducts::class.java, null)
                .setUrl(feed)
                .addHeader("page", "$page")
                .setCallback(object : ResponseCallback<FeedProducts> {
                    override fun onSuccess(simpleResult: SimpleResult<FeedProducts>) {
                        // 1 when products came back, 0 when the page is empty
                        val stateSuccess = if (simpleResult.data?.products.isNullOrEmpty()) 0 else 1
                        EventBus.getDefault().post(ProductGroup(id, stateSuccess, simpleResult.data?.products))
                        // Only a non-empty page advances the counter; for example, page 0 with
                        // products makes the next request send page 1.
                        if (stateSuccess != 0) {
                            page++
                        }
                        feedLoading.set(false)
                    }

                    override fun onError(error: HttpError) {
                        // Status 2 marks a failed request, beside 1 and 0 from onSuccess; page is
                        // left unchanged.
                        EventBus.getDefault().post(ProductGroup(id, 2, null))
                        feedLoading.set(false)
                    }
                })
                .build()
    }
}
