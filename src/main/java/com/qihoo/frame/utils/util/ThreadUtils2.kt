/*
 * Runs tasks on the main thread or on a shared cached thread pool. That pool creates threads as
 * needed and reuses idle ones.
 */
package com.qihoo.frame.utils.util

import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object ThreadUtils2 {
    private val threadPool: ExecutorService

    init {
        threadPool = Executors.newCachedThreadPool()
    }

    fun isOnUiThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

    /**
     * Runs the task at once when already on the main looper; otherwise it hands the task to
     * MainThreadHelper.post. Null is ignored.
     */
    fun runOnUiThread(runnable: Runnable?) {
        runnable?.let {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                runnable.run()
            } else {
                MainThreadHelper.post(runnable)
            }
        }
    }

    /**
     * Runs the task inline on any thread other than the main one, so the caller blocks. Only tasks
     * called from the main thread go to the pool.
     */
    fun runOnBackground(runnable: Runnable?) {
        runnable?.let {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                runnable.run()
            } else {
                threadPool.submit(runnable)
            }
        }
    }

    fun runAsync(runnable: Runnable?) {
        runnable?.let {
            threadPool.submit(runnable)
        }
    }
}
