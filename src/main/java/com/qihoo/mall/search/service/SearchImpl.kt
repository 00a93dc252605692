/*
 * Implements ISearch by building one request per search and adapting the network callback to the
 * caller's two lambdas. search copies each SearchParam field into the request, and SearchCallback
 * forwards the parsed SearchResults to success, or the error code and message to fail.
 */
package com.qihoo.mall.search.service

import android.content.Context
import com.qihoo.frame.network.HttpError
import com.qihoo.mall.common.iService.ISearch
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest
import com.qihoo.mall.common.network.simple.SimpleResult
import com.qihoo.mall.data.search.SearchParam
import com.qihoo.mall.data.search.SearchResults
import com.qihoo.mall.search.SearchUrls

class SearchImpl : ISearch {

    override fun search(context: Context?, param: SearchParam, success: (result: SearchResults) -> Unit, fail: (errorCode: Int, message: String) -> Unit) {
        // Every parameter, including paging and sort, is sent as a request header; stock, page and
        // size are turned into strings with toString first.
        SimpleRequest.Builder(context, SearchResults::class.java, null)
                .setUrl(SearchUrls.search)
                .addHeader("q", param.q)            //搜索关键词
                .addHeader("cate", param.cate)         //分类ID
                .addHeader("brand", param.brand)        //品牌ID
                .addHeader("stock", param.stock.toString())        //有无库存
                .addHeader("page", param.page.toString())        //当前页数
                .addHeader("size", param.size.toString())        //每页数量
                .addHeader("sort", param.sortName)        //排序方式
                .setCallback(SearchCallback(success, fail))
                .build()
    }

    /**
     * Holds the two lambdas so each response reaches exactly one of them, depending on which
     * callback method the network layer calls.
     */
    class SearchCallback(private val success: (result: SearchResults) -> Unit, private val fail: (errorCode: Int, message: String) -> Unit) : ResponseCallback<SearchResults> {
        override fun onError(error: HttpError) {
            // A null error message becomes an empty string, so fail always receives a non-null
            // String.
            fail(error.errorCode, error.message ?: "")
        }

        override fun onSuccess(response: SimpleResult<SearchResults>) {
            // response.data is passed on as it is, with no check on its value here.
            success(response.data)
        }
    }
}
