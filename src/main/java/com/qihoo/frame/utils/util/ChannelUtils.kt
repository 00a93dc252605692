/*
 * Reads the build's channel through ChannelReaderUtil once and keeps it in cachedChannel for later
 * calls.
 */
package com.qihoo.frame.utils.util

import android.content.Context
import android.text.TextUtils
import com.leon.channel.helper.ChannelReaderUtil

object ChannelUtils {

    var cachedChannel: String = ""
        private set

    /**
     * Trims the text and removes line breaks, so "a\nb" becomes "ab"; null stays null.
     */
    private fun normalizeChannel(rawChannel: String?): String? {
        return rawChannel?.let {
            it.trim().replace("\n", "").replace("\r", "")
        }
    }

    private fun readChannel(context: Context): String {
        val channel = normalizeChannel(ChannelReaderUtil.getChannel(context))
        return channel ?: "999999"
    }

    /**
     * Checks the cache, then checks again under the class lock so only one thread reads the
     * channel. A null or empty result becomes "999999", so the value returned is never empty.
     */
    fun getChannel(context: Context): String {
        if (TextUtils.isEmpty(cachedChannel)) {
            synchronized(ChannelUtils::class.java) {
                if (TextUtils.isEmpty(cachedChannel)) {
                    cachedChannel = readChannel(context)
                    if (TextUtils.isEmpty(cachedChannel)) {
                        cachedChannel = "999999"
                    }
                }
            }
        }
        return cachedChannel
    }

}
