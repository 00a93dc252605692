/*
 * Lazily builds one FeedChannel from the fragment's channelId, config and feed, and forwards model
 * lookup, config loading, feed loading and the readiness check to it.
 */
package com.qihoo.mall.home.channel.fixable

import android.content.Context
import com.qihoo.frame.init.ContextInitializer
import com.qihoo.frame.presenter.BasePresenter

/**
 * channel presenter
 */
class ChannelPresenter(private val fragment: ChannelFragment) : BasePresenter<ChannelFragment, FeedChannel>(
    fragment
) {


    private var delegate: FeedChannel? = null


    override fun getModel(): FeedChannel? {
        return getDelegate()
    }

    fun load(context: Context, force: Boolean = false) {
        getDelegate()?.loadConfig(context, force)

    }

    fun attach(context: Context) {
        getDelegate()?.loadFeed(context)
    }

    fun getDelegate(): FeedChannel? {
        // The fragment's fields are read only on the first call, so later changes to channelId,
        // config or feed don't reach the cached delegate.
        if (delegate == null) {
            delegate = FeedChannel(fragment.channelId, fragment.config, fragment.feed)
        }
        return delegate
    }

    /**
     * Returns the delegate's isConfigLoading result as it is.
     */
    fun isReady(): Boolean {
        return getDelegate()?.isConfigLoading() ?: false
    }

}
