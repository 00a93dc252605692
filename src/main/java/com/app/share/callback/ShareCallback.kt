package com.app.share.callback

/**
 * A page that wants to hear that a share went out.
 */
interface ShareCallback {
    fun onShareSuccess(shareType: String)
}
