package com.app.share.listener

/**
 * The page under a share dialog, told which target the user picked.
 */
interface ShareCallback {
    fun onResult(platform: String)
}
