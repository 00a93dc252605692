/*
 * Runs work either on the main thread, immediately if the caller is already on it and otherwise
 * posted to its Handler, or on a shared fixed pool sized at twice the CPU count.
 */
package com.qihoo.frame.network

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors
import java.util.concurrent.Future

private val mainHandler = Handler(Looper.getMainLooper())
private val executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2)

object ThreadUtils2 {
    fun runOnMainThread(runnable: Runnable?) {
        if (runnable == null) {
            return
        }
        val tid = Thread.currentThread().id
        val mainTid = Looper.getMainLooper().thread.id
        if (tid == mainTid) {
            runnable.run()
        } else {
            mainHandler.post(runnable)
        }
    }

    // Null input returns null; otherwise this returns the Future from the shared pool.
    fun submitTask(runnable: Runnable?): Future<*>? {
        if (runnable == null) {
            return null
        }
        return executor.submit(runnable)
    }
}
