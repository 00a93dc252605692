/*
 * OkHttp interceptor that repeats a request until it gets a successful response or uses up a
 * per-request attempt count set through setRetryCount. An attempt that fails with IOException
 * pauses two seconds before the next try.
 */
package com.qihoo.frame.network.intercept

import android.os.Looper

import com.qihoo.frame.utils.log.Logger2
import com.qihoo.frame.utils.util.PlatformUtil

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class RetryInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var response: Response? = null
        val request = chain.request()
        // The attempt count comes from retryConfig for this request; a count of zero or less skips
        // the loop and leads to an IOException.
        var retryCount = retryConfig.removeCode(request)
        var i = 0
        while (i < retryCount) {
            try {
                val next = chain.proceed(request)
                // Closes the previous unsuccessful response before keeping the newer one.
                response?.close()
                response = next
            } catch (ex: IOException) {
                Logger2.instance.debug("RetryInterceptor", "error = $ex, message = ${ex.message}, detail = ${ex.localizedMessage}")
                pauseBeforeRetry()
            } catch (ex: Exception) {
                Logger2.instance.debug("RetryInterceptor", "error = $ex, message = ${ex.message}, detail = ${ex.localizedMessage}")
            }
            if (!isSuccessful(response)) {
                i++
            } else {
                break
            }
        }
        // After the loop, the last non-successful response is returned as is; an IOException is
        // thrown only when no attempt produced a response.
        return when {
            isSuccessful(response) -> response!!
            response == null -> throw IOException()
            else -> response
        }
    }

    private var retryConfig: RequestCodeStore = RequestCodeStore()

    fun setRetryCount(request: Request, retryCount: Int) {
        retryConfig.putCode(request, retryCount)
    }

    private fun isSuccessful(response: Response?): Boolean {
        return null != response && response.isSuccessful
    }

    // Waits before the next attempt, except on the Android main thread
    private fun pauseBeforeRetry() {
        if (!(PlatformUtil.isAndroid() && Looper.getMainLooper().thread === Thread.currentThread())) {
            try {
                Thread.sleep(2000L)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
    }

    companion object {
        fun getInstance(): RetryInterceptor {
            return instance
        }
        private val instance = RetryInterceptor()
    }
}
