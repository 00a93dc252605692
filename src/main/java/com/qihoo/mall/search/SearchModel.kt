/*
 * Sends the search screen's two network requests through SimpleRequest.Builder and hands each
 * result to the caller's callback. Recommendations go out with buildPost, are parsed as an array
 * and may be cached. Suggestions are parsed as one object, show loading, and send the typed key in
 * the "k" header.
 */
package com.qihoo.mall.search

import android.content.Context
import com.qihoo.frame.init.ContextInitializer
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest
import com.qihoo.mall.search.entity.SearchHotWordsResult
import com.qihoo.mall.search.entity.SearchProductRecResult

class SearchModel(private val context: Context?) : ContextInitializer {

    /**
     * A null callback is passed on unchanged to the builder.
     */
    fun loadProductRecommendations(callback: ResponseCallback<SearchProductRecResult>?) {
        SimpleRequest.Builder(context, SearchProductRecResult::class.java)
            .setUrl(SearchUrls.getHotList())
            .asArray()
            .setCacheEnabled(true)
            .setCallback(callback)
            .buildPost()
    }

    /**
     * The key travels as a header, not in the URL or the body.
     */
    fun loadHotWords(key: String, callback: ResponseCallback<SearchHotWordsResult>?) {
        SimpleRequest.Builder(context, SearchHotWordsResult::class.java)
            .setUrl(SearchUrls.getSuggest())
            .asObject()
            .setLoadingEnabled(true)
            .addHeader("k", key)
            .setCallback(callback)
            .build()
    }
}
