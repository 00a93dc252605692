/*
 * Connects the favorites activity to FavoriteApi by forwarding page loads and deletions and
 * turning each callback into a call on the activity. Load failures map to state 1 and delivered
 * pages go to showFavorites. A successful delete goes to refreshActionBar, which relies on the
 * activity having filled selectedPositions before the request.
 */
package com.qihoo.mall.favorite

import com.qihoo.frame.network.HttpError
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleResult
import com.qihoo.mall.favorite.entity.FavoriteProductList

class FavoriteListPresenter(contentView: MyFavoriteActivity) :
    BasePresenter<MyFavoriteActivity, FavoriteApi>(contentView) {
    private var api: FavoriteApi? = null

    override fun getModel(): FavoriteApi? {
        return getApi()
    }

    fun loadPage(page: String) {
        getApi()?.requestPage(page, object : ResponseCallback<FavoriteProductList> {
            public override fun onError(error: HttpError) {
                contentView.handleLoadState(1)
            }

            override fun onSuccess(result: SimpleResult<FavoriteProductList>) {
                // result.data may be null, and showFavorites treats null as a failed load.
                contentView.showFavorites(result.data)
            }
        })
    }

    fun deleteItems(itemIds: String) {
        getApi()?.deleteItems(itemIds, object : ResponseCallback<Any?> {
            public override fun onError(error: HttpError) {
                // A delete error becomes state 10, so the activity keeps the selected rows and
                // reports the failure.
                contentView.handleLoadState(10)
            }

            override fun onSuccess(result: SimpleResult<Any?>) {
                contentView.refreshActionBar()
            }
        })
    }

    /**
     * Creates the API once, with the activity as its context, and reuses it for every later call
     * and for getModel.
     */
    fun getApi(): FavoriteApi? {
        if (api == null) {
            api = FavoriteApi(contentView)
        }
        return api
    }
}
