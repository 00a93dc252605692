/*
 * Carries the activity's search requests to one of two back ends and reports the outcome to the
 * same activity. Parameter searches go through the ISearch service looked up with ARouter, and URL
 * searches go through a lazily created ProductSearchModel. Both end in showResults on success or
 * handleLoadState(1) on failure.
 */
package com.qihoo.mall.products

import android.content.Context
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.network.HttpError
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.mall.common.iService.ISearch
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleResult
import com.qihoo.mall.data.search.SearchParam
import com.qihoo.mall.data.search.SearchResults

class ProductListPresenter(contentView: ProductListActivity)
    : BasePresenter<ProductListActivity, ProductSearchModel>(contentView) {

    private var searchModel: ProductSearchModel? = null

    override fun getModel(): ProductSearchModel {
        return getSearchModel()
    }

    fun search(context: Context, searchParam: SearchParam) {
        ARouter.getInstance().navigation(ISearch::class.java)
            .search(context, searchParam, { results ->
                contentView.showResults(results)
            }, { _, _ ->
                contentView.handleLoadState(1)
            })
    }

    fun searchByUrl(url: String, searchParam: SearchParam) {
        getSearchModel().searchProducts(url, searchParam, object : ResponseCallback<SearchResults> {
            override fun onError(error: HttpError) {
                contentView.handleLoadState(1)
            }

            override fun onSuccess(response: SimpleResult<SearchResults>) {
                contentView.showResults(response.data)
            }
        })
    }

    /**
     * The model is created on first use and then reused, so getModel and searchByUrl share one
     * instance.
     */
    fun getSearchModel(): ProductSearchModel {
        if (searchModel == null) {
            searchModel = ProductSearchModel(contentView)
        }
        return searchModel!!
    }
}
