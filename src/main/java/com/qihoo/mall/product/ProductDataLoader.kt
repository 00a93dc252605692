/*
 * Fetches one product's details by POST and publishes each outcome on the EventBus as a
 * ProductLine tagged with the id the request was sent for. init starts the first request, and
 * later calls come through requestProduct, possibly after id has changed. The most recent success
 * or rushing result for the current id is kept in product.
 */
package com.qihoo.mall.product

import android.content.Context
import com.qihoo.frame.init.ContextInitializer
import com.qihoo.frame.network.HttpError
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest
import com.qihoo.mall.common.network.simple.SimpleResult
import com.qihoo.mall.data.product.Product
import com.qihoo.mall.product.model.ProductLine
import org.greenrobot.eventbus.EventBus

class ProductDataLoader(private val context: Context, var id: String) : ContextInitializer {

    /**
     * Updated only by success or rushing responses whose id still matches; errors and other codes
     * leave the previous value in place.
     */
    var product: Product? = null

    override fun init(context: Context) {
        super.init(context)
        requestProduct()
    }

    fun requestProduct(loadingEnabled: Boolean = false) {
        // Captured before sending, so a response for an older id still reports that id and cannot
        // overwrite product after id has changed.
        val requestId = id
        SimpleRequest.Builder(context, Product::class.java)
            .setUrl(ProductUrls.getItemInfoUrl())
            .addHeader("itemId", id)
            .addHeader("rewardType", "point")
            .setLoadingEnabled(loadingEnabled)
            .setCallback(object : ResponseCallback<Product> {
                // A transport failure is posted with the error's code and message and no product
                // data.
                override fun onError(error: HttpError) {
                    EventBus.getDefault().post(
                        ProductLine(requestId, error.errorCode, error.message, null))
                }

                override fun onSuccess(response: SimpleResult<Product>) {
                    when (response.code) {
                        HttpError.ErrorCode.SUCCESS.code -> {
                            if (requestId == id) product = response.data
                            EventBus.getDefault().post(
                                ProductLine(requestId, response.code, response.message, response.data))
                        }
                        // A rushing response publishes its data, and keeps it while its id is current, just like success.
                        HttpError.ErrorCode.PRODUCT_RUSHING.code -> {
                            if (requestId == id) product = response.data
                            EventBus.getDefault().post(
                                ProductLine(requestId, response.code, response.message, response.data))
                        }
                        // A missing product, like any other code, is posted with null data and
                        // leaves product unchanged.
                        HttpError.ErrorCode.PRODUCT_MISSING.code -> {
                            EventBus.getDefault().post(
                                ProductLine(requestId, response.code, response.message, null))
                        }
                        else -> {
                            EventBus.getDefault().post(
                                ProductLine(requestId, response.code, response.message, null))
                        }
                    }
                }

            }).buildPost()
    }
}
