/*
 * Connects the rush-out screen to the search service found through ARouter. On success the results
 * go to showResults; on failure it passes null, so the screen takes its empty-results path.
 * getModel builds the RushHallModel lazily.
 */
package com.qihoo.mall.rush.out

import android.content.Context
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.mall.common.iService.ISearch
import com.qihoo.mall.data.search.SearchParam
import com.qihoo.mall.data.search.SearchResults
import com.qihoo.mall.rush.RushHallModel

class RushOutPresenter(contentView: RushOutActivity) : BasePresenter<RushOutActivity, RushHallModel>(contentView){

    private var model: RushHallModel? = null

    fun search(context: Context?, searchParam: SearchParam) {
        ARouter.getInstance()
            .navigation(ISearch::class.java)
            .search(context, searchParam, { results: SearchResults? ->
                contentView.showResults(results)
            }, { _: Int, _: String? ->
                contentView.showResults(null)
            })
    }

    override fun getModel(): RushHallModel {
        // The model is created on the first call and reused after that.
        if (model == null) {
            model = RushHallModel(contentView)
        }
        return model!!
    }
}
