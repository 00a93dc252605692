/*
 * Builds a SearchResults request against the caller's URL and sends stock, page, size and sort as
 * HTTP headers rather than in the URL. The caller's callback is attached to receive the response.
 */
package com.qihoo.mall.products

import android.content.Context
import com.qihoo.frame.init.ContextInitializer
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest
import com.qihoo.mall.data.search.SearchParam
import com.qihoo.mall.data.search.SearchResults

class ProductSearchModel(private val context: Context) : ContextInitializer {
    fun searchProducts(url: String, searchParam: SearchParam, callback: ResponseCallback<SearchResults>) {
        // Uses the context supplied when the model was constructed.
        SimpleRequest.Builder(context, SearchResults::class.java, null)
            .setUrl(url)
            .addHeader("stock", searchParam.stock.toString())
            .addHeader("page", searchParam.page.toString())
            .addHeader("size", searchParam.size.toString())
            .addHeader("sort", searchParam.sortName)
            .setCallback(callback)
            .build()
    }
}
