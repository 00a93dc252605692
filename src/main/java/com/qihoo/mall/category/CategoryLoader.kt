/*
 * Fetches the category list with a POST request and publishes the outcome on the default EventBus
 * as a sticky CategoriesHolder, carrying the parsed data or null on error. As a single object, it
 * is shared by the init hook and the presenter. The loading flag keeps overlapping calls from
 * starting a second request.
 */
package com.qihoo.mall.category

import android.content.Context
import com.qihoo.frame.init.ContextInitializer
import com.qihoo.frame.network.HttpError
import com.qihoo.mall.category.holder.CategoriesHolder
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest
import com.qihoo.mall.common.network.simple.SimpleResult
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.atomic.AtomicBoolean

object CategoryLoader : ContextInitializer {

    // Set while a request is in flight so that only one runs at a time
    private val loading = AtomicBoolean(false)

    private fun isLoading(): Boolean {
        return loading.get()
    }

    override fun init(context: Context?) {
        loadCategories(context)
    }

    fun loadCategories(context: Context?) {
        if (!isLoading()) {
            // Cleared again in both onError and onSuccess, so a later call can request again.
            loading.set(true)
            SimpleRequest.Builder(context, Categories::class.java)
                    .setUrl(CategoryUrls.appCategoryUrl)
                    .setCallback(object : ResponseCallback<Categories> {
                        override fun onError(error: HttpError) {
                            // Errors still post an event, with null data, so subscribers get a
                            // result; showCategories ignores it.
                            EventBus.getDefault().postSticky(CategoriesHolder(null))
                            loading.set(false)
                        }

                        override fun onSuccess(response: SimpleResult<Categories>) {
                            EventBus.getDefault().postSticky(CategoriesHolder(response.data))
                            loading.set(false)
                        }

                    })
                    .buildPost()
        }
    }
}
