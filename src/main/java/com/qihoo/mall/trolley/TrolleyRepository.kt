/*
 * Sends trolley requests through SimpleRequest and reports their results as EventBus events
 * instead of return values. Startup through ContextInitializer loads the trolley once. Both
 * loading the trolley and adding to it post a TrolleyResultItem, carrying null on error, so
 * subscribers refresh the same way after either call. Loading suggestions posts a SuggestItem in
 * the same manner. Only loadCollection hands its result to a callback from the caller.
 */
package com.qihoo.mall.trolley

import android.content.Context
import com.qihoo.frame.init.ContextInitializer
import com.qihoo.frame.network.HttpError
import com.qihoo.frame.utils.toast.toastShort
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest
import com.qihoo.mall.common.network.simple.SimpleResult
import com.qihoo.mall.data.suggest.Suggest
import com.qihoo.mall.data.trolley.TrolleyResult
import com.qihoo.mall.trolley.collect.CollectionResult
import com.qihoo.mall.trolley.result.SuggestItem
import com.qihoo.mall.trolley.result.TrolleyResultItem
import org.greenrobot.eventbus.EventBus

object TrolleyRepository : ContextInitializer {

    /**
     * Runs the trolley load when the app's initializer calls it, so subscribers get a first
     * TrolleyResultItem.
     */
    override fun init(context: Context?) {
        loadTrolley(context)
    }

    /**
     * 添加到购物车
     */
    fun addToCart(context: Context?, productId: String, promotionId: String) {
        // Always adds one unit and sends the product, promotion and a fixed source value through
        // addHeader. A loading indicator is enabled while it runs.
        SimpleRequest.Builder(context, TrolleyResult::class.java)
                .setUrl(TrolleyUrls.addToCart)
                .addHeader("item_id", productId)
                .addHeader("num", "1")
                .addHeader("promotionId", promotionId)
                .addHeader("source", "CartBuyMore")
                .setLoadingEnabled(enabled = true)
                .setCallback(AddToCartCallback(context))
                .buildPost()
    }

    private class AddToCartCallback(private val context: Context?) : ResponseCallback<TrolleyResult> {
        override fun onError(error: HttpError) {
            // Uses the server's message only when errorCode is positive and the message has text.
            // Otherwise it falls back to a fixed network-error text.
            val message =
                if (error.errorCode > 0 && !error.message.isNullOrBlank())
                    error.message
                else
                    "网络连接异常，请稍后再试"
            // With a null context no toast is shown, but the event below is still posted.
            context?.let {
                if (!message.isNullOrEmpty()) {
                    toastShort(message)
                }
            }

            // Posts a null result so subscribers still get an event after a failed add.
            EventBus.getDefault().post(TrolleyResultItem(null))
        }

        override fun onSuccess(response: SimpleResult<TrolleyResult>) {
            EventBus.getDefault().post(TrolleyResultItem(response.data))
        }
    }

    /**
     * 获取更多商品列表
     */
    fun loadCollection(context: Context?, page: String, size: String, promotionId: String,
                       callback: ResponseCallback<CollectionResult>?) {
        // Unlike the other loads, the result goes to the caller's callback, which may be null.
        // Page and size are passed as strings.
        SimpleRequest.Builder(context, CollectionResult::class.java)
                .setUrl(TrolleyUrls.moreItemsList)
                .addHeader("pid", promotionId)
                .addHeader("page", page)
                .addHeader("size", size)
                .setCallback(callback)
                .buildPost()
    }

    /**
     * 获取购物车信息
     */
    fun loadTrolley(context: Context?) {
        SimpleRequest.Builder(context, TrolleyResult::class.java)
                .setUrl(TrolleyUrls.newCart)
                .setCallback(LoadTrolleyCallback())
                .buildPost()
    }

    /**
     * Reports success and failure as the same event type, with null data on error.
     */
    private class LoadTrolleyCallback : ResponseCallback<TrolleyResult> {

        override fun onError(error: HttpError) {
            EventBus.getDefault().post(TrolleyResultItem(null))
        }

        override fun onSuccess(response: SimpleResult<TrolleyResult>) {
            EventBus.getDefault().post(TrolleyResultItem(response.data))
        }
    }

    /**
     * 获取购物车推荐
     */
    fun loadSuggest(context: Context?) {
        // The response is handled through asArray with the key "suggest", and its outcome is
        // posted as a SuggestItem, with null on error.
        SimpleRequest.Builder(context, Suggest::class.java)
                .setUrl(TrolleyUrls.hotList)
                .asArray("suggest")
                .setCallback(LoadSuggestCallback())
                .buildPost()
    }

    private class LoadSuggestCallback : ResponseCallback<Suggest> {
        override fun onError(error: HttpError) {
            EventBus.getDefault().post(SuggestItem(null))
        }

        override fun onSuccess(response: SimpleResult<Suggest>) {
            EventBus.getDefault().post(SuggestItem(response.data))
        }
    }
}
