/*
 * Saves one config through HomeConfigCache and posts the boolean result to the UI thread; a null
 * callback drops it.
 */
package com.qihoo.mall.home

import com.qihoo.frame.utils.util.ThreadUtils2
import com.qihoo.mall.home.HomeConfigCache.SaveCallback

internal class ConfigSaveTask(
    private val config: Config,
    private val callback: SaveCallback?
) : Runnable {
    override fun run() {
        val saved = HomeConfigCache.save(config)
        ThreadUtils2.runOnUiThread(Runnable { callback?.onSaved(saved) })
    }
}
