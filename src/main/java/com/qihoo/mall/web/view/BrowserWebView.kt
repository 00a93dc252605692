/*
 * Sets up a WebView subclass with JavaScript on, caching off, DOM storage on and zoom off. On each
 * touch-down at or above the top of the page, it moves the scroll position down by one pixel
 * before normal touch handling.
 */
package com.qihoo.mall.web.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.webkit.WebSettings

class BrowserWebView : WebView {
    /**
     * This block runs before the body of either constructor below, so callers always get these
     * settings first.
     */
    init {
        enableJavaScript()
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.pluginState = WebSettings.PluginState.OFF
        // Passing true clears disk-cached files as well as the in-memory cache.
        clearCache(true)
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.setAppCacheEnabled(false)
        settings.setAppCacheMaxSize(8 * 1024 * 1024)
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.domStorageEnabled = true
        settings.setSupportZoom(false)
        settings.builtInZoomControls = false
        settings.loadWithOverviewMode = false
        settings.defaultTextEncodingName = "UTF-8"
        settings.savePassword = false
    }
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    private fun enableJavaScript() {
        settings.javaScriptEnabled = true
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The mask keeps only the action bits, so a press is matched no matter which pointer index
        // is encoded. For example, scrollY 0 becomes 1, so the gesture continues just below the
        // top.
        if ((event.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN && scrollY <= 0) {
            scrollTo(scrollX, 1)
        }
        return super.onTouchEvent(event)
    }
}
