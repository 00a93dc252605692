/*
 * Posts, delays and cancels Runnables on one Handler bound to the main looper, which the nested
 * holder creates on first access.
 */
package com.qihoo.frame.utils.util

import android.os.Handler
import android.os.Looper

object MainThreadHelper {
    private val handler: Handler
        get() = HandlerHolder.MainHandlerHolder.handler

    fun post(runnable: Runnable?) {
        // Null runnables are ignored rather than posted.
        if (runnable == null) return
        handler.post(runnable)
    }

    fun postDelayed(runnable: Runnable?, delay: Long) {
        if (runnable == null) return
        handler.postDelayed(runnable, delay)
    }

    fun removeTask(action: Runnable) {
        // Removes only pending posts of this same Runnable instance.
        handler.removeCallbacks(action)
    }

    private interface HandlerHolder {
        companion object MainHandlerHolder {
            val handler = Handler(Looper.getMainLooper())
        }
    }

}
