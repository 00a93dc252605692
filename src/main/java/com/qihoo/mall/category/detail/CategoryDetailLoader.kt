/*
 * Posts one request for a category's secondary detail, sending type and id as headers. It hands
 * the parsed data, or null on error, to Callback2. An atomic flag makes load return early while a
 * request is in flight.
 */
package com.qihoo.mall.category.detail

import android.content.Context
import com.qihoo.frame.init.ContextInitializer
import com.qihoo.frame.network.HttpError
import com.qihoo.mall.category.CategoryUrls
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest
import com.qihoo.mall.common.network.simple.SimpleResult
import java.util.concurrent.atomic.AtomicBoolean

class CategoryDetailLoader(private val context: Context?, private val type: String, private val id: String, private val callback: Callback2)
  : ContextInitializer {

  interface Callback2 {
    fun onDetailLoaded(category: CategoryDetail?)
  }

  private val loading: AtomicBoolean = AtomicBoolean(false)

  private val isLoading: Boolean
    get() = loading.get()

  fun load() {
    if (isLoading) {
      return
    }
    // The flag is cleared only after the callback returns, in both paths, so a load started from
    // inside onDetailLoaded is ignored.
    loading.set(true)

    SimpleRequest.Builder(context, CategoryDetail::class.java)
      .setUrl(CategoryUrls.getSecondaryCategoryUrl())
      .addHeader("type", type)
      .addHeader("id", id)
      .setCallback(object : ResponseCallback<CategoryDetail> {
        override fun onError(error: HttpError) {
          callback.onDetailLoaded(null)
          loading.set(false)
        }

        override fun onSuccess(response: SimpleResult<CategoryDetail>) {
          callback.onDetailLoaded(response.data)
          loading.set(false)
        }
      }).buildPost()
  }

  /**
   * The passed context is unused, and the request keeps the one given to the constructor.
   */
  override fun init(context: Context) {
    load()
  }

}
