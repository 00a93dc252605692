/*
 * Sends a POST request to the URL given at construction, reads the body as Categories, and passes
 * the data to a CategoriesCallback. An AtomicBoolean marks a request as in flight, from the call
 * to load until the callback has returned, on success or on error.
 */
package com.qihoo.mall.home.channel.fixed

import android.content.Context
import com.qihoo.frame.init.ContextInitializer
import com.qihoo.frame.network.HttpError
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest
import com.qihoo.mall.common.network.simple.SimpleResult
import java.util.concurrent.atomic.AtomicBoolean

class CategoryDataLoader(private val context: Context?, private val url: String) : ContextInitializer  {

    private val loading = AtomicBoolean(false)

    fun isLoading() : Boolean = loading.get()

    fun load(callback: CategoriesCallback) {
        // A call made while a request is still pending returns at once, and its callback is never
        // invoked.
        if (loading.get()) return
        loading.set(true)
        SimpleRequest.Builder<Categories>(context, Categories::class.java).setUrl(url)
            .setCallback(object : ResponseCallback<Categories> {
                override fun onError(error: HttpError) {
                    // An error reaches the callback as null data, so the callback is called once
                    // either way.
                    callback.onCategoriesLoaded(null)
                    loading.set(false)
                }

                override fun onSuccess(response: SimpleResult<Categories>) {
                    callback.onCategoriesLoaded(response.data)
                    loading.set(false)
                }

            })
            .buildPost()
    }

    interface CategoriesCallback {
        fun onCategoriesLoaded(data: Categories?)
    }
}
