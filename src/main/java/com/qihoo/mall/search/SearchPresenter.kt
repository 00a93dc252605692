/*
 * Links SearchActivity to a SearchModel that is created on first use, and to a search service
 * found through ARouter. Full searches go to that service. Results and errors are sent back to the
 * activity. Hot words and recommendations go through the model, and only their successes reach the
 * activity. Failures of those two are ignored.
 */
package com.qihoo.mall.search

import android.content.Context
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.network.HttpError
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.mall.common.iService.ISearch
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleResult
import com.qihoo.mall.data.search.SearchParam
import com.qihoo.mall.search.entity.SearchHotWordsResult
import com.qihoo.mall.search.entity.SearchProductRecResult

class SearchPresenter(contentView: SearchActivity) : BasePresenter<SearchActivity, SearchModel>(contentView) {

    private var searchModel: SearchModel? = null

    /**
     * Created once, using the activity as Context, and reused for every later request.
     */
    override fun getModel(): SearchModel? {
        if (searchModel == null) {
            searchModel = SearchModel(contentView as Context)
        }
        return searchModel
    }

    /**
     * The ISearch implementation is looked up on every call, and its success lambda passes the
     * results straight to showSearchResults.
     */
    fun search(activityContext: Context?, searchParam: SearchParam) {
        ARouter.getInstance().navigation(ISearch::class.java)
            .search(activityContext, searchParam, {
                (contentView as SearchActivity).showSearchResults(it)
            }) { code, message ->
                var errorMessage = message
                // A positive code keeps the server message unless it is blank, so 500 with "busy"
                // shows "busy". A code of zero or below always shows the generic network message.
                if (code > 0) {
                    if (errorMessage.isNullOrBlank()) {
                        errorMessage = "网络连接异常，请稍后重试"
                    }
                } else {
                    errorMessage = "网络连接异常，请稍后重试"
                }
                (contentView as SearchActivity).showSearchError(errorMessage)
            }
    }

    fun loadHotWords(key: String) {
        getModel()?.loadHotWords(key, object : ResponseCallback<SearchHotWordsResult> {
            // On failure the hot-word list simply keeps its current contents.
            override fun onError(error: HttpError) {

            }

            override fun onSuccess(result: SimpleResult<SearchHotWordsResult>) {
                (contentView as SearchActivity).showHotWords(result.data)
            }
        })
    }

    fun loadProductRecommendations() {
        getModel()?.loadProductRecommendations(object :
            ResponseCallback<SearchProductRecResult> {
            // Failed recommendation loads are silent as well.
            override fun onError(error: HttpError) {

            }

            override fun onSuccess(result: SimpleResult<SearchProductRecResult>) {
                (contentView as SearchActivity).showRecommendProducts(result.data)
            }
        })
    }
}
