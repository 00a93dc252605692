/*
 * Builds POST requests for the favorites screen. One request fetches a page of favorite products
 * and the other deletes favorites by item id, and both hand their result to the caller's callback.
 */
package com.qihoo.mall.favorite

import android.content.Context
import com.qihoo.frame.init.ContextInitializer
import com.qihoo.mall.common.network.ApiUrls
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest
import com.qihoo.mall.favorite.entity.FavoriteProductList

class FavoriteApi(private val context: Context?) : ContextInitializer {

    /**
     * Sends the page number and a fixed size of 10 as headers. The activity treats a first page of
     * 10 or more rows as a sign that more pages exist.
     */
    fun requestPage(page: String, func: ResponseCallback<FavoriteProductList>?) {
        SimpleRequest.Builder(context, FavoriteProductList::class.java)
            .setUrl(FavoriteUrls.getFavoListUrl())
            .addHeader("page", page)
            .addHeader("size", "10")
            .asArray("data")
            .setCallback(func)
            .buildPost()
    }

    /**
     * itemIds is the text of a JSON array of product ids, built by the activity from one
     * long-pressed row or from all checked rows.
     */
    fun deleteItems(itemIds: String, func: ResponseCallback<Any?>?) {
        SimpleRequest.Builder(context, Any::class.java)
            .setUrl(ApiUrls.INSTANCE.getDelFavoriteUrl())
            .addHeader("item_id", itemIds)
            .setLoadingEnabled(true)
            .setCallback(func)
            .buildPost()
    }
}
