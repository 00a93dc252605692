/*
 * Requests one page of the user's return records from the return-list URL as a POST and parses the
 * reply into ExchangeList.
 */
package com.qihoo.mall.exchange.list

import android.content.Context
import com.qihoo.frame.init.ContextInitializer
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest
import com.qihoo.mall.exchange.ExchangeUrls
import com.qihoo.mall.exchange.entity.ExchangeList

class ExchangeListApi(private val context: Context) : ContextInitializer {

    fun fetchList(page: String, callback: ResponseCallback<ExchangeList>) {
        // The page number and the fixed size of 10 go as headers. That size of 10 is the full-page
        // threshold the list screen checks.
        SimpleRequest.Builder(context, ExchangeList::class.java)
                .setUrl(ExchangeUrls.INSTANCE.myReturnListUrl)
                .setParams()
                .addHeader("page", page)
                .addHeader("size", "10")
                .setCallback(callback).buildPost()
    }
}
