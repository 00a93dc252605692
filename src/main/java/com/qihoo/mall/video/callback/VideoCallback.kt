package com.qihoo.mall.video.callback

/**
 * Player callback
 *
 */
interface VideoCallback {

    /**
     * Dispatch player command
     *
     * @param command Command
     * @param args Parameters
     */
    fun dispatchCommand(command: Int, vararg args: String)

    /**
     * Check video source url
     *
     * @param url Video data source
     * @return true unless overridden
     */
    fun checkUrl(url: String): Boolean {
        // Accepts every source unless an implementer overrides this to reject urls.
        return true
    }

    companion object
}
